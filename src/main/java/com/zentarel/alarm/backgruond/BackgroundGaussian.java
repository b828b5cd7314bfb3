/*
 * Declares a constructor that takes a Context and a static BoxBlurFilter method; both bodies are
 * empty.
 */
package com.zentarel.alarm.backgruond;

import android.content.Context;

public class BackgroundGaussian {
	public BackgroundGaussian(Context mcontext) {
		
	}
	                                             
	 public static void  BoxBlurFilter() {
	 
	}

}
