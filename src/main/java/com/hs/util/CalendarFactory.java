package com.hs.util;

import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Hands out calendars in the locale the client was last set to.
 */
public class CalendarFactory
{
	/**
	 * Read on every call, so a change affects only calendars made after it.
	 */
	private static Locale LOCALE = Locale.getDefault();

	public static GregorianCalendar getGregorianCalendarInstance()
	{
		return new GregorianCalendar( LOCALE );
	}

	public static void changeLocale( Locale locale )
	{
		LOCALE = locale;
	}
}
