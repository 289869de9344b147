/*
 * Supplies the focus behaviour shared by the image tiles. Focus changes and hover events both
 * route to zoomOut and zoomIn, which toggle the subclass's focus frame and animate the scale.
 * Subclasses only need to fill the two protected image fields. The null check on mFocusImage lets
 * a tile without a frame still zoom.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the focusable image tiles: a RelativeLayout whose subclass fills mContentImageView and
 * mFocusImage in its constructor (or initView). Focus or hover shows the focus frame and enlarges
 * the tile (zoomOut); losing it hides the frame and restores the size (zoomIn).
 */
public class CommonCustomView extends RelativeLayout {

	/**
	 * At 1.1, a 200 px tile grows to 220 px, about 10 px past each side, since scaling pivots on
	 * the view's centre by default.
	 */
	private static final float ZOOM_SCALE = 1.1f;

	protected ImageView mFocusImage;

	protected ImageView mContentImageView;

	public CommonCustomView(Context context) {
		super(context);
	}

	public CommonCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the tile's content; the base builds nothing. Subclasses call it from their own
	 * constructor, after super.
	 */
	public void initView(Context context, int width, int height, String imageUrl, String url, int type) {
	}

	/**
	 * Shows url in the tile's content image (the exit dialog's and theme page's ad tiles).
	 */
	public void loadImageResource(String url, DisplayImageOptions options) {
		// Targets mContentImageView, so the subclass must have created it first.
		ImageLoader.getInstance().displayImage(url, mContentImageView, options);
	}

	/**
	 * Hovering over v (a mouse or air-mouse pointer) acts like focus on this tile.
	 */
	public void setHoverListener(View v) {
		v.setOnHoverListener(new OnHoverListener() {
			@Override
			public boolean onHover(View view, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_HOVER_ENTER) {
					zoomOut();
				} else if (action == MotionEvent.ACTION_HOVER_EXIT) {
					// A hover that ends on a focused tile leaves it enlarged, so focus keeps its
					// highlight.
					if (!isFocused()) {
						zoomIn();
					}
				}
				// Returning false leaves the hover event for the view's other handling.
				return false;
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// Runs on every focus change, so losing focus shrinks the tile even if the pointer is
		// still over it.
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			zoomOut();
		} else {
			zoomIn();
		}
	}

	/**
	 * Shows the focus frame, raises the tile above its neighbours (without reordering the
	 * parent's children) and scales it to 110%.
	 */
	public void zoomOut() {
		if (mFocusImage != null) {
			mFocusImage.setVisibility(VISIBLE);
		}
		setTranslationZ(1f);
		// Each call starts a new 150 ms animation from the current scale, so a quick focus change
		// reverses smoothly.
		animate().scaleX(ZOOM_SCALE).scaleY(ZOOM_SCALE).setDuration(150).start();
	}

	/**
	 * Hides the focus frame and restores the normal size.
	 */
	public void zoomIn() {
		if (mFocusImage != null) {
			mFocusImage.setVisibility(INVISIBLE);
		}
		setTranslationZ(0f);
		animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
	}
}
