package com.zentarel.alarm.lunar;

import java.util.Calendar;

/** The Chinese lunisolar date of a Gregorian day, as text. */
public class Lunar {
	private int month, day;
	private boolean leap;

	/** Converts the local Gregorian date of cal. */
	public Lunar(Calendar cal) {
		android.icu.util.ChineseCalendar chinese = LunarCalendar.toChinese(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		month = chinese.get(android.icu.util.ChineseCalendar.MONTH) + 1;
		day = chinese.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
		leap = chinese.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	/** Month and day names, e.g. "正月初一", "闰四月十五", "腊月廿三". */
	public String getmonthdaystring() {
		return DateFormatter.monthName(month, leap) + DateFormatter.dayName(day);
	}
}
