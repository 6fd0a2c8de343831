package com.hs.erad.client;

import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.swingx.grid.GridModel;
import com.hs.util.CalendarFactory;
import com.hs.util.DateTimeUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The scheduler grid: one column per date and modality, one row per time step of the day.
 * Codes as DBModel persists them: mode 1/2/3 = 1 day, the Monday-Friday week, the Monday-Sunday
 * week; order 1 = columns grouped by date, 2 = grouped by modality; scale 1/2/3/4 = rows of
 * 60/30/20/15 minutes.
 */
public class ScheduleGridModel implements GridModel {
	/**
	 * Indexed by scale code - 1; a code outside 1 to 4 throws.
	 */
	private static final int[] MINUTES_PER_ROW = {60, 30, 20, 15};
	/**
	 * Indexed by mode code - 1; a code outside 1 to 3 throws.
	 */
	private static final int[] DAYS_PER_MODE = {1, 5, 7};

	private Locale m_locale;
	private List<ModalityInterface> m_modalities;
	private int m_order;
	private int m_fromHour;
	private int m_toHour;
	private int m_scale;
	private long m_firstDate;
	private int m_days;
	private Set<ModalityInterface> m_suitable = new HashSet<ModalityInterface>();
	private long m_suitableFrom;
	private List<ChangeListener> m_listeners = new ArrayList<ChangeListener>();
	private Filter m_filter = new Filter();

	/**
	 * Keeps the pending orders whose modality is one of the grid's, and those without a modality.
	 */
	public class Filter {
		public boolean isMatch(Order order) {
			// Reads m_modalities at each call, so it follows setModalitiesList; contains compares
			// by equals.
			return order.getModality() == null || m_modalities.contains(order.getModality());
		}
	}

	public ScheduleGridModel(Locale locale, List<ModalityInterface> modalities, int mode, int order,
			int fromHour, int toHour, int scale) {
		m_locale = locale;
		// Copied, so later changes to the caller's list do not shift the columns.
		m_modalities = new ArrayList<ModalityInterface>(modalities);
		m_order = order;
		m_fromHour = fromHour;
		m_toHour = toHour;
		m_scale = scale;
		// Today by default; setMode then moves a week mode back to its Monday.
		m_firstDate = DateTimeUtilities.extractDate(System.currentTimeMillis());
		// No listener is registered yet, so this only sets the days and the Monday.
		setMode(mode);
	}

	public void addChangeListener(ChangeListener listener) {
		m_listeners.add(listener);
	}

	private void fireChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : m_listeners) {
			listener.stateChanged(event);
		}
	}

	/**
	 * The period the calendar selected: its first day and the number of days.
	 */
	public void setPeriod(long firstDay, int days) {
		// Unlike setMode, this does not move the first day to a Monday.
		m_firstDate = DateTimeUtilities.extractDate(firstDay);
		m_days = days;
		fireChanged();
	}

	/**
	 * The mode's number of days; the weeks start on the Monday of the current first day.
	 */
	public void setMode(int mode) {
		m_days = DAYS_PER_MODE[mode - 1];
		if (mode != 1) {
			// Goes back weekDay days: a Wednesday (2) becomes the Monday two days before. Mode 1
			// keeps the day as it is.
			m_firstDate = DateTimeUtilities.addDays(m_firstDate, -weekDay(m_firstDate));
		}
		fireChanged();
	}

	public void setOrder(int order) {
		m_order = order;
		fireChanged();
	}

	public void setScale(int scale) {
		m_scale = scale;
		fireChanged();
	}

	public void setModalitiesList(Collection<ModalityInterface> modalities) {
		List<ModalityInterface> list = new ArrayList<ModalityInterface>(modalities);
		// Sorted by the server's position, so the column order does not depend on the collection's
		// order.
		Collections.sort(list, DBModel.MODALITYCOMPARATOR);
		m_modalities = list;
		fireChanged();
	}

	/**
	 * Marks the columns, from today on, of the modalities that can do the followed order's
	 * procedure (and of the order's own modality). Nulls clear the marks.
	 */
	public void setSuitableModalities(ModalityInterface modality, ModalityInterface[] modalities, long today) {
		m_suitable.clear();
		if (modalities != null) {
			m_suitable.addAll(Arrays.asList(modalities));
		}
		if (modality != null) {
			m_suitable.add(modality);
		}
		// Only columns dated from this day on get the mark.
		m_suitableFrom = DateTimeUtilities.extractDate(today);
		fireChanged();
	}

	public Filter getFilter() {
		return m_filter;
	}

	public List<ModalityInterface> getModalities() {
		return Collections.unmodifiableList(m_modalities);
	}

	public Locale getLocale() {
		return m_locale;
	}

	public long getFirstDate() {
		return m_firstDate;
	}

	public int getDatesCount() {
		return m_days;
	}

	public int getOrder() {
		return m_order;
	}

	public int getFromHour() {
		return m_fromHour;
	}

	public int getMinutesPerRow() {
		return MINUTES_PER_ROW[m_scale - 1];
	}

	public int getColumnCount() {
		return m_days * m_modalities.size();
	}

	public int getRowCount() {
		// For example, 8 to 18 at 20 minutes a row gives 30 rows. A partial last row is dropped.
		return (m_toHour - m_fromHour) * 60 / getMinutesPerRow();
	}

	private int dateIndex(int column) {
		// With 3 modalities grouped by date, column 7 is date 2 and modality 1. With 5 days
		// grouped by modality, column 7 is date 2 and modality 1.
		return m_order == 1 ? column / m_modalities.size() : column % m_days;
	}

	private int modalityIndex(int column) {
		return m_order == 1 ? column % m_modalities.size() : column / m_days;
	}

	public long getDateAt(int column) {
		return DateTimeUtilities.addDays(m_firstDate, dateIndex(column));
	}

	public ModalityInterface getModalityAt(int column) {
		return m_modalities.get(modalityIndex(column));
	}

	/**
	 * The column of the time's date and the modality, or -1 when the grid does not show them.
	 */
	public int getColumnFor(long time, ModalityInterface modality) {
		int modalityIndex = m_modalities.indexOf(modality);
		long date = DateTimeUtilities.extractDate(time);
		// A modality not in the grid skips the loop and gives -1. Dates match only as exact day
		// starts from extractDate and addDays.
		for (int day = 0; day < m_days && modalityIndex >= 0; day++) {
			if (DateTimeUtilities.addDays(m_firstDate, day) == date) {
				// The inverse of dateIndex and modalityIndex.
				return m_order == 1 ? day * m_modalities.size() + modalityIndex : modalityIndex * m_days + day;
			}
		}
		return -1;
	}

	/**
	 * The minute of the day the row starts at.
	 */
	public int getMinutesAt(int row) {
		return m_fromHour * 60 + row * getMinutesPerRow();
	}

	/**
	 * Whether the column's modality works on its date during the whole row.
	 */
	public boolean isOpen(int row, int column) {
		ModalityInterface modality = getModalityAt(column);
		int minutes = getMinutesAt(row);
		// The whole row must fit the hours. A 20-minute row at 17:40 (1060) is open when work ends
		// at 18:00 (1080).
		return modality.isWorkingDay(weekDay(getDateAt(column)))
			&& minutes >= modality.getOperatingFrom()
			&& minutes + getMinutesPerRow() <= modality.getOperatingTo();
	}

	public boolean isSuitable(int column) {
		return m_suitable.contains(getModalityAt(column)) && getDateAt(column) >= m_suitableFrom;
	}

	/**
	 * The day of the week, 0 = Monday.
	 */
	static int weekDay(long date) {
		Calendar calendar = CalendarFactory.getGregorianCalendarInstance();
		calendar.setTimeInMillis(date);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; adding 5 mod 7 makes Monday (2) 0 and
		// Sunday (1) 6.
		return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}
}
