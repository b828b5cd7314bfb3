package com.zentarel.alarm.blurlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that, with action 1, paints a blurred copy of the window content behind itself
 * (under its background and children). With the default action 0 it draws no blur.
 */
public class BlurLinearLayout extends LinearLayout {
	private EventBlurCalculate mBlurCalculate;
	private int action = 0;

	public BlurLinearLayout(Context context) {
		super(context);
		init();
	}

	public BlurLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mBlurCalculate = new EventBlurCalculate(this);
		setWillNotDraw(false);
	}

	public void setaction(int action) {
		this.action = action;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mBlurCalculate.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mBlurCalculate.onEventDetachedFromWindow();
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBlurCalculate.isCanvasChanged(canvas)) {
			return;
		}
		if (action == 1) {
			mBlurCalculate.followcontent();
			mBlurCalculate.DrawCanvas(canvas);
		}
		super.draw(canvas);
	}
}
