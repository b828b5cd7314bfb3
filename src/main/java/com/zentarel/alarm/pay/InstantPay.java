/*
 * Holds ispay, one static flag shared by all callers, starting false.
 */
package com.zentarel.alarm.pay;

public class InstantPay {

	public static boolean ispay = false;
	
}
