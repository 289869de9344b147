/*
 * Inflates function_item_layout into itself and takes the content image and focus frame from it,
 * giving CommonCustomView the views its focus and hover handling uses.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.R;

/**
 * A focusable image tile declared in a layout (the ad tiles of the theme topic page).
 */
public class FunctionItemView extends CommonCustomView {

	public FunctionItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true, the returned view is this tile, so the lookups search the
		// inflated children.
		View layout = LayoutInflater.from(context).inflate(R.layout.function_item_layout, this, true);
		mContentImageView = (ImageView) layout.findViewById(R.id.function_item_image);
		mFocusImage = (ImageView) layout.findViewById(R.id.image_view_focus);
		setHoverListener(this);
		setFocusable(true);
		setClickable(true);
	}
}
