/*
 * A LinearLayout that passes its parent view, blur radius, offset, and attach and detach events to
 * an EventBlurCalculate built in every constructor. Each dispatchDraw asks the helper whether the
 * given canvas is its own. If it is not, the helper's image, a tint and then the children are
 * drawn. If it is, only BlurCanvas runs and no children are drawn.
 */
package com.zentarel.alarm.blurlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EventBlurLinearLayout extends LinearLayout{
	private EventBlurCalculate mBlurCalculate;
	private Canvas mCanvas = new Canvas();
	public EventBlurLinearLayout(Context context, AttributeSet attrs,
								 int defStyle) {
		super(context, attrs, defStyle);
		mBlurCalculate = new EventBlurCalculate(this);
	}
	public EventBlurLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBlurCalculate = new EventBlurCalculate(this);
	}
	public EventBlurLinearLayout(Context context) {
		super(context);
		mBlurCalculate = new EventBlurCalculate(this);
	}
	public void setparent(View parent){
		mBlurCalculate.setparent(parent);
	}
	public void setRadius(int mradius) {
		if (mBlurCalculate != null)
			mBlurCalculate.setRadius(mradius);
		// Invalidating redraws the layout so that the new radius shows.
		this.invalidate();
	}
	public void settrans(int x,int y){
		mBlurCalculate.settrans(x,y);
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
	protected void dispatchDraw(Canvas canvas) {
		// isCanvasChanged is given the draw canvas, so the helper's capture pass takes the else
		// branch and never includes the old blurred bitmap.
		if (!mBlurCalculate.isCanvasChanged(canvas)) {
			mBlurCalculate.DrawCanvas(canvas);
			// The colour's alpha is 0x7d, which is 125 of 255, so the tint covers about half of
			// the image beneath it.
			canvas.drawColor(0x7d414345);
			super.dispatchDraw(canvas);
		}else{
			mBlurCalculate.BlurCanvas();
		}
	}
}
