/*
 * A program tile built in code from a layout. bindData fills the name and loads the poster through
 * the shared Universal Image Loader instance, and it keeps the item type that click handling later
 * reads back.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrito.androidtv.R;
import com.selrito.androidtv.entity.ProgramItemData;

/**
 * A program tile (poster and name), built in code: theme topic page, topic program list, favorites.
 */
public class ProgramItemView extends CommonCustomView {

	private TextView mNameView;
	private int mItemType = 0;

	public ProgramItemView(Context context) {
		super(context);
		// The constructor fills mContentImageView and mFocusImage, which are fields of
		// CommonCustomView, from the inflated layout, then passes itself to setHoverListener.
		View layout = LayoutInflater.from(context).inflate(R.layout.program_item_layout, this, true);
		mContentImageView = (ImageView) layout.findViewById(R.id.program_item_image);
		mFocusImage = (ImageView) layout.findViewById(R.id.image_view_focus);
		mNameView = (TextView) layout.findViewById(R.id.program_item_name);
		setHoverListener(this);
		setFocusable(true);
		setClickable(true);
		setClipChildren(false);
	}

	/**
	 * Shows the program's poster and name and keeps its click action; returns this tile.
	 */
	public ProgramItemView bindData(ProgramItemData data, DisplayImageOptions options) {
		// The poster is loaded asynchronously with the given options. Binding again to another
		// program replaces the name, poster and type.
		mItemType = data.getItemType();
		mNameView.setText(data.getName());
		ImageLoader.getInstance().displayImage(data.getImage(), mContentImageView, options);
		return this;
	}

	/** The action code for CommonActivity.onRecItemClick (0 opens the program page). */
	public int getItemType() {
		return mItemType;
	}
}
