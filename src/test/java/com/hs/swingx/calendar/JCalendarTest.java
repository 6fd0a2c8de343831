/*
 * Checks the date ranges JCalendar reports to its DateSelectionListener. listened() returns a
 * calendar that records each firing as first-day milliseconds and a day count in m_fired, and
 * range builds the expected entry for local midnight of a date. The calls in a test fire in order,
 * so each expected list follows its calls one to one.
 */
package com.hs.swingx.calendar;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class JCalendarTest
{
    private final List<String> m_fired = new ArrayList<String>();

    private JCalendar listened()
    {
        JCalendar calendar = new JCalendar();
        calendar.addDateSelectionListener(new DateSelectionListener()
        {
            public void dateSelected(long firstDay, int days)
            {
                m_fired.add(firstDay + "/" + days);
            }
        });
        return calendar;
    }

    private static String range(int year, int month, int day, int days)
    {
        // Months count from zero, so 1 is February and 11 December.
        return new GregorianCalendar(year, month, day).getTimeInMillis() + "/" + days;
    }

    /** Each mode's range around one chosen day, with weeks that cross month and year ends. */
    @Test
    public void eachModeSelectsItsRange()
    {
        JCalendar calendar = listened();
        calendar.setSelectedDate(2024, 1, 3);  // Saturday 3 Feb 2024
        // Mode 2 covers five days from Monday, so Saturday 3 February reports Monday 29 January.
        calendar.setSelectionMode(2);
        // Mode 3 covers seven days from the same Monday.
        calendar.setSelectionMode(3);
        calendar.setSelectedDate(2025, 0, 1);  // Wednesday 1 Jan 2025
        // Weeks run Monday to Sunday: Sunday 31 March belongs to the week from 25 March.
        calendar.setSelectedDate(2024, 2, 31); // Sunday 31 Mar 2024
        // Back to mode 1, a single day, the selected date alone is reported.
        calendar.setSelectionMode(1);
        assertEquals(List.of(
            range(2024, 1, 3, 1),
            range(2024, 0, 29, 5),
            range(2024, 0, 29, 7),
            range(2024, 11, 30, 7),
            range(2024, 2, 25, 7),
            range(2024, 2, 31, 1)), m_fired);
    }

    /** select() tells the current selection: today by default, then the day that was set. */
    @Test
    public void selectTellsTheCurrentSelection()
    {
        GregorianCalendar now = new GregorianCalendar();
        JCalendar calendar = listened();
        // select() fires even when nothing has changed.
        calendar.select();
        calendar.setSelectedDate(2023, 9, 31);
        calendar.select();
        assertEquals(List.of(
            range(now.get(GregorianCalendar.YEAR), now.get(GregorianCalendar.MONTH), now.get(GregorianCalendar.DAY_OF_MONTH), 1),
            range(2023, 9, 31, 1),
            range(2023, 9, 31, 1)), m_fired);
    }
}
