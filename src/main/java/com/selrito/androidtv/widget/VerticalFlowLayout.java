/*
 * A vertical LinearLayout of video rows in the order they were added. addItemView hooks each row's
 * click to the one shared listener, and clearContent empties the list.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 竖向排列的视频列表容器。子视图就是按顺序加入的 VideoListItemView，下标即视频位置。
 */
public class VerticalFlowLayout extends LinearLayout {

	public interface onItemClickListener {
		void onItemClicked(VideoListItemView target);
	}

	private onItemClickListener listener;

	public VerticalFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnItemClickedListener(onItemClickListener listener) {
		this.listener = listener;
	}

	public void clearContent() {
		removeAllViews();
	}

	/**
	 * The listener field is read at click time, so a listener set after the rows were added still
	 * receives their clicks. The clicked row itself is passed on.
	 */
	public void addItemView(final VideoListItemView item) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClicked(item);
				}
			}
		});
		addView(item);
	}
}
