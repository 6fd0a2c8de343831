package com.hs.swingx.calendar;

import java.util.EventListener;

/**
 * Told of the range a JCalendar selects: its first day (local midnight) and its length.
 */
public interface DateSelectionListener extends EventListener
{
    /**
     * firstDay is in milliseconds since the epoch; days is 1, 5 or 7.
     */
    public void dateSelected(long firstDay, int days);
}
