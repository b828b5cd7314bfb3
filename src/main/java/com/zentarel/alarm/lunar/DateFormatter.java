package com.zentarel.alarm.lunar;

import android.content.res.Resources;

/**
 * Names of lunar months and days, solar terms and festivals, short enough (1-3 characters, or
 * "315") for the labels under the days of the month grid.
 */
public class DateFormatter {
	static final String[] MONTHS = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
			"九月", "十月", "冬月", "腊月" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] SOLAR_TERMS = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分",
			"清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露",
			"秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };
	private static final String[] LUNAR_FESTIVALS = { "春节", "元宵", "端午", "七夕", "中元",
			"中秋", "重阳", "腊八", "小年", "除夕" };
	private static final String[] GREGORIAN_FESTIVALS = { "元旦", "情人节", "妇女节", "植树节",
			"315", "愚人节", "劳动节", "青年节", "儿童节", "建党节", "建军节", "教师节", "国庆节",
			"平安夜", "圣诞节" };

	/** The names are fixed calendar terms, the same in every locale, so no resource is read. */
	public DateFormatter(Resources res) {
	}

	public CharSequence getLunarFestivalName(int index) {
		return LUNAR_FESTIVALS[index];
	}

	public CharSequence getGregorianFestivalName(int index) {
		return GREGORIAN_FESTIVALS[index];
	}

	/** 0 = 小寒 ... 23 = 冬至. */
	public CharSequence getSolarTermName(int index) {
		return SOLAR_TERMS[index];
	}

	public CharSequence getMonthName(LunarCalendar date) {
		return monthName(date.getLunar(java.util.Calendar.MONTH), date.isLeapMonth());
	}

	public CharSequence getDayName(LunarCalendar date) {
		return dayName(date.getLunar(java.util.Calendar.DAY_OF_MONTH));
	}

	/** "正月", or "闰四月" in a leap month. */
	static String monthName(int month, boolean leap) {
		return (leap ? "闰" : "") + MONTHS[month - 1];
	}

	/** 初一..初十, 十一..二十, 廿一..三十. */
	static String dayName(int day) {
		if (day == 20 || day == 30) {
			return (day == 20 ? "二" : "三") + "十";
		}
		return DAY_TENS[day / 10 - (day % 10 == 0 ? 1 : 0)] + DIGITS[day % 10];
	}
}
