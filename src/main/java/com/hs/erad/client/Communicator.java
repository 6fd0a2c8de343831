/*
 * Loads a properties file found relative to a base URL, builds one menu list per context from its
 * MENU entries, and turns other entries into server URLs with query strings. The constructor must
 * finish loading the properties before any menu or page method runs, since all of them read
 * m_properties. Each page method starts from the server base, appends a configured path and then
 * adds name=value pairs through appendParameter. The static BUILDERS map supplies the builder that
 * getAbstractValues uses to turn each tab-separated row of a Message into a ModelObject. Page
 * requests are delegated to PageReader.
 */
package com.hs.erad.client;

import com.hs.erad.model.Builder;
import com.hs.erad.model.Exam;
import com.hs.erad.model.ExamBuilder;
import com.hs.erad.model.Facility;
import com.hs.erad.model.FacilityBuilder;
import com.hs.erad.model.Format;
import com.hs.erad.model.FormatBuilder;
import com.hs.erad.model.ModalityBuilder;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.ModelObject;
import com.hs.erad.model.Order;
import com.hs.erad.model.OrderBuilder;
import com.hs.erad.model.Patient;
import com.hs.erad.model.PatientBuilder;
import com.hs.erad.model.Procedure;
import com.hs.erad.model.ProcedureBuilder;
import com.hs.erad.model.Reason;
import com.hs.erad.model.ReasonBuilder;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;
import com.hs.util.UEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Communicator
{

	/**
	 * Shared by every instance and filled once in the static block; keyed by model class, so
	 * getBuilder returns null for any class not registered here.
	 */
	static Map<Class<?>, Builder> BUILDERS;
	Properties m_properties;
	/**
	 * One list per Context, filled by createMenu; a null entry in a list marks a separator.
	 */
	Map<Context, List<MenuItem>> m_menus;
	UEncoder m_encoder;

	static
	{
		BUILDERS = new HashMap<Class<?>, Builder>();
		// The order builder gets its own PatientBuilder instance, separate from the one registered
		// under Patient.class.
		BUILDERS.put(Order.class, new OrderBuilder(new PatientBuilder()));
		BUILDERS.put(ModalityInterface.class, new ModalityBuilder());
		BUILDERS.put(Facility.class, new FacilityBuilder());
		BUILDERS.put(Procedure.class, new ProcedureBuilder());
		BUILDERS.put(Exam.class, new ExamBuilder());
		BUILDERS.put(Patient.class, new PatientBuilder());
		BUILDERS.put(Format.class, new FormatBuilder());
		BUILDERS.put(Reason.class, new ReasonBuilder());
	}

	/**
	 * Throws if the config URL cannot be formed or read; the menus are created only after loading,
	 * because createMenu reads the MENU keys from m_properties.
	 */
	public Communicator(URL base, String configPath) throws MalformedURLException, IOException
	{
		m_menus = new HashMap<Context, List<MenuItem>>();
		m_encoder = new UEncoder();
		URL configURL = new URL(base, configPath);
		m_properties = new Properties();
		// The stream is closed in the finally block even when load throws, and that exception then
		// propagates out of the constructor.
		InputStream fis = configURL.openStream();
		try
		{
			m_properties.load(fis);
		}
		finally
		{
			fis.close();
		}
		// Prints every loaded configuration entry to standard output.
		m_properties.list(System.out);
		// All three contexts read the same MENU keys, so they get equal but separate lists of
		// distinct MenuItem objects.
		createMenu(Context.ORDER_CONTEXT);
		createMenu(Context.BLOCK_CONTEXT);
		createMenu(Context.NONSCHEDULED_CONTEXT);
	}

	/**
	 * A missing MENU.ITEMS gives an empty menu; a non-numeric value makes Integer.valueOf throw
	 * NumberFormatException. Items are numbered from 1, so MENU.ITEMS=3 reads entries 1, 2 and 3.
	 */
	private void createMenu(Context context)
	{
		String menutop = m_properties.getProperty("MENU.ITEMS");
		int top = 0;
		if (menutop != null)
			top = Integer.valueOf(menutop).intValue();
		List<MenuItem> items = new ArrayList<MenuItem>();
		// The list is registered before it is filled because addMenuItem looks it up in m_menus
		// rather than taking it as an argument.
		m_menus.put(context, items);
		for (int j = 1; j <= top; j++)
			addMenuItem(context, j);

	}

	/**
	 * Returns the live list, so callers see and can change the stored entries; null for a context
	 * that createMenu never ran for.
	 */
	public List<MenuItem> getMenu(Context context)
	{
		return m_menus.get(context);
	}

	class MenuItem
	{

		/**
		 * states is a comma-separated list of integers, for example "1, 3" gives [1, 3]; each
		 * element is trimmed, and a non-numeric element throws NumberFormatException.
		 */
		public MenuItem(String name, String link, String states)
		{
			m_states = new ArrayList<Integer>();
			m_link = link;
			m_name = name;
			if (states != null)
			{
				List<String> barray = StringUtilities.explode(states, ",");
				for (String element : barray)
					m_states.add(new Integer(Integer.parseInt(element.trim())));

			}
		}

		public MenuItem(String name, String link)
		{
			this(name, link, null);
		}

		/**
		 * An item with no states applies to every state; otherwise only listed states match, so
		 * with [1, 3] a state of 2 returns false.
		 */
		boolean containsState(Integer state)
		{
			return m_states.size() == 0 || m_states.contains(state);
		}

		String getLink()
		{
			return m_link;
		}

		String getName()
		{
			return m_name;
		}

		private String m_link;
		private String m_name;
		private List<Integer> m_states;
	}

	/**
	 * Every index up to MENU.ITEMS must have a TYPE key, because a missing one leaves type null
	 * and the compareToIgnoreCase call throws NullPointerException. Any type other than
	 * "separator", in any letter case, is read as a link item with NAME, LINK and optional STATES.
	 */
	private void addMenuItem(Context context, int index)
	{
		String type = m_properties.getProperty("MENU." + index + ".TYPE");
		List<MenuItem> menu = m_menus.get(context);
		if (type.compareToIgnoreCase("separator") == 0)
			menu.add(null);
		else
		{
			String name = m_properties.getProperty("MENU." + index + ".NAME");
			String link = m_properties.getProperty("MENU." + index + ".LINK");
			String states = m_properties.getProperty("MENU." + index + ".STATES");
			menu.add(new MenuItem(name, link, states));
		}
	}

	/**
	 * Returns null when no item matches. Null entries (separators) are skipped.
	 */
	private MenuItem getMenuItem(Context context, String menuName)
	{
		List<MenuItem> menu = m_menus.get(context);
		for (MenuItem mi : menu)
		{
			if (mi == null)
				continue;
			if (mi.getName() == menuName)
				return mi;
		}

		return null;
	}

	public Builder getBuilder(Class<?> klass)
	{
		return BUILDERS.get(klass);
	}

	/**
	 * The integer getters below parse their key on every call, and a missing or non-numeric value
	 * throws NumberFormatException.
	 */
	public int getFrequency()
	{
		String frequency = m_properties.getProperty("UPDATE.FREQUENCY");
		return Integer.valueOf(frequency).intValue();
	}

	public int getReschedulingThreshold()
	{
		String threshold = m_properties.getProperty("RESCHEDULING.THRESHOLD");
		return Integer.valueOf(threshold).intValue();
	}
	public int getSnapSize()
	{
		String snapsize = m_properties.getProperty("SNAP.SIZE");
		return Integer.valueOf(snapsize).intValue();
	}

	/**
	 * The PARAMETER.*.KEY getters return parameter names used in the built URLs, not values; each
	 * returns null when its key is absent.
	 */
	public String getContextName()
	{
		return m_properties.getProperty("PARAMETER.CONTEXT.KEY");
	}

	public String getServerBaseName()
	{
		return m_properties.getProperty("PARAMETER.SERVERBASE.KEY");
	}

	public String getOrderIDName()
	{
		return m_properties.getProperty("PARAMETER.ORDERID.KEY");
	}

	public String getBackName()
	{
		return m_properties.getProperty("PARAMETER.BACK.KEY");
	}

	public String getAuthHeader()
	{
		return m_properties.getProperty("PARAMETER.AUTHHEADER");
	}
	public String getListParameterName()
	{
		return m_properties.getProperty("PARAMETER.LISTNAME.KEY");
	}

	public String getNoRefreshParameterName()
	{
		return m_properties.getProperty("PARAMETER.NOREFRESH.KEY");
	}
	
	public long getInactivityTimeout()
	{
		return Long.valueOf(m_properties.getProperty("INACTIVITY.TIMEOUT"));
	}

	/**
	 * Builds the main-page URL carrying the context and passes it through the encoder so it can be
	 * used as the value of the back parameter in another URL.
	 */
	private String createBackParameter(String serverbase, String context)
	{
		String mainPage = m_properties.getProperty("PAGE.MAIN");
		// String.valueOf turns a null serverbase into the text "null"; every page builder below
		// starts the same way.
		StringBuffer main = new StringBuffer(String.valueOf(serverbase))
		                        .append(mainPage).append("?").append(getContextName()).append("=")
		                        .append(context);
		return m_encoder.encodeURL(main.toString());
	}

	/**
	 * Adds one name=value pair in place and returns the same buffer. A '?' is added only if none
	 * is present, then '&' unless the buffer already ends with one. Example: "list.jsp" with
	 * ("ctx", "A") gives "list.jsp?&ctx=A", and a second call with ("id", "7") gives
	 * "list.jsp?&ctx=A&id=7". The value is appended as given; callers encode it first where
	 * needed.
	 */
	private StringBuffer appendParameter(StringBuffer fullPath, String name, String value)
	{
		if (fullPath.indexOf("?") == -1)
			fullPath.append("?");
		if (fullPath.charAt(fullPath.length() - 1) != '&')
			fullPath.append("&");
		fullPath.append(name).append("=").append(value);
		return fullPath;
	}

	public String getFacilitiesPage(String serverbase, String context)
	{
		String facilitiesLink = m_properties.getProperty("PAGE.FACILITIES");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(facilitiesLink);
		appendParameter(fullPath, getContextName(), context);
		return fullPath.toString();
	}

	/**
	 * Unlike the other page builders, no context parameter is added.
	 */
	public String getLogoutPage(String serverbase)
	{
		String logoutLink = m_properties.getProperty("PAGE.LOGOUT");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(logoutLink);
		return fullPath.toString();
	}

	public String getReasonsPage(String serverbase, String context)
	{
		String reasonsLink = m_properties.getProperty("PAGE.REASONS");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(reasonsLink);
		appendParameter(fullPath, getContextName(), context);
		return fullPath.toString();
	}

	public String getFormatsPage(String serverbase, String context)
	{
		String formatsLink = m_properties.getProperty("PAGE.FORMATS");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(formatsLink);
		appendParameter(fullPath, getContextName(), context);
		return fullPath.toString();
	}

	/**
	 * context selects the menu to search, while ctx is the value written into the URL and into the
	 * back link. Returns null when no item in that menu matches menuName.
	 */
	public String getMenuPage(Context context, String serverbase, String menuName, String ctx,
	    String orderId)
	{
		MenuItem mi = getMenuItem(context, menuName);
		if (mi != null)
		{
			StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
			// A null link from a menu entry without a LINK key is appended as the text "null".
			fullPath.append(mi.getLink());
			appendParameter(fullPath, getContextName(), ctx);
			appendParameter(fullPath, getOrderIDName(), orderId);
			appendParameter(fullPath, getBackName(), createBackParameter(serverbase, ctx));
			return fullPath.toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Same parameters as a menu page, but the target path comes from ORDER.DOUBLECLICK.LINK.
	 */
	public String getDoubleClickPage(String serverbase, String context, String orderId)
	{
		String request = m_properties.getProperty("ORDER.DOUBLECLICK.LINK");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(request);
		appendParameter(fullPath, getContextName(), context);
		appendParameter(fullPath, getOrderIDName(), orderId);
		appendParameter(fullPath, getBackName(), createBackParameter(serverbase, context));
		return fullPath.toString();
	}

	public String getModalitiesPage(String serverbase, String context)
	{
		String modalitiesLink = m_properties.getProperty("PAGE.MODALITIES");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(modalitiesLink);
		appendParameter(fullPath, getContextName(), context);
		return fullPath.toString();
	}

	public String getProceduresPage(String serverbase, String context)
	{
		String proceduresLink = m_properties.getProperty("PAGE.PROCEDURES");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(proceduresLink);
		appendParameter(fullPath, getContextName(), context);
		return fullPath.toString();
	}

	public String getExamsPage(String serverbase, String context)
	{
		String examsLink = m_properties.getProperty("PAGE.EXAMS");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(examsLink);
		appendParameter(fullPath, getContextName(), context);
		return fullPath.toString();
	}

	/**
	 * The filter, sort and list pages add a back link so the target can return to the main page in
	 * the same context.
	 */
	public String getFilterPage(String serverbase, String context)
	{
		String request = m_properties.getProperty("HREF.FILTER");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(request);
		appendParameter(fullPath, getContextName(), context);
		appendParameter(fullPath, getBackName(), createBackParameter(serverbase, context));
		return fullPath.toString();
	}

	public String getListsPage(String serverbase, String context, String listName)
	{
		String listsPage = m_properties.getProperty("PAGE.LISTS");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(listsPage);
		appendParameter(fullPath, getContextName(), context);
		// Only the list name is encoded here; the context value is appended as passed in.
		appendParameter(fullPath, getListParameterName(), m_encoder.encodeURL(listName));
		return fullPath.toString();
	}

	public String getSortPage(String serverbase, String context)
	{
		String request = m_properties.getProperty("HREF.SORT");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(request);
		appendParameter(fullPath, getContextName(), context);
		appendParameter(fullPath, getBackName(), createBackParameter(serverbase, context));
		return fullPath.toString();
	}

	public String getListPage(String serverbase, String context)
	{
		String request = m_properties.getProperty("HREF.LIST");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(request);
		appendParameter(fullPath, getContextName(), context);
		appendParameter(fullPath, getBackName(), createBackParameter(serverbase, context));
		return fullPath.toString();
	}

	public String getIndexPage(String serverbase, String context)
	{
		String indexPage = m_properties.getProperty("PAGE.INDEX");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(indexPage);
		appendParameter(fullPath, getContextName(), context);
		return fullPath.toString();
	}

	/**
	 * timeFrom and timeTo are formatted as dates, while the schedule bounds and the version are
	 * formatted as date-times. isDoubleEnabled is always "true" and isOverwrite always "false" on
	 * this path.
	 */
	public String getSchedulePage(String serverbase, String orderId, long version, String devprocId,
	    long scheduleStart, long scheduleEnd, long timeFrom, long timeTo, String context,
	    String reason)
	{
		String timeFromString = DateTimeUtilities.formatDate(timeFrom);
		String timeToString = DateTimeUtilities.formatDate(timeTo);
		String scheduleStartString = DateTimeUtilities.formatDateTime(scheduleStart);
		String scheduleEndString = DateTimeUtilities.formatDateTime(scheduleEnd);
		String versionString = DateTimeUtilities.formatDateTime(version);
		// The reason is encoded here; buildSchedulePage then only substitutes "" for a null value.
		reason = m_encoder.encodeURL(reason);
		return buildSchedulePage(serverbase, orderId, versionString, devprocId, scheduleStartString,
		    scheduleEndString, timeFromString, timeToString, "true", "false", context, reason);

	}
	
	/**
	 * Parameters are appended in a fixed order, with the context parameter and reason last.
	 */
	private String buildSchedulePage(String serverbase, String orderId, String versionString, String devprocId,
		    String startString, String endString, String timeFromString, String timeToString, String isDoubleEnabled,
		    String isOverwrite, String context, String reason)
		{
			if(reason == null) reason = "";
			String schedulePage = m_properties.getProperty("PAGE.SCHEDULE");

			StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));

			fullPath.append(schedulePage);
			appendParameter(fullPath, "orderID", orderId);
			appendParameter(fullPath, "version", versionString);
			appendParameter(fullPath, "devprocID", devprocId);
			appendParameter(fullPath, "scheduleStart", startString);
		    appendParameter(fullPath, "scheduleEnd", endString);
			appendParameter(fullPath, "isDoubleEnabled", isDoubleEnabled);
			appendParameter(fullPath, "isOverwrite", isOverwrite);
			appendParameter(fullPath, "timeFrom", timeFromString);
			appendParameter(fullPath, "timeTo", timeToString);
			appendParameter(fullPath, getContextName(), context);
			appendParameter(fullPath, "reason", reason);
			return fullPath.toString();
		}
	
	/**
	 * Like buildSchedulePage but without the device, schedule bounds and flags, and with the
	 * target path from PAGE.UNSCHEDULE.
	 */
	private String buildUnschedulePage(String serverbase, String orderId, String versionString, String timeFromString,
		    String timeToString, String context, String reason)
		{
			if(reason == null) reason = "";
			String unschedulePage = m_properties.getProperty("PAGE.UNSCHEDULE");

			StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));

			fullPath.append(unschedulePage);
			appendParameter(fullPath, "orderID", orderId);
			appendParameter(fullPath, "version", versionString);
			appendParameter(fullPath, "timeFrom", timeFromString);
			appendParameter(fullPath, "timeTo", timeToString);
			appendParameter(fullPath, getContextName(), context);
			appendParameter(fullPath, "reason", reason);

			return fullPath.toString();
		}
	

	public String getUnschedulePage(String serverbase, String orderId, long version, long timeFrom,
	    long timeTo, String context,String reason)
	{
		String timeFromString = DateTimeUtilities.formatDate(timeFrom);
		String timeToString = DateTimeUtilities.formatDate(timeTo);
		String versionString = DateTimeUtilities.formatDateTime(version);
		reason = m_encoder.encodeURL(reason);
		return buildUnschedulePage(serverbase, orderId, versionString, timeFromString, timeToString, context, reason);
	}

	/**
	 * Requests orders between the two formatted dates from PAGE.ORDERS.
	 */
	private String buildGetStatePage(String serverbase, String from, String to, boolean onlyListInfo,
	    String context)
	{
		String stateRequest = m_properties.getProperty("PAGE.ORDERS");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(stateRequest);
		appendParameter(fullPath, "timeFrom", from);
		appendParameter(fullPath, "timeTo", to);
		// The no-refresh parameter is written only when onlyListInfo is true; otherwise it is left
		// out instead of being sent as false.
		if (onlyListInfo)
			appendParameter(fullPath, getNoRefreshParameterName(), "true");
		appendParameter(fullPath, getContextName(), context);
		return fullPath.toString();
	}

	public String getOrdersPage(String serverbase, long from, long to, boolean onlyListInfo,
	    String context)
	{
		String timeFrom = DateTimeUtilities.formatDate(from);
		String timeTo = DateTimeUtilities.formatDate(to);
		return buildGetStatePage(serverbase, timeFrom, timeTo, onlyListInfo, context);
	}

	/**
	 * The page path comes from the configuration, but the block details come from the caller's
	 * properties object, read with get and cast. The isOverwrite and isUnschedule entries must be
	 * Boolean objects: a missing one throws NullPointerException and a wrong type throws
	 * ClassCastException.
	 */
	private String buildCreateBlockPage(String serverbase, Properties properties, String timeFrom,
	    String timeTo, String context)
	{
		String createBlockRequest = m_properties.getProperty("PAGE.CREATEBLOCK");
		StringBuffer fullPath = new StringBuffer(String.valueOf(serverbase));
		fullPath.append(createBlockRequest);
		appendParameter(fullPath, "timeFrom", timeFrom);
		appendParameter(fullPath, "timeTo", timeTo);
		appendParameter(fullPath, getContextName(), context);
		String isOverwrite = ((Boolean) properties.get("isOverwrite")).toString();
		String isUnschedule = ((Boolean) properties.get("isUnschedule")).toString();
		String mode = (String) properties.get("mode");
		String note =(String) properties.get("note");
		String devprocId = (String) properties.get("devprocID");
		String startdate = (String) properties.get("startdate");
		String enddate = (String) properties.get("enddate");
		String blockStart=null;
		String blockEnd=null;
		// In "once" mode the block bounds join the start and end dates to the times. In other
		// modes both bounds use blockDay, formatted by StringUtilities.formatNumber1_4 with
		// argument 8, and the dates are sent separately as dayStart and dayEnd.
		if(mode != "once") {
		 blockStart = StringUtilities.formatNumber1_4((Integer) properties.get("blockDay"), 8)+"_" + (String) properties.get("starttime");
		 blockEnd = StringUtilities.formatNumber1_4((Integer) properties.get("blockDay"), 8)+"_" + (String) properties.get("endtime");
		}
		else	
		{
			blockStart = startdate+"_" + (String) properties.get("starttime");
			blockEnd = enddate+"_" + (String) properties.get("endtime");		
		}
		appendParameter(fullPath, "mode", mode);
		appendParameter(fullPath, "blockStart", blockStart);
		appendParameter(fullPath, "blockEnd", blockEnd);
		if(mode != "once")
		{
		    appendParameter(fullPath, "dayStart", startdate);
		    appendParameter(fullPath, "dayEnd", enddate);
		}
		appendParameter(fullPath, "devprocID", devprocId);
		appendParameter(fullPath, "isOverwrite", isOverwrite);
		appendParameter(fullPath, "isUnschedule", isUnschedule);
		// Only the note is encoded; the other block values are appended as read.
		note = m_encoder.encodeURL(note);
		appendParameter(fullPath, "note", note);
		return fullPath.toString();
	}

	/**
	 * The server base comes from DBModel.getServerBase() rather than from a parameter, unlike the
	 * other page builders.
	 */
	public String getCreateBlockPage(Properties properties, long timeFrom, long timeTo,
	    String context)
	{
		String timeFromString = DateTimeUtilities.formatDate(timeFrom);
		String timeToString = DateTimeUtilities.formatDate(timeTo);
		return buildCreateBlockPage(DBModel.getServerBase(), properties, timeFromString,
		    timeToString, context);
	}

	/**
	 * Adds ignoreWarnings=true to an already built URL; because the URL already holds a '?',
	 * appendParameter only adds '&' before the pair.
	 */
	public String rebuildSchedulingPage(String url)
	{
		StringBuffer fullPath = new StringBuffer(url);
		appendParameter(fullPath, "ignoreWarnings", "true");
		return fullPath.toString();
	}

	/**
	 * Splits the column header on tabs once and hands it to the builder with every table row, so
	 * the result keeps row order with one object per row; an empty table area gives an empty list.
	 */
	public List<ModelObject> getAbstractValues(Message message, Builder builder)
	{
		List<ModelObject> resultList = new ArrayList<ModelObject>();
		List<String> columnNamesList = StringUtilities.explode(message.getColumnsArea(), "\t");

		for (String valuesLine : message.getTableArea())
		{
			ModelObject modelObject = builder.buildFromString(columnNamesList, valuesLine);
			resultList.add(modelObject);
		}

		return resultList;
	}
	/**
	 * Delegates the fetch and parse to PageReader and passes any IOException on to the caller.
	 */
	public Message request(String target) throws IOException
	{
		return PageReader.read(target);
	}
}
