/*
 * Horizontal scroll view that reports three kinds of event. A window-wide focus listener,
 * registered only while the view is attached, reports focus landing inside it. onScrollChanged
 * tracks leaving and returning to scroll offset 0, and approaching the end of the content. The
 * video flag and the width-at-last-load value are the state that makes each report fire once per
 * change rather than on every scroll pixel.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view of the theme topic page. It scrolls smoothly to the focused child and
 * reports three things: focus landing on one of its descendants (with the view that had focus
 * before, which may lie outside or be null), leaving and returning to the start (the video at
 * the left edge goes out of or back into view), and coming within one screen of the end of its content.
 */
public class SmoothHorizontalScrollView extends HorizontalScrollView {

	public interface OnFocusCanceledListener {
		void onFocusCanceled(View newFocused, View oldFocused);
	}

	public static class OnVideoDismissListener {
		/** isHide is true when scrolled away from the start, false when back at it. */
		public void onVideoDismiss(boolean isHide) {
		}
	}

	public static class OnLoadingMoreListener {
		/** Scrolled to within one screen of the end of the content. */
		public void OnLoadingMore() {
		}
	}

	private OnFocusCanceledListener mFocusListener;
	private OnVideoDismissListener mVideoListener;
	private OnLoadingMoreListener mLoadingListener;
	private boolean mVideoHidden = false;
	private int mLoadedForWidth = -1;

	/**
	 * A global listener also sees focus arriving from outside this view, which is why oldFocus may
	 * lie elsewhere or be null. It reports only when the new focus is this view or one of its
	 * descendants.
	 */
	private final ViewTreeObserver.OnGlobalFocusChangeListener mGlobalFocusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
		@Override
		public void onGlobalFocusChanged(View oldFocus, View newFocus) {
			if (mFocusListener != null && newFocus != null && isDescendant(newFocus)) {
				mFocusListener.onFocusCanceled(newFocus, oldFocus);
			}
		}
	};

	public SmoothHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSmoothScrollingEnabled(true);
		setHorizontalScrollBarEnabled(false);
	}

	public void setOnFocusCanceledListener(OnFocusCanceledListener listener) {
		mFocusListener = listener;
	}

	public void setOnVideoDismissListener(OnVideoDismissListener listener) {
		mVideoListener = listener;
	}

	public void setOnLoadingMoreListener(OnLoadingMoreListener listener) {
		mLoadingListener = listener;
	}

	/**
	 * Walks up the parent chain. The top of the chain is a ViewParent that is not a View, so the
	 * loop ends there. The view itself also counts as a descendant.
	 */
	private boolean isDescendant(View v) {
		Object p = v;
		while (p instanceof View) {
			if (p == this) {
				return true;
			}
			p = ((View) p).getParent();
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on attach and removed on detach, so a detached view receives no focus
		// callbacks and the observer keeps no reference to it.
		getViewTreeObserver().addOnGlobalFocusChangeListener(mGlobalFocusListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalFocusChangeListener(mGlobalFocusListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Example: scrolling from 0 to 120 fires onVideoDismiss(true) once, further scrolling to
		// 300 fires nothing, and returning to 0 fires onVideoDismiss(false).
		boolean hide = l > 0;
		if (hide != mVideoHidden) {
			mVideoHidden = hide;
			if (mVideoListener != null) {
				mVideoListener.onVideoDismiss(hide);
			}
		}
		if (getChildCount() > 0 && mLoadingListener != null) {
			int contentWidth = getChildAt(0).getWidth();
			// Once per content width: the loaded items widen the content, which re-arms it.
			if (l + 2 * getWidth() >= contentWidth && contentWidth != mLoadedForWidth) {
				mLoadedForWidth = contentWidth;
				mLoadingListener.OnLoadingMore();
			}
		}
	}
}
