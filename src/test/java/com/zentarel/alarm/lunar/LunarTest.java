package com.zentarel.alarm.lunar;

import static org.junit.Assert.assertEquals;

import com.zentarel.alarm.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class LunarTest {
	private static Calendar day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, 9, 0);
		return c;
	}

	@Test
	public void convertsKnownDatesLeapMonthsFestivalsAndSolarTerms() {
		assertEquals("正月初一", new Lunar(day(2024, 2, 10)).getmonthdaystring());
		assertEquals("腊月廿三", new Lunar(day(2025, 1, 22)).getmonthdaystring());
		assertEquals("八月十五", new Lunar(day(2023, 9, 29)).getmonthdaystring());
		// 2023 has a leap second month, 2025 a leap sixth month
		assertEquals("闰二月初一", new Lunar(day(2023, 3, 22)).getmonthdaystring());
		assertEquals("闰六月十五", new Lunar(day(2025, 8, 8)).getmonthdaystring());

		DateFormatter names = new DateFormatter(RuntimeEnvironment.getApplication().getResources());
		LunarCalendar dragonBoat = new LunarCalendar(day(2024, 6, 10).getTimeInMillis());
		assertEquals("端午", names.getLunarFestivalName(dragonBoat.getLunarFestival()));
		LunarCalendar eve = new LunarCalendar(day(2024, 2, 9).getTimeInMillis());
		assertEquals("除夕", names.getLunarFestivalName(eve.getLunarFestival()));
		assertEquals("国庆节", names.getGregorianFestivalName(
				new LunarCalendar(day(2024, 10, 1).getTimeInMillis()).getGregorianFestival()));
		LunarCalendar leapDay = new LunarCalendar(day(2023, 3, 22).getTimeInMillis());
		assertEquals(2, leapDay.getLunar(Calendar.MONTH));
		assertEquals("闰二月", names.getMonthName(leapDay));
		assertEquals("初一", names.getDayName(leapDay));

		// 小寒, 立春, 清明, 冬至 of 2024; 立春 of 2025
		assertEquals(6, LunarCalendar.getSolarTerm(2024, 1));
		assertEquals(4, LunarCalendar.getSolarTerm(2024, 3));
		assertEquals(4, LunarCalendar.getSolarTerm(2024, 7));
		assertEquals(21, LunarCalendar.getSolarTerm(2024, 24));
		assertEquals(3, LunarCalendar.getSolarTerm(2025, 3));
		assertEquals("冬至", names.getSolarTermName(23));
	}
}
