/*
 * Each draw first skips the shared capture canvas, then points the capture at the window's content
 * view, paints the last blur and finally draws its own background and children on top.
 */
package com.zentarel.alarm.blurlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

/** RelativeLayout that paints a blurred copy of the window content behind itself. */
public class BlurRelativeLayout extends RelativeLayout {
	private EventBlurCalculate mBlurCalculate;

	public BlurRelativeLayout(Context context) {
		super(context);
		mBlurCalculate = new EventBlurCalculate(this);
		// Without this, a layout with no background may have draw() skipped, so the blur would
		// never be painted.
		setWillNotDraw(false);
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
		// The parent is first set here, after that frame's pre-draw capture, so the first frame
		// shows no blur.
		mBlurCalculate.followcontent();
		mBlurCalculate.DrawCanvas(canvas);
		super.draw(canvas);
	}
}
