/*
 * Presents a Rebo program card. Bind installs a focus effect, sets a rank badge from the top
 * label, loads the horizontal or vertical artwork into the focus image and sets the program name.
 * It also makes a click open the program, and a Rebo marked as default focus passes the factory's
 * tag to focusByTag. Unbind removes both listeners, clears both images through ImageLoader and
 * empties the name text.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Rebo;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import h5.l_2;
import helper.AppUiUtil;
import helper.Navigator;
import tools.ImageLoader;

public final class ReboImageFactory extends ItemPresenter {
    /**
     * Set once per factory and shared by every holder it creates, since holders read it through
     * the enclosing instance.
     */
    public final String focusTag;

    public ReboImageFactory(String focusTag) {
        this.focusTag = focusTag;
    }

    public final String getFocusTag() {
        return this.focusTag;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ReboImageHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rebo_image_view;
    }

    public final class ReboImageHolder extends BaseViewHolder {
        public final ImageView focusImageView;
        public final ImageView imageView;
        public final TextView nameView;

        public ReboImageHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.riv_iv_image);
            this.focusImageView = (ImageView) view.findViewById(R.id.fiv_iv_image);
            this.nameView = (TextView) view.findViewById(R.id.riv_tv_name);
        }

        /**
         * Besides the shared focus effect, copies focus into the name view's selected state, so
         * the name's state follows the card.
         */
        public static final void onFocusChanged(ReboImageHolder holder, View view, boolean hasFocus) {
            AppUiUtil.applyFocusEffect$default(AppUiUtil.INSTANCE, view, hasFocus, 0.0f, 0, 0, 28, null);
            TextView nameView = holder.nameView;
            if (nameView != null) {
                nameView.setSelected(hasFocus);
            }
        }

        @Override
        public void bind(Object data) {
            // The focus listener is set before the type check, so a non-Rebo item still gets the
            // focus effect while nothing else is updated.
            this.itemView.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(this, view, hasFocus));
            if (data instanceof Rebo) {
                Rebo rebo = (Rebo) data;
                // labels 1 to 10 show a rank badge, 0 hides the badge view
                switch (rebo.getTop_label()) {
                    case 1:
                        ImageLoader.loadDrawable$default(ImageLoader.INSTANCE, this.imageView, R.drawable.rebo_top1, 0, 4, null);
                        break;
                    case 2:
                        ImageLoader.loadDrawable$default(ImageLoader.INSTANCE, this.imageView, R.drawable.rebo_top2, 0, 4, null);
                        break;
                    case 3:
                        ImageLoader.loadDrawable$default(ImageLoader.INSTANCE, this.imageView, R.drawable.rebo_top3, 0, 4, null);
                        break;
                    case 4:
                        ImageLoader.loadDrawable$default(ImageLoader.INSTANCE, this.imageView, R.drawable.rebo_top4, 0, 4, null);
                        break;
                    case 5:
                        ImageLoader.loadDrawable$default(ImageLoader.INSTANCE, this.imageView, R.drawable.rebo_top5, 0, 4, null);
                        break;
                    case 6:
                        ImageLoader.loadDrawable$default(ImageLoader.INSTANCE, this.imageView, R.drawable.rebo_top6, 0, 4, null);
                        break;
                    case 7:
                        ImageLoader.loadDrawable$default(ImageLoader.INSTANCE, this.imageView, R.drawable.rebo_top7, 0, 4, null);
                        break;
                    case 8:
                        ImageLoader.loadDrawable$default(ImageLoader.INSTANCE, this.imageView, R.drawable.rebo_top8, 0, 4, null);
                        break;
                    case 9:
                        ImageLoader.loadDrawable$default(ImageLoader.INSTANCE, this.imageView, R.drawable.rebo_top9, 0, 4, null);
                        break;
                    case 10:
                        ImageLoader.loadDrawable$default(ImageLoader.INSTANCE, this.imageView, R.drawable.rebo_top10, 0, 4, null);
                        break;
                    case 0:
                        if (this.imageView == null) {
                            break;
                        } else {
                            this.imageView.setVisibility(View.GONE);
                            break;
                        }
                }
                // A rank label shows the badge view again, which an earlier label 0 may have hidden.
                if (rebo.getTop_label() >= 1 && rebo.getTop_label() <= 10 && this.imageView != null) {
                    this.imageView.setVisibility(View.VISIBLE);
                }
                // fall back to the vertical image when there is no horizontal one
                if (l_2.a(rebo.getImage_hori(), "")) {
                    ImageLoader.loadImage$default(ImageLoader.INSTANCE, this.focusImageView, rebo.getImage_vert(), 0, 4, null);
                } else {
                    ImageLoader.loadImage$default(ImageLoader.INSTANCE, this.focusImageView, rebo.getImage_hori(), 0, 4, null);
                }
                TextView textView = this.nameView;
                if (textView != null) {
                    textView.setText(rebo.getProgram_name());
                }
                // The click lambda captures this bind's data; the cast in onItemClicked relies on
                // the listener being set only inside the Rebo branch.
                this.itemView.setOnClickListener(view -> onItemClicked(this, data, view));
                if (this.itemView != null) {
                    ExtensionUtilKt.show(this.itemView);
                }
                if (rebo.isDefaultFocus()) {
                    // The tag is read through the enclosing factory, so every card from one
                    // factory passes the same tag. Cards not marked default focus skip the call.
                    focusByTag(this.itemView, ReboImageFactory.this.getFocusTag());
                }
            }
        }

        public static final void onItemClicked(ReboImageHolder holder, Object data, View view) {
            // Opens the program by id with the item view's context, using Navigator's default form
            // for the remaining arguments. Unlike RecommendFactory, there is no special case for
            // any id.
            Navigator.openProgram$default(Navigator.INSTANCE, holder.itemView.getContext(), null, ((Rebo) data).getProgram_id(), null, 8, null);
        }

        @Override
        public void unbind() {
            this.itemView.setOnFocusChangeListener(null);
            this.itemView.setOnClickListener(null);
            // Both image views, the artwork and the badge, are handed to ImageLoader.clear.
            ImageLoader.INSTANCE.clear(this.focusImageView);
            ImageLoader.INSTANCE.clear(this.imageView);
            TextView textView = this.nameView;
            if (textView != null) {
                // The name is emptied so a recycled card bound to non-Rebo data does not show the
                // previous program's name.
                textView.setText(null);
            }
        }
    }
}
