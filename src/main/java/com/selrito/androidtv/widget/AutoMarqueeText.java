package com.selrito.androidtv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 紧急通知跑马灯：文字从右向左循环滚动，不需要焦点
 */
public class AutoMarqueeText extends TextView {

	private float speed = 1.0f;
	private int viewWidth = 0;
	private float textLength = 0f;
	private float step = 0f;
	private float textY = 0f;
	private boolean isScrolling = false;
	private String text = "";

	public AutoMarqueeText(Context context) {
		super(context);
	}

	public AutoMarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoMarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * 按文字长度和最大宽度计算滚动范围
	 */
	public void init(int maxWidth) {
		Paint paint = getPaint();
		text = getText() == null ? "" : getText().toString();
		textLength = paint.measureText(text);
		viewWidth = maxWidth;
		step = 0f;
		textY = getTextSize() + getPaddingTop();
		if (getLayoutParams() != null) {
			getLayoutParams().width = maxWidth;
			setLayoutParams(getLayoutParams());
		}
	}

	public void startScroll() {
		isScrolling = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (textLength <= 0) {
			super.onDraw(canvas);
			return;
		}
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		float y = (getHeight() + getTextSize()) / 2f - paint.descent() / 2f;
		if (getHeight() <= 0) {
			y = textY;
		}
		canvas.drawText(text, viewWidth - step, y, paint);
		if (!isScrolling) {
			return;
		}
		step += speed;
		if (step > viewWidth + textLength) {
			step = 0f;
		}
		invalidate();
	}
}
