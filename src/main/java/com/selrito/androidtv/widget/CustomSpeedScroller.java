/*
 * A Scroller whose every scroll lasts mTime milliseconds (500 unless setTime changes it), ignoring
 * the duration a caller such as ViewPager asks for. setTime affects only scrolls started
 * afterwards.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller，通过反射设置给 ViewPager，控制翻页速度
 */
public class CustomSpeedScroller extends Scroller {

	private int mTime = 500;

	public CustomSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setTime(int time) {
		mTime = time;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mTime);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mTime);
	}
}
