/*
 * Keeps a blurred, downscaled copy of a parent FrameLayout for a view to paint behind itself.
 * While the view is attached, a pre-draw listener runs before each visible frame. It draws the
 * parent at one fifth size into a bitmap and blurs it in place with RenderScript. DrawCanvas then
 * paints that bitmap back at full size through the inverse matrix. setparent must be called before
 * the first visible frame and before detach, because both use the parent without a null check.
 * Detach frees the bitmap and every RenderScript object, and attach recreates the context.
 */
package com.zentarel.alarm.blurlayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class DialogBlurCalculate {
	private View mView;
	private Bitmap bitmap;
	private Allocation output;
	private Allocation input;
	private RenderScript rs;
	private ScriptIntrinsicBlur script;
	private Matrix mMatrix;
	private Matrix mDrawMatrix;
	private Rect mRect;
	private int x = 0, y = 0;
	private static final float BITMAP_RATIO = 0.2f;
	private float radius = 10;
	private Canvas mCanvas;
	private FrameLayout parentlayout;

	public DialogBlurCalculate(View mview) {
		this.mView = mview;
		rs = RenderScript.create(mview.getContext());
		mCanvas = new Canvas();
		mRect = new Rect();
		mMatrix = new Matrix();
		mDrawMatrix = new Matrix();
	}

	public void setparent(FrameLayout parent) {
		parentlayout = parent;
	}

	/**
	 * True only when the canvas passed in is the helper's own capture canvas, which is the case
	 * while getScreenBitmap draws the parent.
	 */
	public boolean isCanvasChanged(Canvas canvas) {
		return (canvas == mCanvas);
	}

	/**
	 * The shift applies before scaling, so x = 100 moves the parent 100 px left at full size,
	 * which is 20 px in the bitmap.
	 */
	public void settrans(int X, int Y) {
		this.x = X;
		this.y = Y;
	}

	public void onAttachedToWindow() {
		// The context is destroyed on detach, so a view that is attached again needs a new one.
		if (rs == null) {
			rs = RenderScript.create(mView.getContext());
		}
		mView.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
		if (parentlayout != null)
			parentlayout.refreshDrawableState();
		if (bitmap != null) {
			bitmap.recycle();
		}
		// Dropping the bitmap makes the next capture allocate one at the current size.
		bitmap = null;
	}

	public void onDetachedFromWindow() {
		mView.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
		parentlayout.refreshDrawableState();
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
		if (input != null) {
			input.destroy();
			input = null;
		}
		if (output != null) {
			output.destroy();
			output = null;
		}
		if (script != null) {
			script.destroy();
			script = null;
		}
		if (rs != null) {
			rs.destroy();
			rs = null;
		}
	}

	private final ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		public boolean onPreDraw() {
			if (mView.getVisibility() == View.VISIBLE) {
				getScreenBitmap();
			}
			// Returning true lets the frame go on drawing, and a hidden view skips the capture.
			return true;
		}
	};

	public void DrawCanvas(Canvas canvas) {
		// Nothing is drawn until the first capture; mDrawMatrix scales by 5, so a 216 px bitmap
		// covers 1080 px.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, mDrawMatrix, null);
		}
	}

	/**
	 * Blurs the bitmap in place through a pair of allocations. New allocations replace the
	 * previous pair on every call, the script is kept, and bitmap must not be null here.
	 */
	public void BlurCanvas() {
		if (input != null) {
			input.destroy();
		}
		if (output != null) {
			output.destroy();
		}
		input = Allocation.createFromBitmap(rs, bitmap,
				Allocation.MipmapControl.MIPMAP_NONE,
				Allocation.USAGE_SCRIPT);
		output = Allocation.createTyped(rs, input.getType());
		if (script == null) {
			// U8_4 matches the four 8-bit channels of the ARGB_8888 bitmap.
			script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		}
		script.setRadius(radius);
		script.setInput(input);
		script.forEach(output);
		output.copyTo(bitmap);
	}

	public void setRadius(float mradius) {
		this.radius = mradius;
	}

	private void getScreenBitmap() {
		mView.getWindowVisibleDisplayFrame(mRect);
		final int width = Math.round(mView.getWidth() * BITMAP_RATIO);
		final int height = Math.round(mView.getHeight() * BITMAP_RATIO);

		// Rounds down to a multiple of 4: a 1075 px view gives 215, which becomes 212.
		final int rwidth = width & ~3;
		final int rheight = height & ~3;
		if (bitmap == null || bitmap.getWidth() != rwidth || bitmap.getHeight() != rheight) {
			bitmap = Bitmap.createBitmap(rwidth + 4,
										 rheight + 4,
										 Bitmap.Config.ARGB_8888);
			mMatrix.setScale(BITMAP_RATIO, BITMAP_RATIO);
			mMatrix.invert(mDrawMatrix);
		}
		// Clears the save left by the previous capture before the matrix is replaced and the
		// offset applied.
		mCanvas.restoreToCount(1);
		mCanvas.setBitmap(bitmap);
		mCanvas.setMatrix(mMatrix);
		mCanvas.translate(-x, -y);
		mCanvas.save();
		parentlayout.draw(mCanvas);
		BlurCanvas();
	}
}
