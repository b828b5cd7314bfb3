package com.zentarel.alarm.dialog;

/**
 * Receives the chosen item (or value) and the tag the dialog was shown with.
 */
public interface CustomDialogItemSelectedListener {
	void OnCustomDialogItemSelected(int which, int tag);
}
