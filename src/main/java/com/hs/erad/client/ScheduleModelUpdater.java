/*
 * Loads reference data and order schedules from the server through the Communicator and pushes the
 * parsed results into DBModel and a ResultListener. Each request becomes a UnitOfWork, built from
 * a page string and a result type, which is recorded as the current job. Reference loads run on
 * the calling thread; order and scheduling requests run on a new thread. Each response goes
 * through setResults or setAsyncResults, which apply the format, reason, list and server-time
 * areas, store the parsed table and notify the listener. A background SchedulerThread re-requests
 * orders for the current period whenever m_nextUpdate passes, and every order request pushes that
 * deadline further out.
 */
package com.hs.erad.client;

import com.hs.erad.model.Exam;
import com.hs.erad.model.Facility;
import com.hs.erad.model.Format;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.erad.model.Procedure;
import com.hs.erad.model.Reason;
import com.hs.util.DateTimeUtilities;
import com.hs.util.StringUtilities;

import java.io.IOException;
import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class ScheduleModelUpdater {
	/**
	 * Status values are compared case-insensitively against a response's result area.
	 */
	public static final String STATUS_OK = "OK";
	public static final String STATUS_ERROR = "ERROR";
	/**
	 * When a response carries this status, the warnings listener decides whether the result
	 * listener is notified at all.
	 */
	public static final String STATUS_WARNINGS = "VALIDATEWARNINGS";
	public static final String STATUS_ERRORS = "VALIDATEERRORS";
	public static final String STATUS_OCCUPIED = "OCCUPIED";
	public static final String STATUS_NOTCURRENT = "NOTCURRENT";
    public static final String STATUS_BLOCKED = "BLOCKED";	
    public static final String STATUS_DOUBLE = "DOUBLE";	

    /**
     * Static, so it is shared by every updater instance. It holds the page of the last schedule or
     * unschedule request, which resubmitLastAction replays, and lastActionOrder holds that
     * request's order id.
     */
    private static String lastAction;
    private static String lastActionOrder;
    
    Communicator m_communicator;
    Dispatcher m_dispatcher;

    public DBModel m_db;
    
    /**
     * Period bounds are set by setPeriod and used by createBlock, rescheduleOrder, unscheduleOrder
     * and the background poll. Both stay 0 until setPeriod runs.
     */
    long m_periodStart, m_periodEnd;
    
    boolean m_statusReady;
    String m_statusText;
    int m_progress;
    String m_resultMessage, m_resultError;
    
    long m_serverTime;
    
    /**
     * Replaced on every response while m_resultMutex is held, and read back through
     * getResultTable.
     */
    private Collection m_resultTable;
	private Object m_resultMutex;
    
    private ResultListener m_resultListener;
    
    UnitOfWork m_currentJob;
    
    /**
     * Absolute time in milliseconds at which the scheduler thread next polls for orders; it is
     * written by delayNextUpdate under this updater's lock.
     */
    long m_nextUpdate;
    private long m_updateInterval;
    
    WarningsListener m_warningListener;

    private SchedulerThread m_schedulerThread;
    
    public ScheduleModelUpdater( Communicator communicator, Dispatcher dispatcher){
    	m_communicator = communicator;
    	m_dispatcher = dispatcher;
    	// The interval must be read before delayNextUpdate, which adds it to the current time.
    	m_updateInterval = m_communicator.getFrequency();

    	delayNextUpdate();
    	
    	m_db = DBModel.getInstance();
	    m_statusReady = false;

	    m_resultMutex = new Object();
	    
	    // Placeholder job so m_currentJob is never null; both submit methods, the staleness check and
	    // the scheduler thread swap or read it under this updater's lock.
	    m_currentJob = new UnitOfWork("", Object.class);	// Dummy unit
		
	    // The scheduler thread starts before DBModel's context and server base are set below. Its
	    // first poll waits a full interval because delayNextUpdate already ran.
	    m_schedulerThread = new SchedulerThread();
	    new Thread(m_schedulerThread).start();

	    String context = dispatcher.getParameter(m_communicator.getContextName());
	    // A missing context parameter is stored as an empty string.
	    DBModel.setContext(context == null ? "" : context);
	    DBModel.setServerBase(dispatcher.getParameter(m_communicator.getServerBaseName()));
	    
    }

	public void stopMeNow() {
		m_schedulerThread.stopMeNow();
	}

	public void setWarningListener(WarningsListener listener){
		m_warningListener = listener;
	}
	
	/**
	 * The start is reduced by extractDate and the end is that value advanced by days. For example,
	 * days = 7 gives an end seven days after the start.
	 */
	public void setPeriod(long start, int days){
		m_periodStart = DateTimeUtilities.extractDate(start);
		m_periodEnd = DateTimeUtilities.addDays(m_periodStart, days);
	}
	
	public void setResultListener(ResultListener listener){
		m_resultListener = listener;
	}
		
	/**
	 * Loads reference data only once per DBModel initialization. Each step blocks until its
	 * response is processed, and progress advances 0, 20, 40, 60, 80, 90, 95 for a status display
	 * to poll.
	 */
	public boolean doStartupRequest() {
		if(!DBModel.isInitialized()){
			setStatusProgress(0);
			m_db.mergeFacilities(getFacilities());
			setStatusProgress(20);
			m_db.mergeModalities(getModalities());
			setStatusProgress(40);
			m_db.mergeProcedures(getProcedures());
			setStatusProgress(60);
			m_db.mergeExams(getExams());
			setStatusProgress(80);
			// The returned collections for reasons and formats are discarded. Their data reach
			// DBModel through handleReasonsArea and handleFormatsArea while setResults runs.
			getReasons();

            setStatusProgress(90);
            getFormats();

            setStatusProgress(95);
            setStatusText("Initializing GUI...");
            DBModel.setInitialized(true);
		}
		
		// Returns true even when DBModel was already initialized and nothing was loaded.
		m_statusReady = true;
		return m_statusReady;
	}
	
	public DBModel getDbModel(){
		return m_db;
	}

	public boolean isReady(){
		return m_statusReady;
	}

	public String getStatusText(){
		return m_statusText;
	}
	
	public void setStatusText(String text){
		m_statusText = text;
	}
	
	public int getStatusProgress(){
		return m_progress;
	}
	
	public void setStatusProgress(int progress){
		m_progress = progress;
	}
	
	public int getFrequency(){
		return m_communicator.getFrequency();
	}
	
    /**
     * These getters depend on submitJob running synchronously. By the time getResultTable is
     * called, setResults has stored this request's table.
     */
    public Collection<Facility> getFacilities(){
		setStatusText("Loading facilities...");
		submitGetFacilitiesJob();
	   	return getResultTable();
	}

    public Collection<Reason> getReasons(){
		setStatusText("Loading reasons...");
		submitGetReasonsJob();
	   	return getResultTable();
	}
	
    public Collection<ModalityInterface> getModalities(){
	   	setStatusText("Loading modalities...");
	   	submitGetModalitiesJob();

	   	return getResultTable();
	}

    public Collection<Procedure> getProcedures(){
	   	setStatusText("Loading procedures...");
	   	submitGetProceduresJob();

	   	return getResultTable();
	}
	
    public Collection<Exam> getExams(){
	   	setStatusText("Loading exams...");
	   	submitGetExamsJob();

	   	return getResultTable();
	}

    public Collection<Format> getFormats(){
        setStatusText("Loading formats...");

        submitGetFormatsJob();

        return getResultTable();
    }

    public Collection<Order> getOrders(long date, long days){
	   	setStatusText("Loading orders...");
	   	submitGetStateJob(date, days, false);
	   	return getResultTable();
	}
	
	// Scheduler functions
    public void createBlock(Properties prop) {
        submitCreateBlockJob(prop, m_periodStart, m_periodEnd);
    }

    public void rescheduleOrder(String orderId, long version,
            String devprocId, long scheduleStart, long scheduleEnd, String reason){
    	submitScheduleJob(orderId, version, devprocId, scheduleStart, scheduleEnd, m_periodStart, m_periodEnd, reason);
	}

    public void unscheduleOrder(String orderId, long version, String reason){
    	submitUnscheduleJob(orderId, version, m_periodStart, m_periodEnd, reason);
	}
	
	/**
	 * Updates the period first, so later background polls follow the new range. The request runs
	 * on its own thread.
	 */
	public void getOrdersForced(long date, int days){
		setPeriod(date, days);
		submitGetStateJob(m_periodStart, m_periodEnd, true);

	}
	
	// Scheduler internal functions

	synchronized void delayNextUpdate(){
		// For example, with an interval of 30000 and a current time of T, the next poll is due at
		// T + 30000.
		m_nextUpdate = System.currentTimeMillis() + m_updateInterval;
	}

    /**
     * An ERROR result is logged together with its error text. Any non-empty error text is also
     * logged on its own, so an ERROR that carries text is registered twice.
     */
    private void handleResultArea(String resultMessage, String errorMessage){
        m_resultError = errorMessage;
        m_resultMessage = resultMessage;

        if(STATUS_ERROR.equalsIgnoreCase(resultMessage))
            Registry.registerException("Result is "+ resultMessage + System.getProperty("line.separator")+ "Error: " + errorMessage);

        if(errorMessage.length() > 0) {
        	Registry.registerException("Error:" + errorMessage);
        }

    }

    /**
     * Returns false only when the result is VALIDATEWARNINGS and the listener's warn returns
     * false, and that suppresses the result listener. In either validation case, m_resultError is
     * replaced by the joined list.
     */
    private boolean handleWarningsArea(String resultMessage, List<String> errors, List<String> warnings){
        boolean result = true;
        m_resultMessage = resultMessage;

        if(STATUS_WARNINGS.equalsIgnoreCase(resultMessage)) {
            result = m_warningListener.warn(warnings);
            m_resultError = StringUtilities.join(warnings);
        }

        if (STATUS_ERRORS.equalsIgnoreCase(resultMessage)) {
            m_warningListener.error(errors);
            m_resultError = StringUtilities.join(errors);
        }

        return result;
    }

    private void handleErrorsArea(String resultMessage, String errors){
        m_resultMessage = resultMessage;
        if(STATUS_ERROR.equalsIgnoreCase(resultMessage))
            m_warningListener.error(errors);
    }

    /**
     * Blank or whitespace-only values leave the current DBModel formats unchanged.
     */
    private void handleFormatsArea(Message message){
        String timeFormat = message.getTimeFormatArea();
        if(timeFormat != null && timeFormat.trim().length() > 0)
            DBModel.setTimeFormat(timeFormat);

        String dateFormat = message.getDateFormatArea();
        if(dateFormat != null && dateFormat.trim().length() > 0)
            DBModel.setDateFormat(dateFormat);

        String listFormat = message.getNameListFormat();
        if(listFormat != null && listFormat.trim().length() > 0)
            DBModel.setNameListFormat(listFormat);

        String commonFormat = message.getNameCommonFormat();
        if(commonFormat != null && commonFormat.trim().length() > 0)
            DBModel.setNameCommonFormat(commonFormat);
    }

    private void handleReasonsArea(Message message){
        String reasonsArea = message.getReasonsArea();
        if(reasonsArea != null){
            // The reasons area is tab-separated.
            DBModel.addReasons(reasonsArea.split("\t"));
        }
    }


    private void handleListsArea(Message message){
        String lists = message.getListsArea();
        String selected = message.getSelectedListArea();
        // The selected list is passed through as received, even when it is null.
        if(lists != null && lists.trim().length() > 0)
            DBModel.setLists(lists.split("\t"), selected);
    }

    /**
     * A null or empty time string is replaced with a placeholder before parsing. A parse failure
     * leaves time at 0, which is ignored, and only a later time replaces m_serverTime, so the
     * server time never moves backward.
     */
    private void parseServerTime(String timeString) {
        long time = 0;
        try {
            time = DateTimeUtilities.parseDateTime(StringUtilities.isNull(timeString)?"_":timeString).getTime();
        } catch (ParseException e) {
            Registry.registerException("Server time parse exception: \n" + e.getMessage());
        }

        // Check if the time is newer than the latest
        if(time != 0 && time > m_serverTime)
            m_serverTime = time;
    }

    /**
     * Set once a logout is detected. Nothing in this class resets it, so every later response is
     * ignored.
     */
    private boolean loggingOut = false;

    /**
     * A response carrying the communicator's auth header triggers a redirect to the logout page.
     */
    void checkForLogout(Message msg) {
    if(msg.getHeader(m_communicator.getAuthHeader()) != null){
        loggingOut = true;
        m_dispatcher.redirectTo(
                m_communicator.getLogoutPage(DBModel.getServerBase()));

        }
    }

	
	/**
	 * Ignores a response once its job is no longer the current one. UnitOfWork does not override
	 * equals, so this is an identity comparison: any submission made after the request started
	 * makes the response stale.
	 */
	void setResults(Message msg, Class<?> type, UnitOfWork source){
        DBModel.resetLastAccess();

        checkForLogout(msg);

        if(loggingOut){
            return;
        }

		synchronized(this){
			if(!m_currentJob.equals(source)){
				System.out.println("Giving up... Request is changed");
				return;
			}
		}
        boolean shouldUpdateModel = true;

    	// The response areas are processed together under m_resultMutex, so two responses arriving
    	// on different threads cannot interleave their updates to the result fields.
    	synchronized(m_resultMutex){
            handleResultArea(
                    msg.getResultArea(),
                    msg.getErrorArea());

            shouldUpdateModel = handleWarningsArea(
                    msg.getResultArea(),
                    msg.getSchedulingErrors(),
                    msg.getSchedulingWarnings());

            handleFormatsArea(msg);
            handleReasonsArea(msg);

            // Special processing for list-based searches
            handleListsArea(msg);

            parseServerTime(msg.getServerTimeArea());
	    	
	       	// The communicator's builder for the job's result type turns the message into the
	       	// collection that the getters return.
	       	m_resultTable = m_communicator.getAbstractValues(msg, m_communicator.getBuilder(type));

            handleErrorsArea(
                    msg.getResultArea(),
                    msg.getErrorArea());
    	}
        // The listener runs outside the mutex, on whichever thread ran the job.
        if(m_resultListener != null)
            if(shouldUpdateModel)
		        m_resultListener.resultsReady(m_serverTime, m_resultMessage, m_resultTable);
    }
	
	/**
	 * Unlike setResults, this path has no staleness check and does not apply the format, reason or
	 * list areas.
	 */
	void setAsyncResults(Message msg, Class<?>type, UnitOfWork source){
        DBModel.resetLastAccess();

        checkForLogout(msg);

        if(loggingOut){
            return;
        }

    	boolean shouldUpdateModel = true;
    	synchronized(m_resultMutex){
            shouldUpdateModel = handleWarningsArea(
                    msg.getResultArea(),
                    msg.getSchedulingErrors(),
                    msg.getSchedulingWarnings());

    		// Because this runs after the warnings step, m_resultError ends up holding the error
    		// area rather than the joined warnings.
    		handleResultArea(msg.getResultArea(), msg.getErrorArea());
            parseServerTime(msg.getServerTimeArea());

        	m_resultTable = m_communicator.getAbstractValues(msg, m_communicator.getBuilder(type));

            handleErrorsArea(
                    msg.getResultArea(),
                    msg.getErrorArea());

    	}
        if(m_resultListener != null)
            if(shouldUpdateModel)
	    		m_resultListener.asyncResultsReady(m_serverTime, m_resultMessage, m_resultTable);
    }

	public synchronized Collection getResultTable() {
		return m_resultTable;
	}

    /**
     * Runs the request on the caller's thread and returns only after the response has been
     * handled.
     */
    private void submitJob(String url, Class<?> contentClass){

    	UnitOfWork job = new UnitOfWork(url, contentClass);

    	synchronized(this){
    		m_currentJob = job;
    		// Any order request postpones the background poll, so a poll does not closely follow
    		// an explicit reload or scheduling action.
    		if(contentClass.equals(Order.class))
    			delayNextUpdate();
    	}

    	job.run();
    }

    /**
     * The same bookkeeping as submitJob, but the caller returns at once. Marking this job current
     * before it starts makes the response of any earlier job stale.
     */
    private void submitThreadedJob(String url, Class<?> contentClass){

    	UnitOfWork job = new UnitOfWork(url, contentClass);

    	synchronized(this){
    		m_currentJob = job;
    		if(contentClass.equals(Order.class))
    			delayNextUpdate();
    	}

    	new Thread(job).start();
    }

    public void submitGetFacilitiesJob(){
        submitJob(m_communicator.getFacilitiesPage(
                DBModel.getServerBase(), DBModel.getContext()), Facility.class);
    }

    public void submitGetReasonsJob(){
        submitJob(m_communicator.getReasonsPage(
                DBModel.getServerBase(), DBModel.getContext()), Reason.class);
    }

    public void submitGetModalitiesJob(){
        submitJob(m_communicator.getModalitiesPage(
                DBModel.getServerBase(), DBModel.getContext()), ModalityInterface.class);
    }

    public void submitGetProceduresJob(){
        submitJob(m_communicator.getProceduresPage(
                DBModel.getServerBase(), DBModel.getContext()), Procedure.class);
    }

    public void submitGetExamsJob(){
        submitJob(m_communicator.getExamsPage(
                DBModel.getServerBase(), DBModel.getContext()), Exam.class);
    }

    public void submitGetFormatsJob(){
        submitJob(m_communicator.getFormatsPage(
                DBModel.getServerBase(), DBModel.getContext()), Format.class);
    }

    /**
     * The flag passed to the orders page is the negation of DBModel.hadUserAction.
     */
    public void submitGetStateJob(long from, long to, boolean async){
        String page = m_communicator.getOrdersPage(
                DBModel.getServerBase(), from, to, !DBModel.hadUserAction(), DBModel.getContext());

        if(async)
            submitThreadedJob(page, Order.class);
        else
            submitJob(page, Order.class);
    }

    /**
     * Replays the page stored by the last schedule or unschedule request.
     */
    public void resubmitLastAction(){
        String page = m_communicator.rebuildSchedulingPage(lastAction);
        submitThreadedJob(page, Order.class);
    }

    public void submitCreateBlockJob(Properties props, long periodStart, long periodEnd){
        String page = m_communicator.getCreateBlockPage(props, periodStart, periodEnd, DBModel.getContext());
        submitThreadedJob(page, Order.class);
    }

    public void submitUnscheduleJob(String orderId, long version,
            long periodStart, long periodEnd, String reason){
        String page = m_communicator.getUnschedulePage(
                DBModel.getServerBase(),
                orderId, version, periodStart, periodEnd,
                DBModel.getContext(), reason);

        // Remembered for resubmitLastAction and getLastActionOrderID.
        lastAction = page;
        lastActionOrder = orderId;

        submitThreadedJob(page, Order.class);
    }

	
	public void submitScheduleJob(String orderId, long version,
            String devprocId, long scheduleStart, long scheduleEnd, long periodStart, long periodEnd, String reason){
		String page = m_communicator.getSchedulePage(
			DBModel.getServerBase(),
			orderId, version, devprocId, scheduleStart, scheduleEnd,
			periodStart, periodEnd,
                DBModel.getContext(),
                reason);

		lastAction = page;
        lastActionOrder = orderId;

		submitThreadedJob(page, Order.class);
	}

	public void submitChangeList(String name) {
		String page = m_communicator.getListsPage(
				DBModel.getServerBase(),
				DBModel.getContext(),
				name);

		submitThreadedJob(page, Order.class);	
	}

	
	public String getLastActionOrderID(){
		return lastActionOrder;
	}

	public void goToFiltersPage(){
		String page = m_communicator.getFilterPage(
				DBModel.getServerBase(),
				DBModel.getContext());

		m_dispatcher.redirectTo(page);
	}

	public void goToSortPage(){
		String page = m_communicator.getSortPage(
				DBModel.getServerBase(),
				DBModel.getContext());

		m_dispatcher.redirectTo(page);
	}

	public void goToListPage(){
		String page = m_communicator.getListPage(
				DBModel.getServerBase(),
				DBModel.getContext());

		m_dispatcher.redirectTo(page);
	}

    /**
     * A single server request. It fetches the page, then hands the message, the result type and
     * itself to the updater so that the staleness check can identify the job.
     */
    class UnitOfWork implements Runnable{

    	private String m_page;
    	private Class<?>m_klass;
		private boolean m_bsync;
		private long m_lts;

        UnitOfWork(String page, Class<?>klass){
    		// Both submit methods use this constructor, so every job they create takes the
    		// setResults path on success, threaded ones included.
    		this(page, klass, true);
    	}

        UnitOfWork(String page, Class<?>klass, boolean sync){
    		m_page = page;
    		m_klass = klass;
    		m_bsync = sync;
    		m_lts = System.currentTimeMillis();
    	}

        public void run(){
            try {
    			System.out.println("Requesting " + m_page);
                Message msg = m_communicator.request(m_page);
    			if(m_bsync){
    				setResults(msg, m_klass, this);
    			}
    			else{
    				setAsyncResults(msg, m_klass, this);
    			}
    		}
    		catch (IOException e) {
                Registry.registerException("Error:" + e.getMessage());
                // On an I/O failure, a new empty Message is passed through setAsyncResults, which
                // skips the staleness check.
                setAsyncResults(new Message(), m_klass, this);
            }
    	}

    	public String toString() {
			return "UOW: " + m_lts + " page: " + m_page;
		}
	}

    /**
     * Polls every 100 ms and submits a threaded order request for the current period once
     * m_nextUpdate has passed.
     */
    class SchedulerThread implements Runnable {
        /**
         * Volatile, so a stopMeNow call from another thread is seen by the loop.
         */
        private volatile boolean m_shouldRun = true;

		public void stopMeNow() {
			m_shouldRun = false;
		}
		
		public void run() {
			while(m_shouldRun){
				try {
                    long updateAt;
                    synchronized(ScheduleModelUpdater.this){
                        updateAt = m_nextUpdate;
                    }
                    if(System.currentTimeMillis() >= updateAt){
                        // The deadline is pushed out before submitting, so the next 100 ms tick
                        // does not submit again while this request is in flight.
                        delayNextUpdate();
                        submitGetStateJob(m_periodStart, m_periodEnd, true);
                    }
					Thread.sleep(100);
                } catch (InterruptedException e) {
                    Registry.registerException("Error:" + e.getMessage());
                }
			}
		}

	}
	
}
