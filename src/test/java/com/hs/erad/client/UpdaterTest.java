/*
 * Checks ScheduleModelUpdater against a local page server loaded with reference pages. The test
 * itself is the result listener: each callback appends "sync" or "async", the result string and
 * the table size to m_results. Each test calls start first, and stop ends the updater before the
 * server.
 */
package com.hs.erad.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hs.erad.model.Facility;
import com.hs.erad.model.ModalityInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class UpdaterTest implements ResultListener {

	private PageServer m_server;
	private ScheduleModelUpdater m_updater;
	private List<String> m_results = new ArrayList<String>();

	/**
	 * Called by each test rather than run by JUnit, so a test can set up the server before its
	 * first request.
	 */
	private void start() throws Exception {
		m_server = new PageServer();
		m_server.referencePages();
		m_updater = new ScheduleModelUpdater(m_server.communicator(), m_server);
		m_updater.setResultListener(this);
	}

	@After
	public void stop() {
		m_updater.stopMeNow();
		m_server.stop();
	}

	public void resultsReady(long serverTime, String result, Collection table) {
		m_results.add("sync " + result + " " + table.size());
	}

	public void asyncResultsReady(long serverTime, String result, Collection table) {
		m_results.add("async " + result + " " + table.size());
	}

	@Test
	public void startupFillsModel() throws Exception {
		start();
		// The startup request fills the DBModel that getDbModel returns.
		assertTrue(m_updater.doStartupRequest());
		DBModel db = m_updater.getDbModel();
		Facility[] facilities = db.getFacilities();
		assertEquals("[North Clinic, South Clinic]", Arrays.toString(facilities));
		assertEquals(2, db.getModalitiesForFacility(facilities[0]).size());
		ModalityInterface us2 = db.getModalitiesForFacility(facilities[1]).iterator().next();
		// Operating hours are in minutes after midnight: 480 is 08:00 and 1020 is 17:00.
		assertEquals("US2 480-1020", us2.getID() + " " + us2.getOperatingFrom() + "-" + us2.getOperatingTo());
		assertEquals(4, db.getProcedures().length);
		assertEquals(6, db.getExams().length);
		assertEquals(2, db.getBlockableExamsList().size());
		assertEquals("[Patient request, Equipment failure]", Arrays.toString(DBModel.getReasons()));
		assertEquals("mmm dd, yyyy HH:mm $0, $1 $1 $0", DBModel.getDateFormat() + " " + DBModel.getTimeFormat() + " "
				+ DBModel.getNameListFormat() + " " + DBModel.getNameCommonFormat());
		assertEquals(95, m_updater.getStatusProgress());
		// Startup hands six results to the listener.
		assertEquals(6, m_results.size());
	}

	/**
	 * The session-expired header sends the client to the logout page, and nothing it or a later
	 * reply carries reaches the listener.
	 */
	@Test
	public void logoutHeaderRedirectsAndSilences() throws Exception {
		start();
		// The server sends the communicator's auth header back on the first reply, which the
		// test's comment calls the session-expired header.
		m_server.m_header = m_server.communicator().getAuthHeader();
		m_updater.submitGetFacilitiesJob();
		m_server.m_header = null;
		m_updater.submitGetFacilitiesJob();
		// Both requests reach the server; only their replies are held back.
		assertEquals(2, m_server.m_requests.size());
		assertEquals(Arrays.asList(m_server.base() + "/logout"), m_server.m_redirects);
		assertEquals(0, m_results.size());
	}

	@Test
	public void failedRequestReportsEmptyAsyncResult() throws Exception {
		start();
		// With the server stopped the request fails.
		m_server.stop();
		int before = Registry.getExceptions().size();
		m_updater.submitGetStateJob(0, 1, false);
		// The failed request gives one async result with an empty result string and an empty
		// table, hence the two spaces.
		assertEquals(Arrays.asList("async  0"), m_results);
		// The failure is logged after any earlier entries, so it is read at index before.
		assertTrue(Registry.getExceptions().get(before).startsWith("Error:"));
	}
}
