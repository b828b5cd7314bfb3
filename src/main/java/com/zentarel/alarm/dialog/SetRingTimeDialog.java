/*
 * Shows a dialog with a seek bar for choosing a ring time and reports the chosen position to a
 * listener. The static show method stores the starting position and a caller key in static fields,
 * then shows a new instance. onActivityCreated picks the listener, build wires up the bar and the
 * buttons, and the inner listener turns each bar position into a label. Because values and key are
 * static, every instance shares them, so a second dialog shown before the first closes overwrites
 * both.
 */
package com.zentarel.alarm.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zentarel.alarm.R;

public class SetRingTimeDialog extends SimpleDialogFragment{
	//用于dialog的tag
	public static String TAG = "jayne";
	
	TextView textview;
	SeekBar  seekbar;
	/**
	 * Holds the bar position: it is seeded by show, updated on every move of the bar, and read
	 * when OK is pressed.
	 */
	private static int values;
	/**
	 * Caller-supplied key that is passed back unchanged with the result so the listener can tell
	 * which dialog answered.
	 */
	private static int key;
	CustomDialogItemSelectedListener mListener ;
	
	
	public static void show(final FragmentActivity activity,
			int count,final int dialogKey){
		values=count;
		key=dialogKey;
		new SetRingTimeDialog().show(
				activity.getSupportFragmentManager(),TAG);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Fragment targetFragment = getTargetFragment();
		// A target fragment that implements the callback is preferred; the hosting activity is
		// only used as a fallback. If neither implements it, mListener stays null and OK just
		// closes the dialog.
		if (targetFragment != null && targetFragment instanceof CustomDialogItemSelectedListener) {
			mListener = (CustomDialogItemSelectedListener) targetFragment;
		} else if( getActivity() instanceof CustomDialogItemSelectedListener ){
			mListener = (CustomDialogItemSelectedListener) getActivity();
		}
	}
	
	@Override
	public Builder build(Builder builder) {
		builder.setTitle(getString(R.string.raingtime));
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.setringtimelayout, null);
		seekbar=(SeekBar)view.findViewById(R.id.ringtimeseekbar);
		textview=(TextView)view.findViewById(R.id.ringtimetext);
		// The listener is attached before setProgress so that placing the bar at its starting
		// position goes through onProgressChanged, which keeps values and the label in step.
		seekbar.setOnSeekBarChangeListener(new MySeekBarChangeListener());
		seekbar.setProgress(values);
		builder.setView(view);
		
		builder.setPositiveButton(getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mListener!=null){
							// Reports the last bar position (not a converted time) together with
							// the key given to show.
							mListener.OnCustomDialogItemSelected(values, key);
						}
						dismiss();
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
	
	private class MySeekBarChangeListener implements OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Every move writes the raw position back into the shared static field.
			values = progress;
			// Positions below 30 show whole seconds, offset by 30, so 0 shows 30 and 29 shows 59.
			if (progress < 30) {
				textview.setText((progress + 30)+ getActivity().getResources().getString(
						R.string.seconds));
			} else {

				// From 30 up, each step of 5 adds one minute, using integer division: 30 and 34
				// show 1, 35 shows 2, and 89 shows 12.
				textview.setText(((progress - 30) / 5 + 1) + getActivity().getResources().getString(
						R.string.minutes));
			} 
			// Position 90 replaces the minute label set just above with the never-end text.
			if(progress==90){
				textview.setText(getActivity().getResources().getString(
						R.string.neverend));
			}
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	}
}
