package com.zentarel.alarm.dialog;

/**
 * Receives the chosen item (or value) and the tag the dialog was shown with.
 */
public interface CustomDialogItemSelectedListener {
	void OnCuetemDialogItemSelected(int which, int tag);
}
