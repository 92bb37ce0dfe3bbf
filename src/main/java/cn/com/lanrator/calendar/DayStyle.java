package cn.com.lanrator.calendar;

import java.util.Calendar;

/**
 * Week-day arithmetic for the calendar's header row.
 */
public class DayStyle {

	/**
	 * The Calendar week-day constant shown in column index (0 to 6) of a week that starts on
	 * firstDayOfWeek; e.g. index 6 of a week starting on MONDAY gives SUNDAY.
	 */
	public static int getWeekDay(int index, int firstDayOfWeek) {
		return (firstDayOfWeek - Calendar.SUNDAY + index) % 7 + Calendar.SUNDAY;
	}
}
