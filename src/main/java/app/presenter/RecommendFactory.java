/*
 * Presents a recommended Rebo card inside a ListenerFocusLineFeedFrameLayout parent. Bind gives
 * that parent the presenter listener, installs a focus effect and sets a rank badge from the top
 * label. It also loads the horizontal or vertical artwork and installs a click handler that opens
 * either the home screen or a program. Unlike ReboImageFactory, there is no name view and no
 * default-focus tag, and unbind undoes each listener and clears both images.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.mvp.data.Rebo;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import h5.l_2;
import helper.AppUiUtil;
import helper.Navigator;
import tools.ImageLoader;

public final class RecommendFactory extends ItemPresenter {
    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new RecommendHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.rebo_recommend_view;
    }

    public final class RecommendHolder extends BaseViewHolder {
        public final ImageView focusImageView;
        public final ImageView imageView;
        /**
         * Receives the presenter listener in bind and has it removed in unbind; what the layout
         * does with it is up to that widget.
         */
        public final ListenerFocusLineFeedFrameLayout parentLayout;

        public RecommendHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.riv_iv_image);
            this.focusImageView = (ImageView) view.findViewById(R.id.fiv_iv_image);
            this.parentLayout = (ListenerFocusLineFeedFrameLayout) view.findViewById(R.id.fiv_parent);
        }

        @Override
        public void bind(Object data) {
            if (this.parentLayout != null) {
                // The parent gets the listener before the type check, so it is set even when the
                // data is not a Rebo.
                this.parentLayout.setPresenterListener(getPresenterListener());
            }
            this.itemView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
            if (data instanceof Rebo) {
                // labels 1 to 10 show a rank badge, 0 hides the badge view
                switch (((Rebo) data).getTop_label()) {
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
                if (((Rebo) data).getTop_label() >= 1 && ((Rebo) data).getTop_label() <= 10 && this.imageView != null) {
                    this.imageView.setVisibility(View.VISIBLE);
                }
                // fall back to the vertical image when there is no horizontal one
                if (l_2.a(((Rebo) data).getImage_hori(), "")) {
                    // Either image goes into focusImageView; imageView is kept for the rank badge
                    // alone.
                    ImageLoader.loadImage$default(ImageLoader.INSTANCE, this.focusImageView, ((Rebo) data).getImage_vert(), 0, 4, null);
                } else {
                    ImageLoader.loadImage$default(ImageLoader.INSTANCE, this.focusImageView, ((Rebo) data).getImage_hori(), 0, 4, null);
                }
                // The click lambda captures this bind's data. The cast to Rebo in onItemClicked
                // holds because the listener is only set inside the Rebo branch.
                this.itemView.setOnClickListener(view -> onItemClicked(data, this, view));
                if (this.itemView != null) {
                    ExtensionUtilKt.show(this.itemView);
                }
            }
        }

        public static final void onFocusChanged(View v, boolean hasFocus) {
            // Same default-form focus effect as ReboImageFactory, without the name view's selected
            // state.
            AppUiUtil.applyFocusEffect$default(AppUiUtil.INSTANCE, v, hasFocus, 0.0f, 0, 0, 28, null);
        }

        // program id "0" opens the home screen instead of a program
        public static final void onItemClicked(Object data, RecommendHolder holder, View view) {
            // When the l_2.a check against "0" holds, openHome runs and the method returns before
            // openProgram. Otherwise the id goes to Navigator's default openProgram form together
            // with the item view's context.
            if (l_2.a(((Rebo) data).getProgram_id(), "0")) {
                Navigator.INSTANCE.openHome(holder.itemView.getContext());
                return;
            }
            Navigator.openProgram$default(Navigator.INSTANCE, holder.itemView.getContext(), null, ((Rebo) data).getProgram_id(), null, 8, null);
        }

        @Override
        public void unbind() {
            // Removes everything bind attached: the focus listener, the parent's presenter
            // listener and the click listener. Both image views are then passed to
            // ImageLoader.clear.
            this.itemView.setOnFocusChangeListener(null);
            if (this.parentLayout != null) {
                this.parentLayout.setPresenterListener(null);
            }
            this.itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(this.focusImageView);
            ImageLoader.INSTANCE.clear(this.imageView);
        }
    }
}
