/*
 * Paints a filled circle behind the view's image, centered and sized by the shorter half-side. It
 * starts in a fixed blue, and setcolor changes that color and redraws.
 */
package com.zentarel.alarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EventColorImageView extends ImageView {

	private int centerx;
	private int centery;
	private int radius;
	private Paint paint;

	public EventColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(0xff, 0x33, 0x80, 0xdd));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		centerx = getWidth() / 2;
		centery = getHeight() / 2;
		// A 60×40 view gives a center of (30,20) and a radius of 20.
		radius = Math.min(centerx, centery);
		canvas.drawCircle(centerx, centery, radius, paint);
		// The superclass draws after the circle, so the image appears on top of it.
		super.onDraw(canvas);
	}

	public void setcolor(int color) {
		paint.setColor(color);
		invalidate();
	}
}
