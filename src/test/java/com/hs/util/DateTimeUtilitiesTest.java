/*
 * Checks DateTimeUtilities on fixed calendar times: the wire date-time round trip, strict
 * rejection of bad stamps, day arithmetic, HHmm periods and the human-readable format.
 */
package com.hs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateTimeUtilitiesTest
{
	/**
	 * Wire date-times go out and come back to the same moment; anything else fails, as OrderBuilder
	 * and the server time rely on.
	 */
	@Test
	public void wireDateTimesRoundTripStrictly() throws ParseException
	{
		// GregorianCalendar months count from zero, so 11 is December.
		long time = new GregorianCalendar(2026, 11, 31, 23, 45, 10).getTimeInMillis();
		assertEquals("20261231_234510", DateTimeUtilities.formatDateTime(time));
		assertEquals("20261231", DateTimeUtilities.formatDate(time));
		assertEquals(time, DateTimeUtilities.parseDateTime("20261231_234510").getTime());
		assertEquals(11, DateTimeUtilities.getMonth(time));
		// One day after December 31 must roll over to midnight of January 1 of the next year.
		assertEquals(new GregorianCalendar(2027, 0, 1).getTimeInMillis(),
		    DateTimeUtilities.addDays(DateTimeUtilities.extractDate(time), 1));
		// Each must throw: a date without time, missing seconds, and month 13.
		for (String bad : new String[] { "_", "___NULL___", "20261231", "20261231_2345", "20261331_000000" })
		{
			try
			{
				DateTimeUtilities.parseDateTime(bad);
				fail(bad);
			}
			catch (ParseException expected)
			{
			}
		}
	}

	@Test
	public void periodsAndHumanFormats()
	{
		// HHmm becomes minutes: 7*60+30 = 450, and 2400 is accepted as 1440.
		assertEquals(450, DateTimeUtilities.parsePeriod("0730"));
		assertEquals(1440, DateTimeUtilities.parsePeriod("2400"));
		// Past 2400, minutes over 59 and fewer than four digits give -1 instead of throwing.
		for (String bad : new String[] { "___NULL___", "", "2401", "0760", "730" })
			assertEquals(bad, -1, DateTimeUtilities.parsePeriod(bad));
		long time = new GregorianCalendar(2026, 2, 5, 7, 30).getTimeInMillis();
		DateTimeUtilities.setERadHumanDateFormat("dd.mm.yyyy");
		DateTimeUtilities.setERadHumanTimeFormat("HH:mm");
		assertEquals("05.03.2026 07:30", DateTimeUtilities.formatHumanReadableDateTime(time));
	}
}
