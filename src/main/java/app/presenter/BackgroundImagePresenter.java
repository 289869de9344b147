/*
 * Shows one background picture per list item: the holder finds the image view once, and bind loads
 * the bg_image of each BackgroundData item into it through AppImageLoader.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.mvp.data.BackgroundData;
import com.zylp.fitness.R;

import common.AppImageLoader;

public final class BackgroundImagePresenter extends ItemPresenter {

	@Override
	public BaseViewHolder createViewHolder(final View itemView) {
		return new BackgroundImageViewHolder(itemView);
	}

	@Override
	public int getLayoutId() {
		return R.layout.background_image_view;
	}

	public final class BackgroundImageViewHolder extends BaseViewHolder {

		public final ImageView imageView;

		public BackgroundImageViewHolder(View view) {
			super(view);
			this.imageView = (ImageView) view.findViewById(R.id.image);
		}

		@Override
		public void bind(Object obj) {
			// Any other item type is ignored and keeps the image the recycled view already showed.
			// unbind clears nothing.
			if (obj instanceof BackgroundData) {
				AppImageLoader.loadImage$default(AppImageLoader.INSTANCE, this.imageView, ((BackgroundData) obj).getBg_image(), 0, 4, null);
			}
		}

		@Override
		public void unbind() {
		}
	}
}
