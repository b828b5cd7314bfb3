package com.zentarel.alarm.bitmapblur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java: three box blurs in a row (close to a Gaussian), each split into a
 * horizontal and a vertical pass. Any radius works, also above RenderScript's 25.
 */
public class BlurRenderer {
	private int radius = 10;

	public BlurRenderer(Context context) {
	}

	public void setBlurRadius(int radius) {
		this.radius = radius;
	}

	/** Returns a new blurred bitmap of the same size; the input is left as it was. */
	public Bitmap applyBlur(Bitmap source) {
		int w = source.getWidth(), h = source.getHeight();
		int[] pixels = new int[w * h];
		int[] work = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int r = Math.max(1, radius / 3);
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, work, w, h, r, 1, w);
			boxBlur(work, pixels, h, w, r, w, 1);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * One box pass along lines of length len (count lines), with a running sum per channel. step
	 * is the index distance between neighbours on a line, lineStep between lines; edges repeat.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int count, int r, int step,
			int lineStep) {
		int size = 2 * r + 1;
		for (int line = 0; line < count; line++) {
			int base = line * lineStep;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[base + clamp(i, len) * step];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = (a / size) << 24 | (red / size) << 16 | (g / size) << 8
						| (b / size);
				int add = in[base + clamp(i + r + 1, len) * step];
				int drop = in[base + clamp(i - r, len) * step];
				a += (add >>> 24) - (drop >>> 24);
				red += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
				b += (add & 0xff) - (drop & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}
}
