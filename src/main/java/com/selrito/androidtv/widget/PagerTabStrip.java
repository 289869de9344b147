/*
 * Draws one TextView per home tab inside a single focusable strip. Descendant focus is blocked, so
 * the strip handles LEFT, RIGHT and OK itself. selectedPosition is the one piece of shared state:
 * moveTo changes it and notifies OnStripMoveListener, while setViewSelection changes it silently
 * for page changes that come from elsewhere. updateTabs repaints every tab from that position and
 * from the strip's own focus.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.Constant;

import java.util.ArrayList;

/**
 * 首页顶部标签栏：整体获得焦点，左右键切换标签并通知 ViewPager 翻页，确认键回调点击。
 * 标签与首页页面一一对应：推荐（全部主题）或主题、广场（未隐藏时）、发现、个人、搜索。
 */
public class PagerTabStrip extends LinearLayout {

	public interface OnStripMoveListener {
		void onStripMove(int selectedPosition);
	}

	public interface OnStripClickedListener {
		void onStripClick();
	}

	private final ArrayList<TextView> tabViews = new ArrayList<TextView>();
	private int selectedPosition = 0;
	private OnStripMoveListener onStripMoveListener;
	private OnStripClickedListener onStripClickedListener;

	public PagerTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

		ArrayList<String> titles = new ArrayList<String>();
		// The tab list is built once here from AppContext flags. The TAB_NAME[2] entry is left out
		// when isHideShowTheme() is true, giving four or five tabs, and every later tab then sits
		// one position lower. Changing the flags later does not rebuild the list.
		titles.add(AppContext.isMainPage ? Constant.TAB_NAME[1] : Constant.TAB_NAME[0]);
		if (!AppContext.isHideShowTheme()) {
			titles.add(Constant.TAB_NAME[2]);
		}
		titles.add(Constant.TAB_NAME[3]);
		titles.add(Constant.TAB_NAME[4]);
		titles.add(Constant.TAB_NAME[5]);

		int padding = getResources().getDimensionPixelSize(R.dimen.pager_tab_padding);
		for (int i = 0; i < titles.size(); i++) {
			TextView tab = new TextView(context);
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pager_tab_text_size));
			tab.setPadding(padding, 0, padding, 0);
			final int position = i;
			// On release the strip takes focus and moves to this tab. Returning true consumes
			// every touch event, so the TextView never handles the touch itself.
			tab.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						requestFocus();
						moveTo(position);
					}
					return true;
				}
			});
			addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tabViews.add(tab);
		}
		updateTabs();
	}

	public void setOnStripMove(OnStripMoveListener listener) {
		onStripMoveListener = listener;
	}

	public void setOnStripClick(OnStripClickedListener listener) {
		onStripClickedListener = listener;
	}

	/** 选中某个标签（不回调） */
	public void setViewSelection(int position) {
		// Out-of-range positions are ignored. Unlike moveTo, this never calls onStripMove, so a
		// page change reported from outside can be mirrored here without being reported again.
		if (position < 0 || position >= tabViews.size()) {
			return;
		}
		selectedPosition = position;
		updateTabs();
	}

	/** 页面切换后把选中背景移到对应标签 */
	public void resetFocusBgPosition(int position) {
		setViewSelection(position);
	}

	/** 标签栏当前是否有焦点 */
	public boolean getFocused() {
		return hasFocus();
	}

	private void moveTo(int position) {
		// Re-selecting the current tab returns early, so the listener is not called twice for the
		// same position.
		if (position == selectedPosition || position < 0 || position >= tabViews.size()) {
			return;
		}
		selectedPosition = position;
		updateTabs();
		if (onStripMoveListener != null) {
			onStripMoveListener.onStripMove(position);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// On the first tab LEFT falls through to super, and likewise RIGHT on the last
				// tab. The key is then left for the normal focus search to move focus out of the
				// strip.
				if (selectedPosition > 0) {
					moveTo(selectedPosition - 1);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (selectedPosition < tabViews.size() - 1) {
					moveTo(selectedPosition + 1);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// OK is consumed even when no listener is set.
				if (onStripClickedListener != null) {
					onStripClickedListener.onStripClick();
				}
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Repaints on focus change because the selected tab's background depends on whether the
		// strip is focused.
		updateTabs();
	}

	private void updateTabs() {
		// Example: with tab 2 selected and the strip focused, tab 2 gets pager_tab_focused_bg and
		// every other tab gets no background. After focus leaves, tab 2 switches to
		// pager_tab_selected_bg.
		boolean focused = isFocused();
		for (int i = 0; i < tabViews.size(); i++) {
			TextView tab = tabViews.get(i);
			if (i == selectedPosition) {
				tab.setBackgroundResource(focused ? R.drawable.pager_tab_focused_bg : R.drawable.pager_tab_selected_bg);
				tab.setTextColor(getResources().getColor(R.color.pager_tab_text_selected));
			} else {
				tab.setBackgroundResource(0);
				tab.setTextColor(getResources().getColor(R.color.pager_tab_text_normal));
			}
		}
	}
}
