/*
 * Dialog fragment that builds exactly as its parent SimpleDialogFragment does.
 */
package com.zentarel.alarm.dialog;

public class CustomViewDialog extends SimpleDialogFragment {

	@Override
	protected Builder build(Builder builder) {
		return super.build(builder);
	}

}
