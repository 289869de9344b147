/*
 * Presents a single load-more row. Binding makes its image forward the bound item to the
 * presenter's click listener and makes the image visible. Unbind removes the click handler, so a
 * recycled view holds no reference to old data.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import listener.ItemClickListener;

public final class LoadMoreFactory extends ItemPresenter {
    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new LoadMoreHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_point_list_more;
    }

    public final class LoadMoreHolder extends BaseViewHolder {
        public final ImageView loadMoreView;

        public LoadMoreHolder(View view) {
            super(view);
            this.loadMoreView = (ImageView) view.findViewById(R.id.view_point_load_more);
        }

        @Override
        public void bind(Object data) {
            ImageView imageView = this.loadMoreView;
            if (imageView != null) {
                // The lambda captures this bind's data, so each click reports the item bound at
                // that moment.
                imageView.setOnClickListener(view -> onLoadMoreClicked(this, data, view));
            }
            ExtensionUtilKt.show(this.loadMoreView);
        }

        public static final void onLoadMoreClicked(LoadMoreHolder holder, Object data, View view) {
            // Nothing happens when no presenter listener is attached to the holder.
            ItemClickListener presenterListener = holder.getPresenterListener();
            if (presenterListener != null) {
                presenterListener.onItemClick(data);
            }
        }

        @Override
        public void unbind() {
            ImageView imageView = this.loadMoreView;
            if (imageView != null) {
                imageView.setOnClickListener(null);
            }
        }
    }
}
