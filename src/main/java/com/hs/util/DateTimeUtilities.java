package com.hs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates on the wire and for people. The wire uses "yyyyMMdd" for dates, "yyyyMMdd_HHmmss" for
 * date-times and "HHmm" for times of day, all in the JVM's local time zone. Day arithmetic uses
 * the calendar CalendarFactory hands out, so its midnights are the keys DBModel builds.
 */
public class DateTimeUtilities
{
	/**
	 * Formats use Locale.ROOT, so wire digits and fields do not follow the user's locale.
	 */
	private static final String WIREDATE = "yyyyMMdd";
	private static final String WIREDATETIME = "yyyyMMdd_HHmmss";

	// The formats the server last sent; these defaults hold until it sends any.
	private static String HUMANDATE = "MMM dd, yyyy";
	private static String HUMANTIME = "HH:mm";

	public static String formatDate(long time)
	{
		// A new SimpleDateFormat each call, since one instance must not be shared between threads.
		return new SimpleDateFormat(WIREDATE, Locale.ROOT).format(new Date(time));
	}

	public static String formatDateTime(long time)
	{
		return new SimpleDateFormat(WIREDATETIME, Locale.ROOT).format(new Date(time));
	}

	/**
	 * Strict: anything but eight digits, '_', six digits naming a real moment throws, so "_" and
	 * "___NULL___" fail.
	 */
	public static Date parseDateTime(String text) throws ParseException
	{
		// The regex enforces the exact shape, since parse ignores trailing text. Non-lenient
		// parsing then rejects impossible fields such as month 13 in "20261301_000000".
		if (text == null || !text.matches("\\d{8}_\\d{6}"))
			throw new ParseException("Not a date-time (" + WIREDATETIME + "): " + text, 0);
		SimpleDateFormat format = new SimpleDateFormat(WIREDATETIME, Locale.ROOT);
		format.setLenient(false);
		return format.parse(text);
	}

	/**
	 * Local midnight of the day the time falls on.
	 */
	public static long extractDate(long time)
	{
		// The time zone is the JVM default; the locale only chooses the calendar's conventions.
		Calendar calendar = CalendarFactory.getGregorianCalendarInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Calendar days, so a day across a daylight saving change keeps its time of day.
	 */
	public static long addDays(long time, int days)
	{
		Calendar calendar = CalendarFactory.getGregorianCalendarInstance();
		calendar.setTimeInMillis(time);
		// add carries into the month and year, so Dec 31 plus 1 gives Jan 1 of the next year.
		// Negative days go back.
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return calendar.getTimeInMillis();
	}

	/**
	 * Whole minutes in a span of milliseconds.
	 */
	public static int minutes(long millis)
	{
		// Truncates toward zero: 89999 ms gives 1, and -30000 gives 0.
		return (int) (millis / 60000L);
	}

	/**
	 * Minutes of the day for "HHmm" ("0730" gives 450, "2400" 1440); -1 for anything else.
	 */
	public static int parsePeriod(String text)
	{
		if (text == null || !text.matches("\\d{4}"))
			return -1;
		int hours = Integer.parseInt(text.substring(0, 2));
		int minutes = Integer.parseInt(text.substring(2));
		// Twenty-four hours is allowed only as "2400"; "2401" (1441) and "2500" give -1.
		if (minutes > 59 || hours * 60 + minutes > 1440)
			return -1;
		return hours * 60 + minutes;
	}

	public static int getDay(long time)
	{
		return get(time, Calendar.DAY_OF_MONTH);
	}

	/**
	 * 0-based, like Calendar.MONTH.
	 */
	public static int getMonth(long time)
	{
		return get(time, Calendar.MONTH);
	}

	public static int getYear(long time)
	{
		return get(time, Calendar.YEAR);
	}

	private static int get(long time, int field)
	{
		Calendar calendar = CalendarFactory.getGregorianCalendarInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(field);
	}

	public static String formatHumanReadableDateTime(long time)
	{
		// No locale is given, so month names follow the JVM default rather than CalendarFactory's
		// locale.
		Date date = new Date(time);
		return new SimpleDateFormat(HUMANDATE).format(date) + " "
		    + new SimpleDateFormat(HUMANTIME).format(date);
	}

	/**
	 * The server writes the month as 'm' ("mmm dd, yyyy"); it becomes SimpleDateFormat's 'M'.
	 */
	public static void setERadHumanDateFormat(String format)
	{
		// Every 'm' is swapped, so this pattern cannot carry minutes. A null format throws
		// NullPointerException.
		HUMANDATE = format.replace('m', 'M');
	}

	/**
	 * A SimpleDateFormat pattern as it comes, such as "HH:mm".
	 */
	public static void setERadHumanTimeFormat(String format)
	{
		// A bad pattern surfaces only at the next formatHumanReadableDateTime, as
		// IllegalArgumentException.
		HUMANTIME = format;
	}
}
