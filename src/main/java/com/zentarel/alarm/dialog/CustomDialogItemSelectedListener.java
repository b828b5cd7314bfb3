package com.zentarel.alarm.dialog;

/**
 * Receives the dialog's request code and the index of the chosen item.
 */
public interface CustomDialogItemSelectedListener {
	void OnCuetemDialogItemSelected(int requestCode, int which);
}
