package com.hs.erad.client;

import com.hs.erad.model.Exam;
import com.hs.erad.model.Facility;
import com.hs.erad.model.FacilityComparator;
import com.hs.erad.model.ModalityComparator;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.ModelObject;
import com.hs.erad.model.Order;
import com.hs.erad.model.OrderStartTimeComparator;
import com.hs.erad.model.Procedure;
import com.hs.util.CalendarFactory;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This is the client-side local storage singleton for keeping the service's data.
 * This singleton is mostly used by display panels and dialogs.
 */
public class DBModel {
	/**
	 * The one and only instance of this class.
	 */
	private static DBModel			INSTANCE;
	/**
	 * The grid mode.
	 */
	private static int				CALENDARMODE;
	/**
	 * The grid scale used.
	 */
	private static int				CALENDARSCALE;
	/**
	 * The grid order used.
	 */
	private static int				CALENDARORDER;
	/**
	 * The day picked in the calendar.
	 */
	private static int				CALENDARDAY;
	/**
	 * The selected month.
	 */
	private static int				CALENDARMONTH;
	/**
	 * The selected year.
	 */
	private static int				CALENDARYEAR;
	/**
	 * True if the calendar shows its context.
	 */
	private static boolean			CALENDARINFO;
	/**
	 * The point where the window was moved.
	 */
	private static Point			CALENDARPOINT;
	/**
	 * Selected tab index for the calendar information panel.
	 */
	private static int				CALENDARINFOTABINDEX;
	/**
	 * Selected tab index for the calendar patient list panel.
	 */
	private static int				CALENDARLISTTABINDEX;
	/**
	 * The current application context. Context defines the actions set and some
	 * other global features.
	 */
	private static String			CONTEXT;
	/**
	 * The calendar which in some moment will be used for managing dates.
	 */
	private static GregorianCalendar CALENDAR = CalendarFactory
			.getGregorianCalendarInstance();
	/**
	 * Second calendar, used only by getOrdersFor to step day by day. It is shared and mutated in
	 * place, so it is only touched inside synchronized(this) there.
	 */
	private static GregorianCalendar CALENDAR2 = CalendarFactory
			.getGregorianCalendarInstance();
	/**
	 * Store the URL where services are located.
	 */
	private static String			SERVERBASE;
	/**
	 * Stores the server time.
	 */
	private static long				SERVERTIME;
	/**
	 * Stores whether the model has been initialized.
	 */
	private static boolean			INITIALIZED	= false;
	/**
	 * Stores the list of modalities which schedules are requested from the
	 * server.
	 */
	private static List<ModelObject>		SELECTEDMODALITIES;
	private static Map<String, String> ORDERSWARNINGS = new HashMap<String, String>();
	/**
	 * Stores the order "follow signal".
	 */
	private static boolean			FOLLOWORDER;
	/**
	 * Stores the currently selected order.
	 */
	private static Order			SELECTEDORDER;
	private static String			TIMEFORMAT	= "";
	// default is mmm dd, yyyy
	private static String			DATEFORMAT	= "mmm dd, yyyy";
	private static String			NAMELISTFORMAT = "$0,$1$2$4.";
	private static String			NAMECOMMONFORMAT = "$3.$1$2.$0$4.";

	/*
	 * The reasons used for blocking time slots.
	 */
	private static List<String>		REASONS		= Collections
			.synchronizedList(new ArrayList<String>());
	/*
	 * The lists of orders used for presentation in different ways.
	 */
	private static List<String>		LISTS		= Collections
			.synchronizedList(new ArrayList<String>());
	/**
	 * The name of the selected list.
	 */
	private static String			SELECTEDLIST;
	/**
	 * Starts as accessed at class load, so the first check counts as a user action.
	 */
	private static long				LASTACCESS	= System.currentTimeMillis();;
	private static boolean			ISACCESSED	= true;

	/**
	 * Marks a user action and restarts the idle time.
	 */
	public static void updateLastAccess() {
		LASTACCESS = System.currentTimeMillis();
		ISACCESSED = true;
	}

	/**
	 * Restarts the idle time but records that no user action has happened since.
	 */
	public static void resetLastAccess() {
		LASTACCESS = System.currentTimeMillis();
		ISACCESSED = false;
	}

	public static long getLastAccessedTime() {
		return LASTACCESS;
	}

	public static boolean hadUserAction() {
		return ISACCESSED;
	}

	/**
	 * The method used for getting the instance.
	 */
	public static DBModel getInstance() {
		// Lazy creation without locking. The constructor also resets all the static calendar
		// settings, so only the first call may construct.
		if (INSTANCE == null) {
			INSTANCE = new DBModel();
		}
		return INSTANCE;
	}

	public static void addSelectedModality(ModelObject modality) {
		// Duplicates are detected with equals, so each modality appears at most once.
		if (!SELECTEDMODALITIES.contains(modality)) {
			SELECTEDMODALITIES.add(modality);
		}
	}

	public static void setFollowOrder(boolean follow) {
		FOLLOWORDER = follow;
	}

	public static boolean getFollowOrder() {
		return FOLLOWORDER;
	}

	public static void cleanSelectedModalities() {
		SELECTEDMODALITIES.clear();
	}

	public static List<ModelObject> getSelectedModalities() {
		// Returns a copy, so callers cannot change the selection through it.
		return new ArrayList<ModelObject>(SELECTEDMODALITIES);
	}

	/**
	 * The method used for setting a new locale.
	 * 
	 * @param locale
	 */
	void setLocale(Locale locale) {
		CalendarFactory.changeLocale(locale);
		// Both calendars are recreated after the locale change so that date stepping follows the
		// new locale.
		CALENDAR = CalendarFactory.getGregorianCalendarInstance();
		CALENDAR2 = CalendarFactory.getGregorianCalendarInstance();
	}

		private static void addReason(String reason) {
			// Null and blank reasons are dropped. Duplicates are checked against the exact string,
			// so values differing only in surrounding spaces are both kept.
			if (reason != null && reason.trim().length()>0) {
				if (!REASONS.contains(reason)) {
					REASONS.add(reason);
				}
			}
		}

		/**
		 * Use this method for registering user-defined warnings,
		 * when user wants to use a scheduled time.
		 * @param warningID just a textual identifier for the warning, could be anything, just needs to be unique within the system.
		 * @param text the text presented to the user.
		 */
		public static void registerWarning(String warningID, String text) {
			// A later registration with the same ID replaces the earlier text. Unknown IDs yield
			// null from getRegisteredWarning.
			ORDERSWARNINGS.put(warningID, text);
		}
		/**
		 * Use this method for getting the text for a defined warning.
		 * This method is used by the UI.
		 * @param warningID the textual identifier of the warning.
		 * @return the text to be presented to the user.
		 */
		public static String getRegisteredWarning(String warningID) {
			return ORDERSWARNINGS.get(warningID);
		}

		/**
	 * The method used for adding the reasons to the list.
	 * 
	 * @param reasons
	 *            the reasons array.
	 */
	public static void addReasons(String[] reasons) {
		for (int reason = 0; reason < reasons.length; reason++) {
			addReason(reasons[reason]);
		}
	}

	/**
	 * The method used for adding the lists to the list.
	 * 
	 * @param lists
	 *            the lists array.
	 * @param selected
	 *            the selected list.
	 */
	public static void setLists(String[] lists, String selected) {
		// The old lists are replaced, not merged. Duplicates within the array keep only their
		// first occurrence, and listeners are told of the selection afterwards.
		LISTS.clear();
		for (int list = 0; list < lists.length; list++) {
			if (!LISTS.contains(lists[list])) {
				LISTS.add(lists[list]);
			}
		}
		SELECTEDLIST = selected;
		DBModel.getInstance().fireSelectedListChanged();
	}

	/**
	 * The method used for getting the name of the current selected list.
	 * 
	 * @return the name.
	 */
	public static String getSelectedList() {
		return SELECTEDLIST;
	}

	/**
	 * The method used for getting the lists.
	 */
	public static List<String> getLists() {
		// Returns the live synchronized list, not a copy; callers iterating it should lock on it.
		return LISTS;
	}

	/**
	 * The method used for getting the reasons.
	 */
	public static String[] getReasons() {
		// Returns a snapshot array; later reasons do not appear in it.
		return REASONS.toArray(new String[0]);
	}

	/**
	 * Stores the global time when the calendar started.
	 */
	private Date					m_started;
	/**
	 * Contains all modalities found in the service.
	 */
	private Map<String,ModalityInterface> m_modalityMap;
	/**
	 * Stores the facilities found in the service and their related properties.
	 */
	private Map<String,Facility> m_facilityMap;
	/**
	 * Stores the procedures found in the sevice and their related properties.
	 */
	private Map<String,Procedure> m_procedureMap;
	/**
	 * Stores the workflow defined in the service.
	 */
	private Map<String,Exam> m_examMap;
	/**
	 * Stores the scheduled orders, indexed by the order's unique code.
	 */
	private Map<String,Order>	m_ordersMap;
	/**
	 * Stores the unscheduled orders.
	 */
	private List<Order>			m_unscheduledOrders;
	/**
	 * Stores the key value for every date of the work in the clinic with orders for
	 * it.
	 */
	private Map<Date, Map<ModalityInterface, List<Order>>> m_ordersMapByDate;

	/**
	 * Comparator for sorting the orders by their start time.
	 */
	private OrderStartTimeComparator m_comparator;

	/**
	 * A comparator for the facilities.
	 */
	public static FacilityComparator FACILITYCOMPARATOR = new FacilityComparator();
	public static ModalityComparator MODALITYCOMPARATOR = new ModalityComparator();

	/*
	 * Constructor is private.
	 */
	private DBModel() {
		m_started = new Date();
		// The shared calendar is set to the moment the model was created.
		CALENDAR.setTime(m_started);
		m_modalityMap = Collections.synchronizedMap(new HashMap<String,ModalityInterface>());
		m_facilityMap = Collections.synchronizedMap(new HashMap<String,Facility>());
		m_procedureMap = Collections.synchronizedMap(new HashMap<String,Procedure>());
		m_examMap = Collections.synchronizedMap(new HashMap<String,Exam>());
		m_unscheduledOrders = Collections
				.synchronizedList(new ArrayList<Order>());
		m_ordersMap = Collections
				.synchronizedMap(new HashMap<String,Order>());
		m_ordersMapByDate = Collections
				.synchronizedMap(new HashMap<Date, Map<ModalityInterface, List<Order>>>());
		m_comparator = new OrderStartTimeComparator();
		// Defaults for the grid settings. Day -1 stands for no day picked; the month and year are
		// left at zero until set.
		CALENDARMODE = 1;
		CALENDARSCALE = 2;
		CALENDARORDER = 1;
		CALENDARDAY = -1;
		CALENDARINFO = true;
		CALENDARPOINT = new Point(0, 0);
		CALENDARINFOTABINDEX = 0;
		CALENDARLISTTABINDEX = 1;
		CONTEXT = "";
		// The selected modalities list exists only once the constructor has run.
		// addSelectedModality, cleanSelectedModalities and getSelectedModalities therefore need
		// getInstance to have been called first.
		SELECTEDMODALITIES = new ArrayList<ModelObject>();
		FOLLOWORDER = false;
	}

	/**
	 * Merges the facilities into the model, keeping the already known ones.
	 * 
	 * @param facilities
	 *            the facilities to be merged.
	 * @return true if any facility was added.
	 */
	public boolean mergeFacilities(Collection<Facility> facilities) {
		boolean changed = false;
		for (Facility facility : facilities) {
			// The first facility seen for a code wins. Later ones with the same code are ignored,
			// and listeners fire only when something was added.
			if (!m_facilityMap.containsKey(facility.getFacilityCode())) {
				m_facilityMap.put(facility.getFacilityCode(), facility);
				changed = true;
			}
		}
		if (changed) {
			modelChanged();
		}
		return changed;
	}

	/**
	 * Merges the modalities into the model, keeping the already known ones.
	 * 
	 * @param modalities
	 *            the modalities to be merged.
	 * @return true if any modality was added.
	 */
	public boolean mergeModalities(Collection<ModalityInterface> modalities) {
		boolean changed = false;
		for (ModalityInterface mi : modalities) {
			// As with facilities, the modality already known under an ID is kept.
			if (!m_modalityMap.containsKey(mi.getModalityID())) {
				m_modalityMap.put(mi.getModalityID(), mi);
				changed = true;
			}
		}
		if (changed) {
			modelChanged();
		}
		return changed;
	}

	/**
	 * Merges the procedures into the model, keeping the already known ones.
	 * 
	 * @param procedures
	 *            the procedures to be merged.
	 * @return true if any procedure was added.
	 */
	public boolean mergeProcedures(Collection<Procedure> procedures) {
		boolean changed = false;
		for (Procedure procedure : procedures) {
			// As with facilities, the procedure already known under an ID is kept.
			if (!m_procedureMap.containsKey(procedure.getProcedureID())) {
				m_procedureMap.put(procedure.getProcedureID(), procedure);
				changed = true;
			}
		}
		if (changed) {
			modelChanged();
		}
		return changed;
	}

	/**
	 * Merges the exams into the model, keeping the already known ones.
	 * 
	 * @param exams
	 *            the exams to be merged.
	 * @return true if any exam was added.
	 */
	public boolean mergeExams(Collection<Exam> exams) {
		boolean changed = false;
		for (Exam exam : exams) {
			// As with facilities, the exam already known under an ID is kept.
			if (!m_examMap.containsKey(exam.getID())) {
				m_examMap.put(exam.getID(), exam);
				changed = true;
			}
		}
		if (changed) {
			modelChanged();
		}
		return changed;
	}

	/**
	 * Gets the "initialized" flag.
	 * 
	 * @return the initialized flag.
	 */
	static boolean isInitialized() {
		return INITIALIZED;
	}

	/**
	 * Sets the initialized flag.
	 * 
	 * @param initialized
	 */
	static void setInitialized(boolean initialized) {
		INITIALIZED = initialized;
	}

	/**
	 * Adds a scheduled order separated by date.
	 * @param order the order to be added.
	 */
	private void addScheduled(Order order) {
		// An order whose ID is already known is ignored entirely, so a duplicate in one batch
		// never reaches the per-date lists twice.
		if (!m_ordersMap.containsKey(order.getID())) {
			// it anyway should be not in the other list.
			m_ordersMap.put(order.getID(), order);
			// the date comparator in the date dependent map.
			Date orderDate = new Date(
					DateTimeUtilities.extractDate(order
							.getScheduledStartTime()));
			// get the modality
			ModalityInterface modality = order.getModality();
			// now get the map of modalities and their orders.
			Map<ModalityInterface, List<Order>> list = m_ordersMapByDate.get(orderDate);
			// The date key is the start time cut down by extractDate, so all orders of one day
			// share a key. getOrdersFor must build its keys the same way or its lookups miss.
			if (list == null) {
				list = Collections
						.synchronizedMap(new HashMap<ModalityInterface, List<Order>>());
				m_ordersMapByDate.put(orderDate, list);
			}
			// now get the list of orders for the modality for the date.
			List<Order> orders = list.get(modality);
			if (orders == null) {
				orders = Collections.synchronizedList(new ArrayList<Order>());
				list.put(modality, orders);
			}
			// now finally add it to the list of orders.
			orders.add(order);
			// and do not forget to sort the list.
			Collections.sort(orders, m_comparator);
		}
	}

	/**
	 * Adds an unscheduled order.
	 * @param order the order to be added.
	 */
	private void addUnscheduled(Order order) {
		m_unscheduledOrders.add(order);
	}

	/**
	 * The method used for merging the orders. Replaces all orders held by the
	 * model.
	 * 
	 * @param orders
	 *            the orders to be merged.
	 * @return always false.
	 */
	public boolean mergeOrders(Collection<Order> orders) {
		boolean changed = false;
		synchronized (this) {
			// The three stores are cleared together and refilled under the same lock. A reader
			// holding this lock never sees old and new orders mixed.
			m_ordersMapByDate.clear();
			m_ordersMap.clear();
			m_unscheduledOrders.clear();
			for (Iterator<Order> iOrders = orders.iterator(); iOrders.hasNext();) {
				Order order = iOrders.next();
				if (isScheduled(order)) {
					addScheduled(order);
				} else {
					addUnscheduled(order);
				}
			}
			// Listeners are notified even when the collection is empty, because clearing alone
			// changes the model. The method's return value is always false regardless.
			modelChanged();
		}
		return changed;
	}

	public Collection<ModalityInterface> getModalitiesForFacility(Facility facility) {
		Collection<ModalityInterface> result = new ArrayList<ModalityInterface>();
		if (facility == null) {
			return result;
		}
		Collection<ModalityInterface> modalities = m_modalityMap.values();
		// The values view of a synchronized map must be locked by hand while iterating; the same
		// applies to the other loops over these views.
		synchronized (modalities) {
			Iterator<ModalityInterface> iModalities = modalities.iterator();
			while(iModalities.hasNext()) {
				ModalityInterface mi = iModalities.next();
				Facility f = mi.getFacility();
				// Modalities without a facility never match. A null facility argument returns an
				// empty collection.
				if (f!=null) {
					if (f.equals(facility)) {
						result.add(mi);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Gets the facilities sorted by the facility comparator.
	 * 
	 * @return the facilities array.
	 */
	public Facility[] getFacilities() {
		// A sorted snapshot; changes to the array do not affect the model.
		Facility[] facilities = m_facilityMap.values().toArray(new Facility[0]);
		Arrays.sort(facilities, DBModel.FACILITYCOMPARATOR);
		return facilities;
	}

	/**
	 * Gets the map of blockable ( session ) modalities.
	 * 
	 * @return the modalities map.
	 */
	public Map<ModalityInterface, List<Exam>> getBlockableDevices() {
		Map<ModalityInterface, List<Exam>> blockableDevices = new HashMap<ModalityInterface, List<Exam>>();
		Exam[] exams = m_examMap.values().toArray(new Exam[0]);
		for (int exam = 0; exam < exams.length; exam++) {
			Procedure proc = exams[exam].getProcedure();
			// Only exams whose procedure may be blocked and that have a modality are grouped. A
			// new list is created on the first exam per modality.
			if (proc != null && proc.mayBeBlocked()) {
				ModalityInterface modality = exams[exam].getModality();
				if (modality != null) {
					if (!blockableDevices.containsKey(modality)) {
						blockableDevices.put(modality, new ArrayList<Exam>());
					}
					List<Exam> mexams = blockableDevices.get(modality);
					mexams.add(exams[exam]);
				}
			}
		}
		return blockableDevices;
	}

	public List<Exam> getBlockableExamsList() {
		List<Exam> blockableExamsList = new ArrayList<Exam>();
		Exam[] exams = m_examMap.values().toArray(new Exam[0]);
		for (int exam = 0; exam < exams.length; exam++) {
			Procedure proc = exams[exam].getProcedure();
			// Exams without a procedure are skipped.
			if (proc!=null) {
				if (proc.mayBeBlocked()) {
					blockableExamsList.add(exams[exam]);
				}
			}
		}
		return blockableExamsList;
	}

	/**
	 * Gets the whole set of the devices currently managed.
	 * @return map of all exams grouped by their modality.
	 */
	public Map<ModalityInterface, List<Exam>> getBlockableDevicesTest() {
		// this one is for testing purposes only.
		Map<ModalityInterface, List<Exam>> blockableDevices = new HashMap<ModalityInterface, List<Exam>>();
		// Same grouping as getBlockableDevices but without the blockable filter: every exam with a
		// modality is included.
		Exam[] exams = m_examMap.values().toArray(new Exam[0]);
		for (int exam = 0; exam < exams.length; exam++) {
			ModalityInterface modality = exams[exam].getModality();
			if (modality != null) {
				if (!blockableDevices.containsKey(modality)) {
					blockableDevices.put(modality, new ArrayList<Exam>());
				}
				List<Exam> mexams = blockableDevices.get(modality);
				mexams.add(exams[exam]);
			}
		}
		return blockableDevices;
	}

	public Exam[] getExams() {
		return m_examMap.values().toArray(new Exam[0]);
	}

	/**
	 * Gets the array of procedures found in this calendar.
	 * @return
	 */
	public Object[] getProcedures() {
		return m_procedureMap.values().toArray();
	}

	/**
	 * Finds whether the order is scheduled or not.
	 * @param order
	 * @return
	 */
	private boolean isScheduled(Order order) {
		return order.getStatus().isScheduled();
	}

	/**
	 * Gets the unscheduled orders.
	 * 
	 * @return a collection containing all unscheduled orders found in the
	 *         calendar.
	 */
	public Collection<Order> getUnscheduledOrders() {
		synchronized (this) {
			// The returned view is read-only but live: a later mergeOrders clears and refills what
			// callers see. The lock only covers creating the view.
			return Collections.unmodifiableCollection(m_unscheduledOrders);
		}
	}

	/**
	 * Gets the array with names of procedures found.
	 * 
	 * @param first
	 *            the "fisrt name" for the list.
	 * @return the names array.
	 */
	public Object[] getProcedureNames(String first) {
		Collection<Procedure> procedures = m_procedureMap.values();
		Object[] result;
		synchronized (procedures) {
			// One slot more than there are procedures, because index 0 holds the caller's first
			// entry. For 3 procedures the array has length 4: first, then the 3 names.
			result = new Object[procedures.size() + 1];
			result[0] = new String(first);
			int index = 1;
			for (Iterator<Procedure> procedure = procedures.iterator(); procedure
					.hasNext();) {
				result[index++] = new String(procedure.next().toString());
			}
		}
		return result;
	}

	/**
	 * Collects orders for a given interval of dates.
	 * @param since
	 * @param days
	 * @param modalities
	 * @return
	 */
	public Collection<Order> getOrdersFor(long since, int days, Collection<ModalityInterface> modalities) {
		Collection<Order> retValue;
		synchronized (this) {
			// A key built from extractDate matches the keys written by addScheduled. Stepping by
			// DAY_OF_YEAR rolls over month and year ends. For example, since = Dec 31 with days =
			// 2 visits Dec 31 and Jan 1. With days <= 0 the result is empty.
			long date = DateTimeUtilities.extractDate(since);
			Date key = new Date(date);
			retValue = new ArrayList<Order>();
			CALENDAR2.setTime(key);
			for (int day = 0; day < days; day++) {
				Date calendarTime = CALENDAR2.getTime();
				System.out.println("Key for order searching: "+calendarTime);
				Map<ModalityInterface, List<Order>> map = m_ordersMapByDate.get(calendarTime);
				if (map != null) {
					// all modalities for the key that's within the interval.
					Set<ModalityInterface> keySet = map.keySet();
					// Iterating a synchronized map's key set requires holding the set's own lock,
					// in addition to the model lock.
					synchronized (keySet) {
						Iterator<ModalityInterface> iKeys = keySet.iterator();
						while (iKeys.hasNext()) {
							ModalityInterface mi = iKeys.next();
							// Only modalities present in the given collection are collected. An
							// empty collection yields no orders.
							if (modalities.contains(mi)) {
								List<Order> orders = map.get(mi);
								if (orders!=null) {
									Iterator<Order> iOrders = orders.iterator();
									while(iOrders.hasNext()) {
										Order order = iOrders.next();
										if (order.isUnscheduled()) {
											System.out.println("DBModel.getordersFor WTF: Order is unscheduled: "+order);
										}
										else {
											retValue.add(order);
										}
									}
								}
							}
						}
					}
				}
				CALENDAR2.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		return retValue;
	}

	/**
	 * Finds the modalities that this procedure is assigned to.
	 * 
	 * @param procedure
	 *            the procedure to look for.
	 * @return the found modalities, empty if none found.
	 */
	public ModalityInterface[] getModalitiesByProcedure(Procedure procedure) {
		List<ModalityInterface> result = new ArrayList<ModalityInterface>();
		Collection<Exam> exams = m_examMap.values();
		synchronized (exams) {
			for (Iterator<Exam> iExams = exams.iterator(); iExams.hasNext();) {
				Exam exam = iExams.next();
				// Procedures are compared by identity here, not by equals, so only the exact
				// instance held by an exam matches.
				if (exam.getProcedure() == procedure) {
					ModalityInterface modality = exam.getModality();
					if (modality != null) {
						result.add(modality);
					}
				}
			}
		}
		return result.toArray(new ModalityInterface[0]);
	}

	/**
	 * Finds the exam object using the modality and procedure.
	 * 
	 * @param modality
	 *            the modality the looking for.
	 * @param procedure
	 * @return the exam or null.
	 */
	public Exam findExam(ModalityInterface modality, Procedure procedure) {
		Collection<Exam> exams = m_examMap.values();
		synchronized (exams) {
			for (Iterator<Exam> iExams = exams.iterator(); iExams.hasNext();) {
				Exam exam = iExams.next();
				// Returns the first match in map iteration order, which is unspecified when
				// several exams match.
				if (exam.equalsFor(modality, procedure)) {
					return exam;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the exam for the procedure.
	 * 
	 * @param item
	 * @return Exam or null.
	 */
	public Exam findExamForProcedure(Procedure item) {
		if (item == null) {
			return null;
		}
		Collection<Exam> exams = m_examMap.values();
		synchronized (exams) {
			for (Iterator<Exam> iExams = exams.iterator(); iExams.hasNext();) {
				Exam exam = iExams.next();
				if (item.equals(exam.getProcedure())) {
					return exam;
				}
			}
		}
		return null;
	}

	/**
	 * The listeners notified about model changes.
	 */
	List<DBModelListener>	listeners	= new ArrayList<DBModelListener>();;

	/**
	 * Attaches a listener for model changes.
	 * 
	 * @param listener
	 *            the listener to be attached.
	 */
	public void addModelListener(DBModelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Listeners are called in registration order on the calling thread.
	 */
	private void modelChanged() {
		for (Iterator<DBModelListener> iListeners = listeners.iterator(); iListeners
				.hasNext();) {
			iListeners.next().modelChanged();
		}
	}

	private void fireSelectedListChanged() {
		for (Iterator<DBModelListener> iListeners = listeners.iterator(); iListeners
				.hasNext();) {
			iListeners.next().selectedListChanged();
		}
	}

	/**
	 * The set of methods just for saving common settings with the static
	 * variables.
	 */

	/**
	 * Set the current date.
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	static void setCalendarDate(int year, int month, int day) {
		CALENDARDAY = day;
		CALENDARMONTH = month;
		CALENDARYEAR = year;
	}

	/**
	 * The method for querying the calendar mode.
	 * 
	 * @return the mode.
	 */
	static int getCalendarMode() {
		return CALENDARMODE;
	}

	/**
	 * Sets the new mode for the calendar.
	 * 
	 * @param calendarMode
	 *            the new mode.
	 */
	static void setCalendarMode(int calendarMode) {
		CALENDARMODE = calendarMode;
	}

	/**
	 * Gets the grid order.
	 * 
	 * @return
	 */
	static int getCalendarOrder() {
		return CALENDARORDER;
	}

	static void setCalendarOrder(int calendarOrder) {
		CALENDARORDER = calendarOrder;
	}

	/**
	 * Gets the grid scale.
	 * 
	 * @return
	 */
	static int getCalendarScale() {
		return CALENDARSCALE;
	}

	/**
	 * Defines the grid scale.
	 * 
	 * @param calendarScale
	 */
	static void setCalendarScale(int calendarScale) {
		CALENDARSCALE = calendarScale;
	}

	/**
	 * Gets the day of the date.
	 * 
	 * @return
	 */
	static int getCalendarDay() {
		return CALENDARDAY;
	}

	static void setCalendarDay(int day) {
		CALENDARDAY = day;
	}

	/**
	 * Gets calendarMonth
	 * 
	 * @return month.
	 */
	static int getCalendarMonth() {
		return CALENDARMONTH;
	}

	static void setCalendarMonth(int month) {
		CALENDARMONTH = month;
	}

	/**
	 * Gets calendarYear
	 * 
	 * @return the year.
	 */
	static int getCalendarYear() {
		return CALENDARYEAR;
	}

	static void setCalendarYear(int year) {
		CALENDARYEAR = year;
	}

	/**
	 * Gets calendarInfo
	 * 
	 * @return the calendar info flag.
	 */
	static boolean isCalendarInfo() {
		return CALENDARINFO;
	}

	static void setCalendarInfo(boolean info) {
		CALENDARINFO = info;
	}

	/**
	 * Gets calendarInfoTabIndex
	 * 
	 * @return calendarInfoTabIndex.
	 */
	static int getCalendarInfoTabIndex() {
		return CALENDARINFOTABINDEX;
	}

	static void setCalendarInfoTabIndex(int calendarInfoTabIndex) {
		CALENDARINFOTABINDEX = calendarInfoTabIndex;
	}

	/**
	 * Gets calendarListTabIndex
	 * 
	 * @return calendarListTabIndex.
	 */
	static int getCalendarListTabIndex() {
		return CALENDARLISTTABINDEX;
	}

	static void setCalendarListTabIndex(int calendarListTabIndex) {
		CALENDARLISTTABINDEX = calendarListTabIndex;
	}

	/**
	 * Gets calendarPoint
	 * 
	 * @return the point.
	 */
	static Point getCalendarPoint() {
		return CALENDARPOINT;
	}

	/**
	 * Finds the earliest time the clinic might be open according to the modalities' information.
	 * @return the earliest operating time.
	 */
	int getOperatingFrom() {
		Collection<ModalityInterface> modalities = m_modalityMap.values();
		// this is the max value for modalities!
		int lastModalityTime = 1440;
		synchronized (modalities) {
			Iterator<ModalityInterface> iModalities = modalities.iterator();
			while (iModalities.hasNext()) {
				ModalityInterface mi = iModalities.next();
				// Keeps the smallest operating-from value among all modalities. For values 480 and
				// 420 the result is 420.
				if (mi.getOperatingFrom()<lastModalityTime) {
					lastModalityTime = mi.getOperatingFrom();
				}
			}
		}
		return lastModalityTime;
	}


	/**
	 * Sets calendarPoint
	 * 
	 * @param point
	 *            the point.
	 */
	static void setCalendarPoint(Point point) {
		CALENDARPOINT = point;
	}

	/**
	 * Gets calendarContext
	 * 
	 * @return the context.
	 */
	static String getContext() {
		return CONTEXT;
	}

	/**
	 * Sets the context.
	 * 
	 * @param context
	 *            the context.
	 */
	static void setContext(String context) {
		CONTEXT = context;
	}

	/**
	 * Sets the base for URL of connecting to the server.
	 * 
	 * @param base
	 *            the base for URL
	 */
	static void setServerBase(String base) {
		SERVERBASE = base;
	}

	/**
	 * Gets according to the base.
	 * 
	 * @return the base for URL to be used for connecting to the server.
	 */
	static String getServerBase() {
		return SERVERBASE;
	}

	/**
	 * This method could be used for getting server time.
	 * @return the server time.
	 */
	public static long getServerTime() {
		return SERVERTIME;
	}

	/**
	 * Sets the server time when it was synchronized.
	 * @param time
	 */
	public static void setServerTime(long time) {
		SERVERTIME = time;
	}

	/**
	 * @return the selectedOrder
	 */
	public static Order getSelectedOrder() {
		return SELECTEDORDER;
	}

	/**
	 * @param selectedOrder
	 *            the selectedOrder to set
	 */
	public static void setSelectedOrder(Order selectedOrder) {
		SELECTEDORDER = selectedOrder;
	}

	/**
	 * @return the dateFormat
	 */
	public static String getDateFormat() {
		return DATEFORMAT;
	}

	/**
	 * @param dateFormat the dateFormat to set
	 */
	public static void setDateFormat(String dateFormat) {
		// The shared formatter is updated before the stored value, so both always end up holding
		// the same format.
		DateTimeUtilities.setERadHumanDateFormat(dateFormat);
		DATEFORMAT = dateFormat;
	}

	/**
	 * @return the nameCommonFormat
	 */
	public static String getNameCommonFormat() {
		return NAMECOMMONFORMAT;
	}

	/**
	 * @param format the nameCommonFormat to set
	 */
	public static void setNameCommonFormat(String format) {
		// The stored format and PatientNameFormatter's long format are kept in step.
		NAMECOMMONFORMAT = format;
		PatientNameFormatter.setLongFormat(format);
	}

	/**
	 * @return the nameListFormat
	 */
	public static String getNameListFormat() {
		return NAMELISTFORMAT;
	}

	/**
	 * @param format the nameListFormat to set
	 */
	public static void setNameListFormat(String format) {
		// The stored format and PatientNameFormatter's short format are kept in step.
		NAMELISTFORMAT = format;
		PatientNameFormatter.setShortFormat(format);
	}

	/**
	 * @return the timeFormat
	 */
	public static String getTimeFormat() {
		return TIMEFORMAT;
	}

	/**
	 * @param timeFormat the timeFormat to set
	 */
	public static void setTimeFormat(String timeFormat) {
		// Same pairing as setDateFormat, for the time format.
		DateTimeUtilities.setERadHumanTimeFormat(timeFormat);
		TIMEFORMAT = timeFormat;
	}

}
