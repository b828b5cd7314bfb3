/*
 * Checks which guide the help screen's stable entry opens: StableActivity when the default locale
 * is simplified Chinese, StableActivityForeign when it is UK English.
 */
package com.zentarel.alarm;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zentarel.alarm.stable.StableActivity;
import com.zentarel.alarm.stable.StableActivityForeign;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AlarmHelpActivityTest {
	/**
	 * Captured when the test instance is created, so restoreLocale can undo the setDefault calls
	 * and later tests see the original locale again.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Builds a fresh help screen on each call, so the click is handled under whatever default
	 * locale is set at that moment.
	 */
	private static Intent tapStableEntry() {
		AlarmHelpActivity help = Robolectric.setupActivity(AlarmHelpActivity.class);
		help.findViewById(R.id.stable_btn).performClick();
		return shadowOf(help).getNextStartedActivity();
	}

	@Test
	public void stableEntryOpensTheGuideForThePhonesLocale() {
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		Intent chinese = tapStableEntry();
		assertEquals(StableActivity.class.getName(), chinese.getComponent().getClassName());

		Locale.setDefault(Locale.UK);
		assertEquals(StableActivityForeign.class.getName(), tapStableEntry().getComponent().getClassName());
	}
}
