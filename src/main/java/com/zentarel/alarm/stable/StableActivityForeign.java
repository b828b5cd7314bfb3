/*
 * Shows the app-keeping guide for every locale outside zh_CN and zh_TW, reusing the shared title
 * and layout but setting the foreign-language guide text.
 */
package com.zentarel.alarm.stable;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zentarel.alarm.R;

/**
 * Keeps-the-app-running guide for phones in every other locale.
 */
public class StableActivityForeign extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.stable_title);
		setContentView(R.layout.stablelayout);
		((TextView) findViewById(R.id.stabletext)).setText(R.string.stable_guide_foreign);
	}
}
