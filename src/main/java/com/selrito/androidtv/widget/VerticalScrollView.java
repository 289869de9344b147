/*
 * Scroll container for the video list. It scrolls in whole rows of item_height and keeps a shared
 * focus frame, a sibling view, over the focused row by setting that frame's Y translation. The
 * frame is re-placed after every focus change, scroll and layout, and each scroll also tells the
 * page whether more content lies below.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.selrito.androidtv.activity.ProgramDetailActivity;

/**
 * 视频列表的滚动容器：按条目高度整行滚动，并把共用的焦点框移到获得焦点的条目上。
 * 焦点框是本视图的兄弟视图，布局上与本视图顶部对齐。
 */
public class VerticalScrollView extends ScrollView {

	private int item_height;
	private ImageView focusImage;
	/** Focus is coming back into the list: the focus frame is placed without a scroll step. */
	private boolean within = false;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setSmoothScrollingEnabled(false);
	}

	public void setItem_height(int height) {
		item_height = height;
	}

	public void setFocusImage(ImageView image) {
		focusImage = image;
	}

	public void setWithin(boolean within) {
		this.within = within;
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// When within is set the delta is 0, so a focus move into the list does not scroll.
		// Without a positive item height the default ScrollView behaviour applies.
		if (within || item_height <= 0) {
			return within ? 0 : super.computeScrollDeltaToGetChildRectOnScreen(rect);
		}
		// Whole rows only: the new scroll position is a multiple of the item height.
		int scrollY = getScrollY();
		int target = scrollY;
		if (rect.top < scrollY) {
			// Scrolling up: with item height 100 and rect.top 250, the target is 200, the start of
			// the row that holds the top edge.
			target = rect.top / item_height * item_height;
		} else if (rect.bottom > scrollY + getHeight()) {
			// Scrolling down: with height 400, item height 100 and rect.bottom 530, rows = (530 −
			// 400 + 99) / 100 = 2. The target is 200, so the view then shows 200 to 600.
			int rows = (rect.bottom - getHeight() + item_height - 1) / item_height;
			target = rows * item_height;
		}
		return target - scrollY;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		// super runs first because it calls the scroll-delta computation that reads within.
		// Clearing the flag afterwards limits it to the focus request that follows
		// setWithin(true).
		within = false;
		placeFocusImage();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		placeFocusImage();
		((ProgramDetailActivity) getContext()).enableMoreIconAnimation(canScrollVertically(1));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		placeFocusImage();
	}

	private void placeFocusImage() {
		View focused = findFocus();
		if (focusImage == null || focused == null || focused == this) {
			return;
		}
		Rect rect = new Rect();
		focused.getDrawingRect(rect);
		offsetDescendantRectToMyCoords(focused, rect);
		// The frame is aligned with this view's top, so its offset is the row's content top minus
		// the scroll. Example: a row at 300 with a scroll of 200 puts the frame at 100.
		focusImage.setTranslationY(rect.top - getScrollY());
	}
}
