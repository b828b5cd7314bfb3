/*
 * Stores a timeout as an int from 0 to 90 and lets the user pick it with a seek bar in a dialog. A
 * text label beside the bar shows the time for the value. Values under 30 read as that value plus
 * 30 seconds, higher values as minutes, and 90 as never ending. Confirming the dialog saves the
 * value and reports it to the registered callback. Registering a callback reports the stored value
 * at once, so callers see the value both at start and after each change.
 */
package com.zentarel.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The seek bar, label and layout are rebuilt each time the dialog opens; onDialogClosed reads the
 * bar built by the most recent open.
 */
public class CustSeekBarPreference extends DialogPreference {
	private SeekBar sensitivityLevel = null;
	private TextView timetextview = null;
	private LinearLayout layout = null;
	private Context context;
	/**
	 * Must be set through setinterface before a positive close, because onDialogClosed calls it
	 * without a null check.
	 */
	Dialogclosedinterface dialogcloseinterface;
	public CustSeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		persistInt(10);

	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// The layout is recreated on every open, so no view is reused between dialogs.
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)); 
		
		LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
		LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);  
		
		// Weight 1 lets the seek bar take whatever width the label leaves free.
		params1.weight=1;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        
        layout.setGravity(Gravity.CENTER_VERTICAL); 
        
        // Sizes come from the full display width: the row is at least 85% wide and the label is
        // 15%.
        layout.setMinimumWidth((int)(width*0.85));  

		layout.setPadding(20,20,20,20);
		sensitivityLevel = new SeekBar(context);
		sensitivityLevel.setMax(90);

		sensitivityLevel.setLayoutParams(params1);
		
		// When nothing has been stored, 30 is used as the default.
		sensitivityLevel.setProgress(getPersistedInt(30));
		layout.addView(sensitivityLevel);
		
		timetextview = new TextView(context);
		timetextview.setWidth((int)(width*0.15));
		timetextview.setLayoutParams(params2);
		
		// Example: 29 gives 59 seconds. 30 gives (0)/5+1 = 1 minute. 89 gives 59/5+1 = 12 minutes
		// using integer division.
		if(getPersistedInt(30)<30){
			timetextview.setText(getPersistedInt(30)+30+context.getResources().getString(R.string.seconds));

		}else{
			timetextview.setText((getPersistedInt(30)-30)/5+1+context.getResources().getString(R.string.minute));
		}
		// Checked after the minute branch so that 90 overrides the minute text.
		if(getPersistedInt(30)==90){
			timetextview.setText(context.getResources().getString(R.string.neverend));
		}
		layout.addView(timetextview);
		builder.setView(layout);
		// Updates the label live as the bar moves, using the same mapping as the initial label;
		// the value is saved only on confirm.
		sensitivityLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(progress<30){
					timetextview.setText(progress+30+context.getResources().getString(R.string.seconds));

				}else{
					timetextview.setText((progress-30)/5+1+context.getResources().getString(R.string.minutes));
				}
				if(progress==90){
					timetextview.setText(context.getResources().getString(R.string.neverend));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}

			
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {			
			// Saves and then reports the bar's raw progress from 0 to 90, not the converted time.
			persistInt(sensitivityLevel.getProgress());
			dialogcloseinterface.closed(sensitivityLevel.getProgress());
		}

		super.onDialogClosed(positiveResult);
	}

	public interface Dialogclosedinterface{
		void closed(int progress);
    }
	
	public void setinterface(Dialogclosedinterface clockchange){
		dialogcloseinterface = clockchange;
		// Reports the stored value as soon as the callback is registered, defaulting to 30.
		dialogcloseinterface.closed((this.getPersistedInt(30)));
	}
}
