package com.zentarel.alarm.dialog;

/**
 * Called with the request code when the dialog is cancelled.
 */
public interface ISimpleDialogCancelListener {
	/**
	 * @param requestCode
	 *            Callback method for cancel click
	 */
	public void onCancelled(int requestCode);
}
