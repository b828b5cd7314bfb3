/*
 * Turns an encoded string into a Bitmap: DataCodec decodes it to bytes, BitmapFactory decodes
 * those, and null input, null bytes or any thrown error yield null.
 */
package net.elririx.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.elririx.android.util.codec.DataCodec;

public class BitmapLoader {

	public static Bitmap loadBitmap(String bitmapData) {
		Bitmap bitmap = null;

		try {
			if (bitmapData == null) {
				return null;
			}

			byte[] bitmapBytes = DataCodec.decode(bitmapData);

			if (bitmapBytes != null) {
				bitmap = BitmapFactory.decodeByteArray(bitmapBytes,
						0, bitmapBytes.length);
			}
		} catch (Throwable e) {
			
		}

		return bitmap;
	}
}
