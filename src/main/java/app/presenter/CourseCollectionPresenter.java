/*
 * Shows cover-and-title cards for Play, Favorite and RelatedProgram items, which all use one
 * layout. bind reads the cover and name from whichever of these types it receives, and it installs
 * click and focus listeners that capture the bound item. unbind removes those listeners and clears
 * the cover and text, so a recycled view carries nothing over. A click on one of the three known
 * types records a tracking event. For Favorite or Play, an id of "0" opens the full favorites or
 * history list; otherwise the click opens the program through AppNavigator.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Favorite;
import com.selrito.androidtv.mvp.data.Play;
import com.selrito.androidtv.mvp.data.RelatedProgram;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import util.AppNavigator;
import util.AppTracker;
import util.AppUiUtil;

import common.AppImageLoader;

import java.util.Objects;

public final class CourseCollectionPresenter extends ItemPresenter {

	@Override
	public BaseViewHolder createViewHolder(final View itemView) {
		return new CourseCollectionViewHolder(itemView);
	}

	@Override
	public int getLayoutId() {
		return R.layout.course_collection_view;
	}

	/**
	 * The holder class is static, so it holds no reference to the presenter. Its views are looked
	 * up once in the constructor and reused on every bind.
	 */
	public static final class CourseCollectionViewHolder extends BaseViewHolder {

		public final ImageView coverView;

		public final TextView nameView;

		public final ListenerFocusLineFeedFrameLayout parentLayout;

		public CourseCollectionViewHolder(View view) {
			super(view);
			this.parentLayout = (ListenerFocusLineFeedFrameLayout) view.findViewById(R.id.ccv_parent);
			this.coverView = (ImageView) view.findViewById(R.id.ccv_iv_image);
			this.nameView = (TextView) view.findViewById(R.id.ccv_tv_name);
		}

		/**
		 * Dispatches on the runtime type of the item; any other type does nothing. The early
		 * return keeps the "0" entry from also opening a program. For example, a Play with id "0"
		 * opens play history and tracks the fixed label. A Play with id "42" opens program 42 with
		 * its from_column_id and tracks "42".
		 */
		public static final void onItemClick(Object obj, CourseCollectionViewHolder holder, View view) {
			if (obj instanceof Favorite) {
				// An id of "0" marks the "more" entry that opens the full list.
				if (Objects.equals(((Favorite) obj).getId(), "0")) {
					AppNavigator.INSTANCE.openFavorites(holder.itemView.getContext());
					AppTracker.INSTANCE.trackEvent(view.getContext(), "person_favorite", "更多");
					return;
				}
				AppNavigator.openProgram$default(AppNavigator.INSTANCE, holder.itemView.getContext(), ((Favorite) obj).getFrom_column_id(), ((Favorite) obj).getId(), null, 8, null);
				AppTracker.INSTANCE.trackEvent(view.getContext(), "person_favorite", ((Favorite) obj).getId());
			} else if (obj instanceof Play) {
				if (Objects.equals(((Play) obj).getId(), "0")) {
					AppNavigator.INSTANCE.openPlayHistory(holder.itemView.getContext());
					AppTracker.INSTANCE.trackEvent(view.getContext(), "person_play", "更多");
					return;
				}
				AppNavigator.openProgram$default(AppNavigator.INSTANCE, holder.itemView.getContext(), ((Play) obj).getFrom_column_id(), ((Play) obj).getId(), null, 8, null);
				AppTracker.INSTANCE.trackEvent(view.getContext(), "person_play", ((Play) obj).getId());
			} else if (obj instanceof RelatedProgram) {
				// Related programs have no "0" entry, so a click always opens the program and is
				// tracked under detail_related.
				AppNavigator.openProgram$default(AppNavigator.INSTANCE, holder.itemView.getContext(), ((RelatedProgram) obj).getFrom_column_id(), ((RelatedProgram) obj).getId(), null, 8, null);
				AppTracker.INSTANCE.trackEvent(view.getContext(), "detail_related", ((RelatedProgram) obj).getId());
			}
		}

		/**
		 * Scales the card through AppUiUtil and sets the name view's selected state to match
		 * focus.
		 */
		public static final void onItemFocus(CourseCollectionViewHolder holder, View v, boolean hasFocus) {
			AppUiUtil.scaleOnFocus$default(AppUiUtil.INSTANCE, v, hasFocus, 0.0f, 0, 0, 28, null);
			TextView textView = holder.nameView;
			if (textView != null) {
				textView.setSelected(hasFocus);
			}
		}

		/**
		 * Listeners are set again on every bind because their lambdas capture the current item.
		 * The parent layout receives the holder's item click listener.
		 */
		@Override
		public void bind(Object obj) {
			View view = this.itemView;
			if (view != null) {
				ExtensionUtilKt.enableFocus(view);
			}
			this.itemView.setOnClickListener(v -> onItemClick(obj, this, v));
			this.itemView.setOnFocusChangeListener((v, hasFocus) -> onItemFocus(this, v, hasFocus));
			ListenerFocusLineFeedFrameLayout listenerFocusLineFeedFrameLayout = this.parentLayout;
			if (listenerFocusLineFeedFrameLayout != null) {
				listenerFocusLineFeedFrameLayout.setPresenterListener(getItemClickListener());
			}
			// An item of none of these three types leaves the cover and name as unbind left them.
			if (obj instanceof Play) {
				AppImageLoader.INSTANCE.loadCover(this.coverView, ((Play) obj).getImage_vert());
				TextView textView = this.nameView;
				if (textView != null) {
					textView.setText(((Play) obj).getName());
				}
			} else if (obj instanceof Favorite) {
				AppImageLoader.INSTANCE.loadCover(this.coverView, ((Favorite) obj).getImage_vert());
				TextView textView2 = this.nameView;
				if (textView2 != null) {
					textView2.setText(((Favorite) obj).getName());
				}
			} else if (obj instanceof RelatedProgram) {
				AppImageLoader.INSTANCE.loadCover(this.coverView, ((RelatedProgram) obj).getImage_vert());
				TextView textView3 = this.nameView;
				if (textView3 != null) {
					textView3.setText(((RelatedProgram) obj).getName());
				}
			}
		}

		@Override
		public void unbind() {
			// Clearing the listeners first stops a recycled view from firing with its old item.
			this.itemView.setOnClickListener(null);
			this.itemView.setOnFocusChangeListener(null);
			ListenerFocusLineFeedFrameLayout listenerFocusLineFeedFrameLayout = this.parentLayout;
			if (listenerFocusLineFeedFrameLayout != null) {
				listenerFocusLineFeedFrameLayout.setPresenterListener(null);
			}
			AppImageLoader.INSTANCE.clear(this.coverView);
			TextView textView = this.nameView;
			if (textView != null) {
				textView.setText(null);
			}
		}
	}
}
