/*
 * Interpolator subclass that forwards its value count to android.graphics.Interpolator unchanged.
 */
package com.zentarel.alarm.animatiom;

import android.graphics.Interpolator;

public class FirstRunInterpolator extends Interpolator{

	public FirstRunInterpolator(int valueCount) {
		super(valueCount);
	
	}

}
