/*
 * Scrolls horizontally through a page of tiles placed at absolute pixel offsets. The constructor
 * builds one inner FrameLayout as the scroll view's only child. addItemView adds each tile to that
 * frame and uses its margins as the tile's position.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * Horizontally scrolling page of poster tiles placed at absolute positions. The tiles live in an
 * inner FrameLayout, so each one gets FrameLayout.LayoutParams (PageFragmentItemView.updateView
 * relies on that). The container takes no focus itself; the scroll view brings the focused
 * tile into view.
 */
public class HorizontalPageFragmentLayout extends HorizontalScrollView {

	/**
	 * Every tile is a child of this frame. FrameLayout therefore resolves each tile's left and top
	 * margins as absolute offsets from the frame's corner.
	 */
	private FrameLayout mContainer;

	public HorizontalPageFragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		setHorizontalScrollBarEnabled(false);
		setClipChildren(false);
		setClipToPadding(false);
		mContainer = new FrameLayout(context);
		mContainer.setClipChildren(false);
		mContainer.setClipToPadding(false);
		// super.addView is used because HorizontalScrollView holds a single child. A WRAP_CONTENT
		// width lets the frame grow out to the rightmost tile, so the scroll range covers every
		// tile.
		super.addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Places item with its top-left corner at (left, top), already in screen pixels; width and
	 * height may be WRAP_CONTENT. A view that is already on this page keeps the place and size it
	 * was given when first added.
	 */
	public void addItemView(View item, int left, int top, int width, int height) {
		// Returning here keeps a repeated call from moving or resizing a tile that is already on
		// the page.
		if (item.getParent() == mContainer) {
			return;
		}
		// Example: left 300, top 40 and width 200 place the tile from x 300 to x 500, 40 px below
		// the frame's top.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		lp.leftMargin = left;
		lp.topMargin = top;
		mContainer.addView(item, lp);
	}
}
