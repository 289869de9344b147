/*
 * A detail-page menu button inflated from its layout. Focus changes, setSelected and
 * clearSelection all run through zoom, which animates the button to 1.1× while it is focused or
 * selected and back to 1× otherwise.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrito.androidtv.R;

/**
 * 节目详情页的菜单按钮：背景、图标和文字。获得焦点或被选中时放大。
 */
public class ZoomButtonView extends RelativeLayout {

	private static final float ZOOM_SCALE = 1.1f;

	private ImageView iconView;
	private TextView textView;

	public ZoomButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.zoom_button_layout, this, true);
		iconView = (ImageView) findViewById(R.id.zoom_button_icon);
		textView = (TextView) findViewById(R.id.zoom_button_text);
		setFocusable(true);
		setClickable(true);
	}

	public void setViewBg(int drawableRes) {
		setBackgroundResource(drawableRes);
	}

	public void setIcon(int drawableRes) {
		iconView.setImageResource(drawableRes);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * Drops the selected look: the button shrinks back unless it has focus.
	 */
	public void clearSelection() {
		setSelected(false);
		zoom(isFocused());
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// setSelected(false) does not shrink the button, and clearSelection exists to shrink it
		// when it is not focused.
		if (selected) {
			zoom(true);
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// A selected button stays enlarged after losing focus.
		zoom(gainFocus || isSelected());
	}

	private void zoom(boolean in) {
		float scale = in ? ZOOM_SCALE : 1.0f;
		// Each call animates from the current scale over 150 ms.
		animate().scaleX(scale).scaleY(scale).setDuration(150).start();
	}
}
