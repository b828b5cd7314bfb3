/*
 * The blur source is the FrameLayout passed to setparent rather than the window content, and no
 * capture happens until that call. Each draw recomputes the offset from both views' window
 * positions, then paints the blur under its children.
 */
package com.zentarel.alarm.blurlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Frosted-glass background: a blurred copy of the parent layout behind its own children. */
public class MainBlurView extends FrameLayout {
	private EventBlurCalculate mBlurCalculate;

	public MainBlurView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBlurCalculate = new EventBlurCalculate(this);
		setWillNotDraw(false);
	}

	/**
	 * Call this before the view is drawn for a blur to appear; the offset is refreshed by each
	 * draw, not here.
	 */
	public void setparent(FrameLayout parent) {
		mBlurCalculate.setparent(parent);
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
		mBlurCalculate.follow();
		mBlurCalculate.DrawCanvas(canvas);
		super.draw(canvas);
	}
}
