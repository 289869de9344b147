/*
 * Shows the entries of a video list and marks the selected one. bind sets up focus scaling and a
 * click listener, subscribes to VideoSelectEvent on AppEventBus, and draws the current state. On
 * each event, a subscribed holder sets its Video's select flag by comparing the item's rxTag with
 * the event tag, then redraws. updateSelection draws an entry: playing indicator or play overlay,
 * name color, cover, label and free badge.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Video;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import d6.k_2;

import util.AppUiUtil;

import listener.ItemClickListener;

import event.VideoSelectEvent;

import common.AppEventBus;
import common.AppImageLoader;

import java.util.Objects;

public final class VideoListPresenter extends ItemPresenter {

	@Override
	public BaseViewHolder createViewHolder(final View itemView) {
		return new VideoListViewHolder(itemView);
	}

	@Override
	public int getLayoutId() {
		return R.layout.video_list_view;
	}

	public static final class VideoListViewHolder extends BaseViewHolder {

		public final ImageView coverView;

		public final View iconView;

		public final TextView nameView;

		public final View freeView;

		public final View playBgView;

		public final View playIconView;

		/**
		 * selectSubscription holds the value from the subscribe call in bind and is released in
		 * unbind.
		 */
		public k_2 loadSubscription;

		public k_2 selectSubscription;

		public VideoListViewHolder(View view) {
			super(view);
			this.coverView = (ImageView) view.findViewById(R.id.vlv_iv_cover);
			this.iconView = view.findViewById(R.id.vlv_iv_icon);
			this.nameView = (TextView) view.findViewById(R.id.vlv_tv_name);
			this.freeView = view.findViewById(R.id.vlv_iv_free);
			this.playBgView = view.findViewById(R.id.play_bg);
			this.playIconView = view.findViewById(R.id.play_icon);
		}

		public static final void onFocusChange(View v, boolean hasFocus) {
			AppUiUtil.scaleOnFocus$default(AppUiUtil.INSTANCE, v, hasFocus, 0.0f, 0, 0, 28, null);
		}

		/**
		 * Calls the holder's item click listener first, then redraws this item from its own select
		 * flag. Other holders change only when a VideoSelectEvent arrives.
		 */
		public static final void onItemClick(VideoListViewHolder holder, Object data, View view) {
			ItemClickListener itemClickListener = holder.getItemClickListener();
			if (itemClickListener != null) {
				itemClickListener.onItemClick(data);
			}
			holder.updateSelection(data);
		}

		/**
		 * A holder is selected when its item's rxTag equals the event tag; every other holder is
		 * deselected. For example, with tags "a", "b" and "c" bound and an event tagged "b", only
		 * the second entry shows the playing indicator. Objects.equals treats two null tags as
		 * equal.
		 */
		public static final void onSelectChanged(Object obj, VideoListViewHolder holder, VideoSelectEvent videoSelectEvent) {
			((Video) obj).setSelect(Objects.equals(((Video) obj).getRxTag(), videoSelectEvent.getTag()));
			holder.updateSelection(obj);
		}

		@Override
		public void bind(Object obj) {
			if (obj instanceof Video) {
				this.itemView.setOnFocusChangeListener((v, hasFocus) -> onFocusChange(v, hasFocus));
				if (this.itemView != null) {
					ExtensionUtilKt.enableFocus(this.itemView);
				}
				if (this.itemView != null) {
					this.itemView.setOnClickListener(v -> onItemClick(this, obj, v));
				}
				// The subscription captures this item. Calling updateSelection right away draws
				// the current state without waiting for an event.
				this.selectSubscription = AppEventBus.Companion.getInstance().subscribe(VideoSelectEvent.class, event -> onSelectChanged(obj, this, event));
				updateSelection(obj);
			}
		}

		@Override
		public void unbind() {
			AppEventBus.Companion.getInstance().unsubscribe(this.selectSubscription);
			this.itemView.setOnFocusChangeListener(null);
			TextView textView = this.nameView;
			if (textView != null) {
				textView.setText(null);
			}
			AppImageLoader.INSTANCE.clear(this.coverView);
			this.itemView.setOnClickListener(null);
			k_2 subscription = this.loadSubscription;
			if (subscription != null) {
				subscription.unsubscribe();
			}
		}

		/**
		 * Non-Video input is ignored. A selected item shows iconView, hides the play overlay and
		 * uses the playing_text color for the name. An unselected item does the reverse and uses
		 * white50. The cover is reloaded on every call, including each selection change.
		 */
		public final void updateSelection(Object obj) {
			if (obj instanceof Video) {
				if (((Video) obj).isSelect()) {
					if (this.iconView != null) {
						this.iconView.setVisibility(View.VISIBLE);
					}
					if (this.playIconView != null) {
						this.playIconView.setVisibility(View.GONE);
					}
					if (this.playBgView != null) {
						this.playBgView.setVisibility(View.GONE);
					}
					if (this.nameView != null) {
						this.nameView.setTextColor(AppUiUtil.INSTANCE.getColor(R.color.playing_text));
					}
				} else {
					if (this.iconView != null) {
						this.iconView.setVisibility(View.GONE);
					}
					if (this.playIconView != null) {
						this.playIconView.setVisibility(View.VISIBLE);
					}
					if (this.playBgView != null) {
						this.playBgView.setVisibility(View.VISIBLE);
					}
					if (this.nameView != null) {
						this.nameView.setTextColor(AppUiUtil.INSTANCE.getColor(R.color.white50));
					}
				}
				AppImageLoader.loadImage$default(AppImageLoader.INSTANCE, this.coverView, ((Video) obj).getVideo_img(), 0, 4, null);
				// The position and name are joined with no separator. For example, position 3 and
				// name Warmup give 3Warmup.
				String label = ((Video) obj).getPosition() + ((Video) obj).getName();
				if (this.nameView != null) {
					this.nameView.setText(label);
				}
				// The free badge is set on every call, so a recycled view never keeps an old
				// badge.
				if (((Video) obj).getDisPlayFreeLabel()) {
					if (this.freeView != null) {
						this.freeView.setVisibility(View.VISIBLE);
					}
				} else {
					if (this.freeView != null) {
						this.freeView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
}
