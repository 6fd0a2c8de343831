package com.hs.swingx.calendar;

import java.util.EventListener;
import java.util.Locale;

/**
 * Told when a JCalendar's locale changes.
 */
public interface LocaleStateListener extends EventListener
{
    /**
     * Receives the locale the calendar has just switched to.
     */
    public void localeChanged(Locale locale);
}
