package com.zentarel.alarm.blurlayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zentarel.alarm.bitmapblur.BlurRenderer;

/**
 * Before every draw of the owner view, renders the parent view at one fifth of its size, offset
 * by the owner's position, and blurs it; DrawCanvas paints the blur back at full size. Without a
 * parent nothing is captured or drawn.
 */
public class EventBlurCalculate {
	private static final float BITMAP_RATIO = 0.2f;
	private View mView;
	private View parentview;
	private BlurRenderer renderer;
	private Canvas mCanvas = new Canvas();
	private Bitmap capture, blurred;
	private int x = 0, y = 0;

	public EventBlurCalculate(View owner) {
		mView = owner;
		renderer = new BlurRenderer(owner.getContext());
		renderer.setBlurRadius(10);
	}

	public void setparent(View parent) {
		parentview = parent;
	}

	public void setRadius(float radius) {
		renderer.setBlurRadius(Math.round(radius));
	}

	/** Where the owner sits inside the parent. */
	public void settrans(int X, int Y) {
		x = X;
		y = Y;
	}

	public void onAttachedToWindow() {
		mView.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
		release();
	}

	public void onEventDetachedFromWindow() {
		mView.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
		release();
	}

	/** True for the capture canvas, so the owner can leave itself out of its own blur. */
	public boolean isCanvasChanged(Canvas canvas) {
		return canvas == mCanvas;
	}

	public void DrawCanvas(Canvas canvas) {
		if (blurred != null && canvas != mCanvas) {
			canvas.save();
			canvas.scale(1 / BITMAP_RATIO, 1 / BITMAP_RATIO);
			canvas.drawBitmap(blurred, 0, 0, null);
			canvas.restore();
		}
	}

	/** Blurs the last capture. */
	public void BlurCanvas() {
		if (capture != null) {
			Bitmap old = blurred;
			blurred = renderer.applyBlur(capture);
			if (old != null) {
				old.recycle();
			}
		}
	}

	/** Takes the window's content view as the parent, at the owner's offset in it. */
	void followcontent() {
		View content = mView.getRootView().findViewById(android.R.id.content);
		if (content != null) {
			parentview = content;
			follow();
		}
	}

	/** Sets the offset from the owner's and the parent's places in the window. */
	void follow() {
		if (parentview != null) {
			int[] own = new int[2], parent = new int[2];
			mView.getLocationInWindow(own);
			parentview.getLocationInWindow(parent);
			settrans(own[0] - parent[0], own[1] - parent[1]);
		}
	}

	private void release() {
		if (capture != null) {
			capture.recycle();
		}
		if (blurred != null) {
			blurred.recycle();
		}
		capture = blurred = null;
	}

	private void getScreenBitmap() {
		int width = (int) Math.ceil(mView.getWidth() * BITMAP_RATIO);
		int height = (int) Math.ceil(mView.getHeight() * BITMAP_RATIO);
		if (width == 0 || height == 0) {
			return;
		}
		if (capture == null || capture.getWidth() != width || capture.getHeight() != height) {
			if (capture != null) {
				capture.recycle();
			}
			capture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		capture.eraseColor(0);
		mCanvas.setBitmap(capture);
		int count = mCanvas.save();
		mCanvas.scale(BITMAP_RATIO, BITMAP_RATIO);
		mCanvas.translate(-x, -y);
		parentview.draw(mCanvas);
		mCanvas.restoreToCount(count);
		BlurCanvas();
	}

	private final ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		public boolean onPreDraw() {
			if (parentview != null && mView.getVisibility() == View.VISIBLE) {
				getScreenBitmap();
			}
			return true;
		}
	};
}
