/*
 * All conversions go through two private helpers: format builds a fresh, strict SimpleDateFormat
 * in the default locale and time zone, and parse turns text into epoch milliseconds or 0.
 */
package cn.com.lanrator.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text and millisecond conversions. Text that does not parse gives 0 (callers read 0 as "no
 * time") or a null Date; a null Date formats as "".
 */
public class DateUtils {
	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_TIME_NOT_S = "yyyy-MM-dd HH:mm";

	private static SimpleDateFormat format(String pattern) {
		// SimpleDateFormat keeps mutable state, so a new instance per call lets these methods run
		// on any thread.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		// Strict mode rejects out-of-range fields such as month 13 instead of rolling them into
		// the next year.
		sdf.setLenient(false);
		return sdf;
	}

	private static long parse(String str, String pattern) {
		if (str == null) {
			return 0;
		}
		try {
			// Leading and trailing spaces are trimmed; parse needs only a match at the start, so
			// text after the pattern is ignored, e.g. a full date-time given to the date-only
			// pattern yields midnight of that day.
			return format(pattern).parse(str.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	public static long dateTimeString2Long(String str) {
		return parse(str, DATE_TIME);
	}

	public static long dateTimeString2Long(String str, String pattern) {
		return parse(str, pattern);
	}

	/**
	 * "yyyy-MM-dd HH:mm"; the hour may have one digit ("2024-05-01 9:05")
	 */
	public static long dateTimeNotSString2Long(String str) {
		return parse(str, DATE_TIME_NOT_S);
	}

	/**
	 * "yyyy-MM-dd"
	 */
	public static long dateString2Long(String str) {
		return parse(str, DATE);
	}

	/**
	 * 按pattern截断：先格式化再解析
	 */
	public static long dateTime2Long(Date date, String pattern) {
		// The round trip drops fields finer than the pattern, e.g. pattern "yyyy-MM-dd" truncates
		// to midnight.
		return parse(dateTime2String(date, pattern), pattern);
	}

	public static String dateTime2String(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return format(pattern).format(date);
	}

	/**
	 * "yyyy-MM-dd"
	 */
	public static String long2DateString(long time) {
		return format(DATE).format(new Date(time));
	}

	/**
	 * 时间部分 "HH:mm"
	 */
	public static String long2DateTimeString(long time) {
		return format("HH:mm").format(new Date(time));
	}

	public static String long2TimeString(long time, String pattern) {
		return format(pattern).format(new Date(time));
	}

	/**
	 * time前后移动days天
	 */
	public static long getEndValidDate4Day(long time, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Calendar.add carries across month and year ends; negative days move backwards.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}

	/**
	 * time前后移动hours小时
	 */
	public static long getMoveHourDate(long time, int hours) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.add(Calendar.HOUR_OF_DAY, hours);
		return calendar.getTimeInMillis();
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"，也接受"yyyy-MM-dd HH:mm"；不能解析时为null
	 */
	public static Date stringTime2Date(String str) {
		long time = dateTimeString2Long(str);
		// Text without seconds fails the first pattern and gives 0, so the minutes-only pattern is
		// tried.
		if (time == 0) {
			time = dateTimeNotSString2Long(str);
		}
		return time == 0 ? null : new Date(time);
	}
}
