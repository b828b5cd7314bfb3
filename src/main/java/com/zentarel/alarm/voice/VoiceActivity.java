/*
 * An activity whose creation only calls the superclass and writes a verbose log entry.
 */
package com.zentarel.alarm.voice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class VoiceActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("zxs", "create voice activity");
	}

}
