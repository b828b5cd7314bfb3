/*
 * Declares a class built from a Context that keeps no state.
 */
package com.zentarel.alarm.scheduledata;

import android.content.Context;

public class ScheduleNotice {

	public ScheduleNotice(Context context) {
	}

}
