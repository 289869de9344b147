/*
 * Shows a service-centre row with a CurrentDevice's image, title and description. bind installs a
 * focus listener that scales the row and marks the value text selected while focused, then fills
 * the views when the item is a CurrentDevice. unbind removes the listener, clears the image and
 * texts and deselects the value. Focus handling therefore exists only between bind and unbind.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.CurrentDevice;
import com.zylp.fitness.R;

import helper.AppUiUtil;

import tools.ImageLoader;

/**
 * 服务中心版本项展示
 */
public final class VersionPresenter extends ItemPresenter {
    @Override
    public int getLayoutId() {
        return R.layout.service_center_version_view;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new VersionViewHolder(view);
    }

    public static final class VersionViewHolder extends BaseViewHolder {
        public final ImageView iconImage;
        public final TextView titleText;
        public final TextView valueText;

        public VersionViewHolder(View view) {
            super(view);
            iconImage = view.findViewById(R.id.sc_iv_image);
            titleText = view.findViewById(R.id.sc_tv_title);
            valueText = view.findViewById(R.id.sc_tv_val);
        }

        /**
         * 焦点变化
         */
        private void onVersionFocusChange(View v, boolean hasFocus) {
            AppUiUtil.applyFocusScale(AppUiUtil.INSTANCE, v, hasFocus, 0f, 0, 0, 28, null);
            // The selected state mirrors focus, so any selected-state behaviour the layout gives
            // the value text applies only to the focused row.
            if(valueText != null) valueText.setSelected(hasFocus);
        }

        @Override
        public void bind(Object item) {
            // Set on every bind, even when the item is not a CurrentDevice, and removed again in
            // unbind().
            itemView.setOnFocusChangeListener((v, hasFocus) -> {
                onVersionFocusChange(v, hasFocus);
            });
            if (item instanceof CurrentDevice) {
                ImageLoader.loadWithDefaults(ImageLoader.INSTANCE, iconImage, ((CurrentDevice) item).getBg_img(), 0, 4, null);
                if(titleText != null) titleText.setText(((CurrentDevice) item).getTitle());
                if(valueText != null) valueText.setText(((CurrentDevice) item).getDescription());
            }
        }

        @Override
        public void unbind() {
            // Removed so that a holder waiting for reuse no longer reacts to focus changes.
            itemView.setOnFocusChangeListener(null);
            ImageLoader.INSTANCE.clear(iconImage);
            if(titleText != null) titleText.setText(null);
            // Deselected explicitly, because a row unbound while focused would otherwise stay
            // selected when reused.
            if(valueText != null) valueText.setSelected(false);
            if(valueText != null) valueText.setText(null);
        }
    }
}
