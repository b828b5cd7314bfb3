// Stands in for the GlowPadView library: a handle in the centre that the user drags onto one of the targets around it.
package com.fima.glowpadview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The targets come from the layout attribute {@code targetDrawables}: an array of drawables, placed
 * evenly round a circle starting on the right and going anticlockwise; an {@code @null} item leaves
 * its place empty.
 */
public class GlowPadView extends View {

	public interface OnTriggerListener {
		void onGrabbed(View v, int handle);

		void onReleased(View v, int handle);

		void onTrigger(View v, int target);

		void onGrabbedStateChange(View v, int handle);

		void onFinishFinalAnimation();
	}

	private static final int NO_HANDLE = 0;
	private static final int CENTER_HANDLE = 1;
	private static final long PING_MS = 600;

	private final int[] targetIds;
	private final Drawable[] targets;
	private final float density = getResources().getDisplayMetrics().density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTriggerListener listener;
	private boolean grabbed;
	private float handleX, handleY;
	private long pingStart = -PING_MS;

	public GlowPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int attr = getResources().getIdentifier("targetDrawables", "attr", context.getPackageName());
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attr });
		int arrayId = a.getResourceId(0, 0);
		a.recycle();
		TypedArray items = arrayId == 0 ? null : getResources().obtainTypedArray(arrayId);
		int n = items == null ? 0 : items.length();
		targetIds = new int[n];
		targets = new Drawable[n];
		for (int i = 0; i < n; i++) {
			targetIds[i] = items.getResourceId(i, 0);
			targets[i] = targetIds[i] == 0 ? null : getResources().getDrawable(targetIds[i]);
		}
		if (items != null) {
			items.recycle();
		}
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		this.listener = listener;
	}

	public int getResourceIdForTarget(int index) {
		return targetIds[index];
	}

	/** Sends a ring out from the handle, to show where to drag from. */
	public void ping() {
		pingStart = SystemClock.uptimeMillis();
		invalidate();
	}

	private float ringRadius() {
		return Math.min(getWidth(), getHeight()) / 2f - 28 * density;
	}

	private double angleOf(int i) {
		return 2 * Math.PI * i / targets.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = ringRadius(), half = 24 * density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		long pingAge = SystemClock.uptimeMillis() - pingStart;
		if (pingAge < PING_MS) {
			paint.setColor(0x80FFFFFF);
			canvas.drawCircle(cx, cy, 32 * density + (r - 32 * density) * pingAge / PING_MS, paint);
			postInvalidateOnAnimation();
		}
		for (int i = 0; i < targets.length; i++) {
			if (targets[i] != null) {
				float x = cx + r * (float) Math.cos(angleOf(i)), y = cy - r * (float) Math.sin(angleOf(i));
				targets[i].setBounds((int) (x - half), (int) (y - half), (int) (x + half), (int) (y + half));
				targets[i].draw(canvas);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(grabbed ? 0xFFFFFFFF : 0xCCFFFFFF);
		// The handle is a plain drawn circle here. The library draws the drawable named by its
		// handleDrawable attribute.
		canvas.drawCircle(grabbed ? handleX : cx, grabbed ? handleY : cy, 32 * density, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		double distance = Math.hypot(dx, dy);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (distance > 32 * density) {
				return false;
			}
			grabbed = true;
			if (listener != null) {
				listener.onGrabbed(this, CENTER_HANDLE);
				listener.onGrabbedStateChange(this, CENTER_HANDLE);
			}
			// fall through: the handle goes under the finger
		case MotionEvent.ACTION_MOVE:
			double scale = distance > ringRadius() ? ringRadius() / distance : 1;
			handleX = getWidth() / 2f + (float) (dx * scale);
			handleY = getHeight() / 2f + (float) (dy * scale);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!grabbed) {
				return false;
			}
			grabbed = false;
			invalidate();
			int target = event.getActionMasked() == MotionEvent.ACTION_UP ? targetAt(dx, dy, distance) : -1;
			if (listener != null) {
				if (target >= 0) {
					listener.onTrigger(this, target);
				} else {
					listener.onReleased(this, CENTER_HANDLE);
				}
				listener.onGrabbedStateChange(this, NO_HANDLE);
				// Called straight away in this stub. In the library it follows the end of the
				// animation that returns the handle.
				listener.onFinishFinalAnimation();
			}
			return true;
		}
		return false;
	}

	/** The target the finger was let go on: far enough out, and nearer its angle than any other's. */
	private int targetAt(float dx, float dy, double distance) {
		if (targets.length == 0 || distance < 0.75 * ringRadius()) {
			return -1;
		}
		double angle = Math.atan2(-dy, dx);
		int i = (int) Math.round(angle / (2 * Math.PI) * targets.length);
		i = (i % targets.length + targets.length) % targets.length;
		return targets[i] == null ? -1 : i;
	}
}
