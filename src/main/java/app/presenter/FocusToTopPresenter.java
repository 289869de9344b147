/*
 * Shows a single clickable item. Clicks on its top view are sent to the presenter's item listener
 * with the bound item, and that view also gets the shared focus setup.
 */
package app.presenter;

import android.view.View;

import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import o3.ItemClickListener;

public final class FocusToTopPresenter extends ItemPresenter {
    @Override
    public int getLayoutId() { return R.layout.focus_to_top_view; }

    @Override
    public BaseViewHolder createViewHolder(View itemView) { return new FocusToTopViewHolder(itemView); }

    public static final class FocusToTopViewHolder extends BaseViewHolder {
        public final View topView = itemView.findViewById(R.id.btv_view_top);

        public FocusToTopViewHolder(View itemView) { super(itemView); }

        @Override
        public void bind(final Object item) {
            // The listener is read when the click happens, not at bind time. The null check covers
            // a layout that has no btv_view_top.
            if (topView != null) topView.setOnClickListener(v -> {
                ItemClickListener listener = getListener();
                if (listener != null) listener.onItemClick(item);
            });

            if (topView != null) ExtensionUtilKt.setupFocus(topView);
        }

        @Override
        public void unbind() {
            // Clearing the click listener drops the lambda's hold on the old item when the holder
            // is recycled.
            if (topView != null) topView.setOnClickListener(null);
        }
    }
}
