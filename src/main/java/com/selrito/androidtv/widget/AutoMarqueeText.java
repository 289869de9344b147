/*
 * Scrolls its text from right to left by drawing it itself at an offset that a handler advances
 * every STEP_INTERVAL ms. The text must be set before init, then startScroll begins the loop.
 * Detaching stops the loop, and attaching restarts it while isScrolling stays set.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 紧急通知跑马灯：文字从右向左循环滚动，不需要焦点
 */
public class AutoMarqueeText extends TextView {

	// 每 40 毫秒滚动一步；speed 为每 16 毫秒（一帧）移动的像素
	private static final int STEP_INTERVAL = 40;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private float speed = 1.0f;
	private int viewWidth = 0;
	private float textLength = 0f;
	private float step = 0f;
	private boolean isScrolling = false;
	private String text = "";

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// With speed 1.0, each tick adds 1 × 40 / 16 = 2.5 px. The offset wraps once the text
			// has fully left the left edge. For a 1000 px width and 300 px of text, that is after
			// 1300 px, which is 520 ticks or about 21 s.
			step += speed * STEP_INTERVAL / 16f;
			if (step > viewWidth + textLength) {
				step = 0f;
			}
			invalidate();
			handler.postDelayed(this, STEP_INTERVAL);
		}
	};

	public AutoMarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * 按文字长度和最大宽度计算滚动范围
	 */
	public void init(int maxWidth) {
		Paint paint = getPaint();
		// The text is copied at this point, so text set later is not drawn until init runs again.
		text = getText() == null ? "" : getText().toString();
		textLength = paint.measureText(text);
		viewWidth = maxWidth;
		step = 0f;
		if (getLayoutParams() != null) {
			getLayoutParams().width = maxWidth;
			setLayoutParams(getLayoutParams());
		}
	}

	public void startScroll() {
		isScrolling = true;
		handler.removeCallbacks(scrollRunnable);
		handler.postDelayed(scrollRunnable, STEP_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isScrolling) {
			startScroll();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Until init has measured some text, the normal TextView drawing is used.
		if (textLength <= 0) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		// Centres the baseline vertically; ascent is negative, so subtracting it adds the text's
		// height above the baseline.
		float y = (getHeight() - paint.ascent() - paint.descent()) / 2f;
		canvas.drawText(text, viewWidth - step, y, paint);
	}
}
