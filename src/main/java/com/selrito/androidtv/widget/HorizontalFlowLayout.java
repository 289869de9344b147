/*
 * Places tiles in two rows by hand. addItemView tags each tile with its row in this class's
 * LayoutParams, wires up focus and click, and appends it. onMeasure sums each row's widths and
 * takes each row's tallest tile. onLayout then walks the children in order, advancing a separate x
 * for each row, so a tile's place comes only from the order of calls for its row. mLastTopView
 * carries state between additions, and clearContent resets it together with the children.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selrito.androidtv.R;

/**
 * Two rows of tiles that grow to the right. Each tile is added to row 0 (top) or row 1 (bottom)
 * and placed after the tiles already in that row; tiles are direct children in the order they
 * were added. A bottom tile's up link points at the last tile of the top row, and each tile is
 * tagged R.integer.tag_view_postion with its row.
 */
public class HorizontalFlowLayout extends ViewGroup {

	/** Click callback for the tiles; view is the tile that was clicked. */
	public interface OnItemClickedListener {
		void onItemClicked(View view);
	}

	private OnItemClickedListener mListener;
	private int mSpacing;
	private View mLastTopView;

	public HorizontalFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = getResources().getDimensionPixelSize(R.dimen.flow_item_spacing);
		setClipChildren(false);
		setClipToPadding(false);
	}

	public void setOnItemClickedListener(OnItemClickedListener listener) {
		mListener = listener;
	}

	/**
	 * Adds item at the end of row rowNum (0 or 1). countIndex is the item's index in the caller's
	 * list (unused: the order of calls decides the place).
	 */
	public void addItemView(View item, int countIndex, int rowNum) {
		// a tile inflated with its size keeps it; one built in code wraps its content
		ViewGroup.LayoutParams size = item.getLayoutParams();
		// Only width and height are copied from the tile's own params, so margins and other fields
		// are dropped.
		LayoutParams lp = size != null ? new LayoutParams(size) : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Any rowNum other than 0 becomes 1, which keeps row a valid index into the two-entry
		// arrays in onMeasure and onLayout.
		lp.row = rowNum == 0 ? 0 : 1;
		if (item.getId() == View.NO_ID) {
			// A real ID is needed because the up link below refers to the top tile by ID.
			item.setId(View.generateViewId());
		}
		item.setTag(R.integer.tag_view_postion, lp.row);
		item.setFocusable(true);
		if (lp.row == 0) {
			mLastTopView = item;
		} else if (mLastTopView != null) {
			item.setNextFocusUpId(mLastTopView.getId());
		}
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClicked(v);
				}
			}
		});
		addView(item, lp);
	}

	/** Removes every tile. */
	public void clearContent() {
		mLastTopView = null;
		removeAllViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] rowWidth = new int[2];
		int[] rowHeight = new int[2];
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Unspecified specs let a tile with a fixed size keep it, while a wrap or match tile
			// measures to its content.
			measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Spacing follows every tile, including the last: two 200 px tiles with 20 px spacing
			// make a row 440 px wide.
			rowWidth[lp.row] += child.getMeasuredWidth() + mSpacing;
			rowHeight[lp.row] = Math.max(rowHeight[lp.row], child.getMeasuredHeight());
		}
		int width = Math.max(rowWidth[0], rowWidth[1]) + getPaddingLeft() + getPaddingRight();
		// The gap between rows is always added, even when the bottom row is empty; for example,
		// 150 + 20 + 0 = 170 plus padding.
		int height = rowHeight[0] + mSpacing + rowHeight[1] + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int topRowHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE && ((LayoutParams) child.getLayoutParams()).row == 0) {
				topRowHeight = Math.max(topRowHeight, child.getMeasuredHeight());
			}
		}
		int[] x = {getPaddingLeft(), getPaddingLeft()};
		int[] y = {getPaddingTop(), getPaddingTop() + topRowHeight + mSpacing};
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int row = ((LayoutParams) child.getLayoutParams()).row;
			child.layout(x[row], y[row], x[row] + child.getMeasuredWidth(), y[row] + child.getMeasuredHeight());
			x[row] += child.getMeasuredWidth() + mSpacing;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Params of any other type fail this check and are converted by generateLayoutParams into
		// row-0 params, so the casts in measure and layout hold.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	static class LayoutParams extends ViewGroup.LayoutParams {
		int row;

		LayoutParams(int width, int height) {
			super(width, height);
		}

		LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
