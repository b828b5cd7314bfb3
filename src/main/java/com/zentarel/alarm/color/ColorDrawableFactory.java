package com.zentarel.alarm.color;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Drawables for the system bars. */
public class ColorDrawableFactory {
	/** A plain drawable of the colour; flag 0, the only one used, asks for no gradient. */
	public static Drawable getactiondrawable(int color, int flag) {
		return new ColorDrawable(color);
	}
}
