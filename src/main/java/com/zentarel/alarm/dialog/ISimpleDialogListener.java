package com.zentarel.alarm.dialog;

/**
 * SimpleDialogFragment Library
 */
public interface ISimpleDialogListener {

	/**
	 * @param requestCode
	 *            Callback method for positive click
	 */
	public void onPositiveButtonClicked(int requestCode);

	/**
	 * @param requestCode
	 *            Callback method for negative click
	 */
	public void onNegativeButtonClicked(int requestCode);

}
