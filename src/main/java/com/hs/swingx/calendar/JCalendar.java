package com.hs.swingx.calendar;

import com.hs.util.CalendarFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A month view for picking the period the scheduler shows. Weeks run Monday to Sunday. A click on
 * a day chooses that day; the selection is the range the selection mode makes of it: 1 the day,
 * 2 the Monday-Friday work week of the day's week, 3 the Monday-Sunday week. Every change of the
 * selection tells the DateSelectionListeners its first day (local midnight, from CalendarFactory's
 * calendar) and its number of days. The previous/next buttons only change the month shown.
 */
public class JCalendar extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static final Color HEADER_COLOR = new Color(0x78, 0x96, 0xdc);
    private static final Color SELECTION_COLOR = new Color(144, 172, 248);

    /**
     * Any value other than 2 or 3 acts as 1.
     */
    private int m_selectionMode = 1;

    /** The chosen day, month 0-based; the selection is the range around it. */
    private int m_year;
    private int m_month;
    private int m_day;

    /** The month shown. */
    private int m_viewYear;
    private int m_viewMonth;

    private JLabel m_monthLabel = new JLabel("", SwingConstants.CENTER);
    private JLabel[] m_weekdayLabels = new JLabel[7];
    /**
     * Six weeks of seven. A 31-day month starting on a Sunday begins at offset 6 and needs 37
     * cells, so every month fits.
     */
    private DayLabel[] m_dayLabels = new DayLabel[42];

    public JCalendar()
    {
        super(new BorderLayout(0, 2));
        GregorianCalendar today = CalendarFactory.getGregorianCalendarInstance();
        m_year = today.get(Calendar.YEAR);
        m_month = today.get(Calendar.MONTH);
        m_day = today.get(Calendar.DAY_OF_MONTH);
        m_viewYear = m_year;
        m_viewMonth = m_month;

        JPanel header = new JPanel(new BorderLayout());
        header.setBackground(HEADER_COLOR);
        header.add(makeMonthButton("<", -1), BorderLayout.WEST);
        header.add(m_monthLabel, BorderLayout.CENTER);
        header.add(makeMonthButton(">", 1), BorderLayout.EAST);
        m_monthLabel.setForeground(Color.WHITE);
        m_monthLabel.setFont(new Font("Arial", Font.BOLD, 11));
        add(header, BorderLayout.NORTH);

        // One row of weekday names above six rows of days.
        JPanel days = new JPanel(new GridLayout(7, 7, 1, 1));
        days.setBackground(Color.WHITE);
        for (int i = 0; i < 7; i++)
        {
            m_weekdayLabels[i] = new JLabel("", SwingConstants.CENTER);
            m_weekdayLabels[i].setFont(new Font("Arial", Font.BOLD, 10));
            days.add(m_weekdayLabels[i]);
        }
        for (int i = 0; i < m_dayLabels.length; i++)
        {
            m_dayLabels[i] = new DayLabel();
            days.add(m_dayLabels[i]);
        }
        add(days, BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // Listeners are not told of the initial date; they are added later and must call select to
        // get it.
        refresh();
    }

    public void addDateSelectionListener(DateSelectionListener listener)
    {
        // Uses JComponent's listenerList, which keeps the two listener types apart by class.
        listenerList.add(DateSelectionListener.class, listener);
    }

    public void addLocaleStateListener(LocaleStateListener listener)
    {
        listenerList.add(LocaleStateListener.class, listener);
    }

    /**
     * Chooses the day (month 0-based) as a click on it would: shows its month, highlights the
     * range of the current mode and tells the listeners.
     */
    public void setSelectedDate(int year, int month, int day)
    {
        // The fields are read back from the calendar, so the stored date is the one the calendar
        // resolved from the arguments.
        GregorianCalendar c = midnight(year, month, day);
        m_year = c.get(Calendar.YEAR);
        m_month = c.get(Calendar.MONTH);
        m_day = c.get(Calendar.DAY_OF_MONTH);
        m_viewYear = m_year;
        m_viewMonth = m_month;
        refresh();
        // Listeners are told on every call, even when the same day is chosen again.
        select();
    }

    /**
     * 1 day, 2 work week, 3 week. The chosen day stays, so going back to 1 selects the day that
     * was clicked, not the Monday.
     */
    public void setSelectionMode(int mode)
    {
        // The mode is not checked; an unknown value selects one day.
        m_selectionMode = mode;
        refresh();
        select();
    }

    /**
     * Tells the DateSelectionListeners the current selection.
     */
    public void select()
    {
        long firstDay = firstSelectedDay().getTimeInMillis();
        int days = selectedDays();
        for (DateSelectionListener listener : listenerList.getListeners(DateSelectionListener.class))
        {
            listener.dateSelected(firstDay, days);
        }
    }

    /**
     * Renames months and weekdays and tells the LocaleStateListeners.
     */
    public void setLocale(Locale locale)
    {
        // The super call comes first because refresh reads getLocale.
        super.setLocale(locale);
        refresh();
        for (LocaleStateListener listener : listenerList.getListeners(LocaleStateListener.class))
        {
            listener.localeChanged(locale);
        }
    }

    private int selectedDays()
    {
        if (m_selectionMode == 2)
        {
            return 5;
        }
        if (m_selectionMode == 3)
        {
            return 7;
        }
        return 1;
    }

    private GregorianCalendar firstSelectedDay()
    {
        GregorianCalendar c = midnight(m_year, m_month, m_day);
        if (selectedDays() > 1)
        {
            // For example, a Wednesday goes 2 days back to Monday. Mode 1 keeps the chosen day.
            c.add(Calendar.DAY_OF_MONTH, -daysFromMonday(c));
        }
        return c;
    }

    private static int daysFromMonday(Calendar c)
    {
        // Calendar numbers Sunday 1 to Saturday 7; adding 5 mod 7 gives Monday 0 to Sunday 6.
        // Sunday (1) gives 6, so in mode 2 a chosen Sunday selects the Monday to Friday before it.
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static GregorianCalendar midnight(int year, int month, int day)
    {
        GregorianCalendar c = CalendarFactory.getGregorianCalendarInstance();
        // Clearing sets hour, minute, second and millisecond to zero; otherwise they would keep
        // the current time. The day comparisons in refresh rely on every calendar being at
        // midnight.
        c.clear();
        c.set(year, month, day);
        return c;
    }

    private JButton makeMonthButton(String text, final int step)
    {
        JButton button = new JButton(text);
        button.setMargin(new Insets(0, 4, 0, 4));
        button.setFocusable(false);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only the view moves; the chosen day and the listeners are left alone.
                GregorianCalendar c = midnight(m_viewYear, m_viewMonth, 1);
                c.add(Calendar.MONTH, step);
                m_viewYear = c.get(Calendar.YEAR);
                m_viewMonth = c.get(Calendar.MONTH);
                refresh();
            }
        });
        return button;
    }

    /**
     * Redraws the month shown: names in the current locale, six weeks from the Monday on or
     * before the 1st, days of other months in grey, the selection highlighted.
     */
    private void refresh()
    {
        Locale locale = getLocale();
        GregorianCalendar c = midnight(m_viewYear, m_viewMonth, 1);
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", locale);
        m_monthLabel.setText(format.format(c.getTime()));

        // The array is indexed by Calendar's 1 to 7; index 0 is unused.
        String[] weekdays = DateFormatSymbols.getInstance(locale).getShortWeekdays();
        for (int i = 0; i < 7; i++)
        {
            // Calendar numbers Sunday 1 .. Saturday 7; the view starts on Monday.
            m_weekdayLabels[i].setText(weekdays[(i + 1) % 7 + 1]);
        }

        GregorianCalendar first = firstSelectedDay();
        long from = first.getTimeInMillis();
        // to is exclusive: the midnight after the last selected day. Adding calendar days rather
        // than 24-hour steps keeps it at midnight across a daylight-saving change.
        first.add(Calendar.DAY_OF_MONTH, selectedDays());
        long to = first.getTimeInMillis();

        // Back to the Monday on or before the 1st. A month starting on a Thursday shows the
        // previous Monday to Wednesday in grey.
        c.add(Calendar.DAY_OF_MONTH, -daysFromMonday(c));
        for (DayLabel label : m_dayLabels)
        {
            // Comparing milliseconds works because every calendar here is at local midnight.
            label.showDay(c, c.get(Calendar.MONTH) == m_viewMonth,
                c.getTimeInMillis() >= from && c.getTimeInMillis() < to);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        repaint();
    }

    /**
     * One day cell; a press chooses its day.
     */
    private class DayLabel extends JLabel
    {
        private static final long serialVersionUID = 1L;

        private int m_labelYear;
        private int m_labelMonth;
        private int m_labelDay;

        DayLabel()
        {
            super("", SwingConstants.CENTER);
            setOpaque(true);
            setFont(new Font("Arial", Font.PLAIN, 11));
            setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
            addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // The cell's own date, possibly in another month: pressing a grey day switches
                    // the view to that month.
                    setSelectedDate(m_labelYear, m_labelMonth, m_labelDay);
                }
            });
        }

        /**
         * c is only read, not kept; the caller moves it on to the next day.
         */
        void showDay(Calendar c, boolean inMonth, boolean selected)
        {
            m_labelYear = c.get(Calendar.YEAR);
            m_labelMonth = c.get(Calendar.MONTH);
            m_labelDay = c.get(Calendar.DAY_OF_MONTH);
            setText(String.valueOf(m_labelDay));
            setForeground(inMonth ? Color.BLACK : Color.GRAY);
            setBackground(selected ? SELECTION_COLOR : Color.WHITE);
        }
    }
}
