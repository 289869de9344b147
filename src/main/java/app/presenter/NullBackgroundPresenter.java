/*
 * Presents a placeholder tile that forwards clicks to the item listener. It swaps its top icon
 * between a highlighted and a dim drawable as focus comes and goes. bind gives the holder's item
 * listener to the parent layout for every item, but wires clicks, focus and focusability only when
 * the data is a NullBackgroundData. unbind detaches the focus listener, the click listener and the
 * presenter listener from the parent layout.
 */
package app.presenter;

import android.view.View;

import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import listener.ItemClickListener;

import model.NullBackgroundData;

public final class NullBackgroundPresenter extends ItemPresenter {

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new NullBackgroundViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.null_background_view;
    }

    public static final class NullBackgroundViewHolder extends BaseViewHolder {

        public final View topView; // 顶部图标
        public final ListenerFocusLineFeedFrameLayout parentLayout; // 父布局

        public NullBackgroundViewHolder(View view) {
            super(view);
            topView = view.findViewById(R.id.nbv_view_top);
            parentLayout = (ListenerFocusLineFeedFrameLayout) view.findViewById(R.id.nbv_parent);
        }

        @Override
        public void bind(Object data) {
            if (parentLayout != null) {
                // Done before the type check, so even other data types hand the layout the
                // listener. unbind clears it again.
                parentLayout.setPresenterListener(getItemClickListener());
            }
            if (data instanceof NullBackgroundData) {
                if (parentLayout != null) {
                    // Clicks are read from parentLayout, not itemView. The value passed on is the
                    // bound NullBackgroundData object itself.
                    parentLayout.setOnClickListener(v -> {
                        onItemClicked(NullBackgroundViewHolder.this, data, v);
                    });
                }
                if (parentLayout != null) {
                    parentLayout.setOnFocusChangeListener((v, hasFocus) -> {
                        onFocusChanged(NullBackgroundViewHolder.this, v, hasFocus);
                    });
                }
                if (parentLayout != null) {
                    ExtensionUtilKt.setFocusable(parentLayout);
                }
            }
        }

        @Override
        public void unbind() {
            if (parentLayout != null) {
                parentLayout.setOnFocusChangeListener(null);
            }
            if (parentLayout != null) {
                parentLayout.setOnClickListener(null);
            }
            if (parentLayout != null) {
                parentLayout.setPresenterListener(null);
            }
        }

        /**
         * Forwards the bound item unchanged. If no listener is set, the click is dropped.
         */
        private static void onItemClicked(NullBackgroundViewHolder holder, Object data, View view) {
            ItemClickListener itemClickListener = holder.getItemClickListener();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(data);
            }
        }

        /**
         * Both branches only pick a drawable, then share the null check and the single
         * setBackgroundResource call. If topView is missing, focus changes draw nothing.
         */
        private static void onFocusChanged(NullBackgroundViewHolder holder, View view, boolean hasFocus) {
            View v;
            int imageId;
            if (hasFocus) {
                v = holder.topView;
                // 高亮
                imageId = R.drawable.ic_go_find_focus_s;
                if (v == null) return;
            } else {
                v = holder.topView;
                // 暗色
                imageId = R.drawable.ic_go_find_focus_n;
                if (v == null) return;
            }
            v.setBackgroundResource(imageId);
        }
    }
}
