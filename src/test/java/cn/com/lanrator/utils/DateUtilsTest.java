/*
 * Checks DateUtils round trips between millisecond times and text, and what it returns for text it
 * cannot parse. The at helper builds the expected instants in the default time zone.
 */
package cn.com.lanrator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

/** The date and time forms the create forms write and read back. */
public class DateUtilsTest {

	@Test
	public void timeFieldFormIsHourAndMinuteAndReadsBackWithOneOrTwoDigitHours() {
		// 9:05 on 1 May 2024 with zero seconds, so the minute-level text reads back to exactly
		// this instant.
		long t = at(2024, Calendar.MAY, 1, 9, 5, 0);
		assertEquals("09:05", DateUtils.long2DateTimeString(t));
		assertEquals("2024-05-01", DateUtils.long2DateString(t));
		// A one-digit hour parses, and the formatted 09:05 form parses to the same instant.
		assertEquals(t, DateUtils.dateTimeNotSString2Long("2024-05-01 9:05"));
		assertEquals(t, DateUtils.dateTimeNotSString2Long("2024-05-01 " + DateUtils.long2DateTimeString(t)));
		assertEquals(at(2024, Calendar.MAY, 1, 0, 0, 0), DateUtils.dateString2Long("2024-05-01"));
	}

	@Test
	public void unreadableTextGivesZeroOrNull() {
		// A date without a time gives 0, and so does month 13, rather than a rolled-over date.
		assertEquals(0, DateUtils.dateTimeNotSString2Long("2024-05-01"));
		assertEquals(0, DateUtils.dateTimeNotSString2Long("2024-13-01 9:05"));
		assertEquals(0, DateUtils.dateString2Long(""));
		assertEquals(0, DateUtils.dateTimeString2Long(null));
		assertNull(DateUtils.stringTime2Date("soon"));
		// stringTime2Date accepts text with or without seconds.
		assertEquals(at(2024, Calendar.MAY, 1, 9, 5, 7), DateUtils.stringTime2Date("2024-05-01 09:05:07").getTime());
		assertEquals(at(2024, Calendar.MAY, 1, 9, 5, 0), DateUtils.stringTime2Date("2024-05-01 09:05").getTime());
	}

	private static long at(int y, int m, int d, int h, int min, int s) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the milliseconds and every other field, so at() is exact to the second.
		c.clear();
		c.set(y, m, d, h, min, s);
		return c.getTimeInMillis();
	}
}
