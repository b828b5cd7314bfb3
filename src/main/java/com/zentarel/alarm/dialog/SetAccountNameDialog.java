/*
 * Shows a dialog with a text field prefilled with an account name and reports a non-empty entry
 * through AccountNameChanged. The static show method puts the name and callback in static fields
 * before the fragment exists, and build reads them when the dialog is built. Only the values from
 * the most recent show call are used. Pressing OK with an empty field shows a toast and keeps the
 * dialog open; otherwise the callback, if set, gets the text and the dialog closes.
 */
package com.zentarel.alarm.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zentarel.alarm.R;

public class SetAccountNameDialog extends SimpleDialogFragment {
	public static String TAG = "jayne";
	/**
	 * Static, so shared by every instance: written by show and read in build.
	 */
	private static String name;
	private static AccountNameChanged accountnamechanged;

	CustomDialogItemSelectedListener mListener;

	public static void show(FragmentActivity activity, String accountname,
			AccountNameChanged accountnamechanged1) {
		name = accountname;
		accountnamechanged = accountnamechanged1;
		new SetAccountNameDialog().show(activity.getSupportFragmentManager(),
				TAG);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Checks the target fragment first and falls back to the hosting activity; if neither
		// implements the interface, mListener stays null.
		Fragment targetFragment = getTargetFragment();
		if (targetFragment != null
				&& targetFragment instanceof CustomDialogItemSelectedListener) {
			mListener = (CustomDialogItemSelectedListener) targetFragment;
		} else if (getActivity() instanceof CustomDialogItemSelectedListener) {
			mListener = (CustomDialogItemSelectedListener) getActivity();
		}
	}

	@Override
	public Builder build(Builder builder) {
		final EditText nametext;
		builder.setTitle(getString(R.string.showaccountname));
		LayoutInflater factory = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View textEntryView = factory.inflate(
				R.layout.accountnameputinlayout, null);
		nametext = (EditText) textEntryView
				.findViewById(R.id.putinaccountnametext);
		nametext.setText(name);
		builder.setView(textEntryView);
		builder.setPositiveButton(getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only an exactly empty string is rejected; text of only spaces passes and
						// is reported as typed.
						if (nametext.getText().toString().equals("")) {
							Toast.makeText(getActivity(),
									getString(R.string.inputaccount),
									Toast.LENGTH_SHORT).show();
						} else {
							if (accountnamechanged != null) {
								accountnamechanged.accountname(nametext
										.getText().toString());
							}
							dismiss();
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		return builder;
	}

	/**
	 * Implemented by the caller to receive the confirmed name.
	 */
	public interface AccountNameChanged {
		public void accountname(String name);
	}
}
