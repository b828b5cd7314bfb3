package com.zentarel.alarm.lunar;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import java.util.Calendar;

/**
 * One day in both calendars: the local Gregorian date of a time and its Chinese lunisolar date,
 * with the festival indexes that DateFormatter names.
 */
public class LunarCalendar {
	/** lunar month*100+day of each lunar festival, in DateFormatter's order; 除夕 is found apart. */
	private static final int[] LUNAR_FESTIVALS = { 101, 115, 505, 707, 715, 815, 909, 1208, 1223 };
	/** Index of 除夕 (the last day of the twelfth month) in DateFormatter's lunar festival names. */
	static final int LUNAR_NEW_YEAR_EVE = 9;
	/** Gregorian month*100+day of each festival, in DateFormatter's order. */
	private static final int[] GREGORIAN_FESTIVALS = { 101, 214, 308, 312, 315, 401, 501, 504,
			601, 701, 801, 910, 1001, 1224, 1225 };

	private Calendar gregorian;
	private int lunarMonth, lunarDay;
	private boolean leapMonth;
	private boolean lastDayOfYear;

	public LunarCalendar(long millis) {
		gregorian = Calendar.getInstance();
		gregorian.setTimeInMillis(millis);
		ChineseCalendar chinese = toChinese(gregorian.get(Calendar.YEAR),
				gregorian.get(Calendar.MONTH), gregorian.get(Calendar.DAY_OF_MONTH));
		lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
		lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
		leapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
		chinese.add(ChineseCalendar.DAY_OF_MONTH, 1);
		lastDayOfYear = lunarMonth == 12 && !leapMonth
				&& chinese.get(ChineseCalendar.MONTH) == 0;
	}

	/** The Chinese date of a Gregorian day (month 0-based). */
	static ChineseCalendar toChinese(int year, int month, int day) {
		Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
		utc.clear();
		utc.set(year, month, day, 12, 0);
		ChineseCalendar chinese = new ChineseCalendar(TimeZone.GMT_ZONE, ULocale.ROOT);
		chinese.setTimeInMillis(utc.getTimeInMillis());
		return chinese;
	}

	/** A field of the Gregorian date; MONTH is 0-based as in java.util.Calendar. */
	public int getGregorianDate(int field) {
		return gregorian.get(field);
	}

	/** DAY_OF_MONTH gives the lunar day 1..30, MONTH the lunar month 1..12 (1 = 正月). */
	public int getLunar(int field) {
		return field == Calendar.DAY_OF_MONTH ? lunarDay : lunarMonth;
	}

	public boolean isLeapMonth() {
		return leapMonth;
	}

	/** Index into DateFormatter's lunar festival names, or -1. Leap months hold no festival. */
	public int getLunarFestival() {
		if (leapMonth) {
			return -1;
		}
		if (lastDayOfYear) {
			return LUNAR_NEW_YEAR_EVE;
		}
		return indexOf(LUNAR_FESTIVALS, lunarMonth * 100 + lunarDay);
	}

	/** Index into DateFormatter's Gregorian festival names, or -1. */
	public int getGregorianFestival() {
		return indexOf(GREGORIAN_FESTIVALS, (gregorian.get(Calendar.MONTH) + 1) * 100
				+ gregorian.get(Calendar.DAY_OF_MONTH));
	}

	private static int indexOf(int[] table, int key) {
		for (int i = 0; i < table.length; i++) {
			if (table[i] == key) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The Gregorian day of month (China time) of solar term n of the year: n = 1 is 小寒 in
	 * January, 2 大寒, 3 立春 ... 24 冬至. The term is the day the sun's apparent longitude
	 * reaches 285 + 15 * (n - 1) degrees.
	 */
	public static int getSolarTerm(int year, int n) {
		double target = (285 + 15 * (n - 1)) % 360;
		Calendar china = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
		china.clear();
		china.set(year, (n - 1) / 2, 1);
		int days = china.getActualMaximum(Calendar.DAY_OF_MONTH);
		double before = sunLongitude(china.getTimeInMillis());
		for (int day = 1; day <= days; day++) {
			china.add(Calendar.DAY_OF_MONTH, 1);
			double after = sunLongitude(china.getTimeInMillis());
			// the sun moves about one degree a day: the term is in this day when the target lies
			// between the longitudes at its two midnights
			if (angle(target - before) < angle(after - before)) {
				return day;
			}
			before = after;
		}
		return 0;
	}

	private static double angle(double degrees) {
		double a = degrees % 360;
		return a < 0 ? a + 360 : a;
	}

	/** The sun's apparent longitude in degrees (low-precision solar theory, ~0.01°). */
	private static double sunLongitude(long millis) {
		double t = (millis / 86400000.0 + 2440587.5 - 2451545.0) / 36525;
		double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
		double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
		double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
				+ (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
		double omega = Math.toRadians(125.04 - 1934.136 * t);
		return angle(l0 + c - 0.00569 - 0.00478 * Math.sin(omega));
	}
}
