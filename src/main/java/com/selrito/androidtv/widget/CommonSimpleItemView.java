/*
 * Builds a tile in code: a full-size content image, then a focus frame added after it so the frame
 * draws on top. The frame starts hidden until CommonCustomView's focus or hover handling shows it.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selrito.androidtv.R;

/**
 * 简单图片推荐位（退出对话框中的推荐）：一张图片加焦点框，获得焦点时放大
 */
public class CommonSimpleItemView extends CommonCustomView {

	public CommonSimpleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setClickable(true);
		setClipChildren(false);

		// Both images fill the tile, and FIT_XY stretches each bitmap to the tile's size whatever
		// its aspect ratio.
		mContentImageView = new ImageView(context);
		mContentImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mContentImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mFocusImage = new ImageView(context);
		mFocusImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mFocusImage.setImageResource(R.drawable.common_simple_item_focus);
		mFocusImage.setVisibility(INVISIBLE);
		addView(mFocusImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setHoverListener(this);
	}
}
