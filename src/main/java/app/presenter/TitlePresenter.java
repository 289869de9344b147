/*
 * Shows a title row from a TitleItem. The text comes from a string resource when titleRes is
 * non-zero, otherwise from the plain title. The icon loads only when iconUrl is non-null.
 * Background colour and row height are applied only when their values are non-zero. unbind clears
 * the text and icon only, so a reused row keeps any background and height set earlier.
 */
package app.presenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zylp.fitness.R;

import helper.AppUiUtil;

import model.TitleItem;

import tools.ImageLoader;

/**
 * @description: 标题项展示
 */
public final class TitlePresenter extends ItemPresenter {
    @Override
    public int getLayoutId() {
        return R.layout.title_view;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new TitleViewHolder(view);
    }

    public static final class TitleViewHolder extends BaseViewHolder {
        public final ImageView icon;
        public final TextView titleText;

        public TitleViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.tv_iv_image);
            titleText = view.findViewById(R.id.tv_atv_title);
        }

        @Override
        public void bind(Object item) {

            if (item instanceof TitleItem) {
                TitleItem titleItem = (TitleItem) item;
                // Zero means no resource. For example, titleRes 0 with title "Plans" shows
                // "Plans".
                if (titleItem.getTitleRes() == 0) {
                    if(titleText != null) titleText.setText(titleItem.getTitle());
                } else {
                    if(titleText != null) titleText.setText(AppUiUtil.INSTANCE.getString(titleItem.getTitleRes()));
                }
                // With a null URL nothing loads, and the icon keeps whatever unbind left.
                if (titleItem.getIconUrl() != null) {
                    ImageLoader.loadWithDefaults(ImageLoader.INSTANCE, icon, titleItem.getIconUrl(),
                            0, 4, null);
                }
                // The colour resource is resolved to a colour value before it is applied to the
                // whole row.
                if (titleItem.getBackgroundColorRes() != 0) {
                    final View v = itemView;
                    v.setBackgroundColor(AppUiUtil.INSTANCE.getColor(titleItem.getBackgroundColorRes()));
                }
                if (titleItem.getItemHeight() != 0) {
                    // 设置条目的高度
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    int height = titleItem.getItemHeight();
                    params.height = height;
                }
            }
        }

        @Override
        public void unbind() {
            if(titleText != null) titleText.setText(null);
            ImageLoader.INSTANCE.clear(icon);
        }
    }
}
