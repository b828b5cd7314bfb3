package com.zentarel.alarm.bitmapblur;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes bitmaps to files. */
public class ImageUtils {
	/**
	 * Saves bmp as a JPEG; mode 0 is the raw copy (best quality), mode 1 the blurred one, where
	 * detail is gone and a lower quality loses nothing. Returns false when the write fails.
	 */
	public static boolean storeImage(Bitmap bmp, File file, int mode) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bmp.compress(Bitmap.CompressFormat.JPEG, mode == 0 ? 100 : 80, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
