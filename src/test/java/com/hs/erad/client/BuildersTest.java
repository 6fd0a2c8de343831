/*
 * Tests that server tables become model objects: build wraps a header and rows in a Message framed
 * as the server sends it and hands it to the Communicator's builder for the type. The first test
 * builds tables in order, facilities, procedures, modalities, exams, then orders, because later
 * rows name earlier objects by id; the second feeds DBModel orders directly. m_comm must be set
 * before build is called, which only the first test does.
 */
package com.hs.erad.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hs.erad.model.Exam;
import com.hs.erad.model.Facility;
import com.hs.erad.model.Modality;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.ModelObject;
import com.hs.erad.model.Order;
import com.hs.erad.model.OrderStatus;
import com.hs.erad.model.Procedure;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

public class BuildersTest {

	private Communicator m_comm;

	/**
	 * columns and each row are tab-separated; the #Columns, #Table and #Tableend lines frame them.
	 */
	private List<ModelObject> build(Class<?> type, String columns, String... rows) {
		Message message = new Message();
		message.add("#Columns=" + columns);
		message.add("#Table");
		for (String row : rows)
			message.add(row);
		message.add("#Tableend");
		return m_comm.getAbstractValues(message, m_comm.getBuilder(type));
	}

	/**
	 * Rows become objects that later tables find in the Registry; a modality without 0DOT stays
	 * open to the day's end, one with ___NULL___ hours takes its facility's, one without 0DOD
	 * or with a ___NULL___ one keeps the default working days, and an order row without 0ZVE
	 * keeps its times but reports the version.
	 */
	@Test
	public void modalityAndOrderFromTableRows() throws Exception {
		m_comm = new Communicator(new File("src/main/webapp/").toURI().toURL(), "properties.config");
		Facility f1 = (Facility) build(Facility.class, "0FID\t0FNA\t0FOF\t0FOT", "F1\tNorth\t0700\t1900").get(0);
		build(Procedure.class, "0PID\t0PNA\t0PDU\t0PBL", "P1\tCT Head\t30\tn");
		List<ModelObject> modalities = build(ModalityInterface.class, "0DID\t0DNA\t0DFA\t0DOF\t0DOD",
				"CT1\tCT North\tF1\t___NULL___\t1111100", "CT2\tCT South\tF1\t0800\t___NULL___");
		ModalityInterface ct = (ModalityInterface) modalities.get(0);
		assertSame(f1, ct.getFacility());
		// CT1's 0DOF is ___NULL___, so it takes F1's 0700, 7 × 60 = 420; with no 0DOT column the
		// end stays 1440.
		assertEquals(420, ct.getOperatingFrom());
		assertEquals(1440, ct.getOperatingTo());
		// With 0DOD 1111100, days 0 to 4 are working days and day 5 is not.
		assertTrue(ct.isWorkingDay(4));
		assertFalse(ct.isWorkingDay(5));
		ModalityInterface mr = (ModalityInterface) build(ModalityInterface.class, "0DID\t0DNA\t0DFA", "MR1\tMR North\tF1").get(0);
		// MR1 sends no 0DOD and CT2 sends ___NULL___; both keep days 0 and 5 as working days.
		assertTrue(mr.isWorkingDay(0) && mr.isWorkingDay(5));
		ModalityInterface ct2 = (ModalityInterface) modalities.get(1);
		assertTrue(ct2.isWorkingDay(0) && ct2.isWorkingDay(5));
		Exam exam = (Exam) build(Exam.class, "0EID\t0EDI\t0EPI", "E1\tCT1\tP1").get(0);
		// The exam row has no duration column, so the expected 30 minutes comes from P1.
		assertEquals(30, exam.getDuration());
		assertEquals("CT Head on CT North", exam.toString());

		// The check below compares against this count, so entries recorded earlier do not matter.
		int before = Registry.getExceptions().size();
		List<ModelObject> orders = build(Order.class, "0ZID\t0ZST\t0ZSS\t0ZSE\t0ZDP\t0EDI\t0EPI\t0TNA\t0TID",
				"O1\t2\t20260105_093000\t20260105_100000\t\tCT1\tP1\tAdams^John^^^\tPID1",
				"O2\t3\t20260105_100000\t20260105_103000\tE1\t___NULL___\t___NULL___\t^^^^\tPID2",
				"O3\t7\t20260105_110000\t20260105_113000\tE1\t\t\t\t");
		Order o1 = (Order) orders.get(0);
		assertSame(exam, Registry.getInstance().get(Exam.class, o1.getExamID()));
		// 09:30 to 10:00 is 30 minutes, 1,800,000 ms.
		assertEquals(30 * 60000L, o1.getScheduledDuration());
		// None of the three order rows has a 0ZVE column: O1 is expected to report 0 here, and
		// three new entries are expected for the three rows.
		assertEquals(0, o1.getLastModified());
		assertEquals(3, Registry.getExceptions().size() - before);
		// The name Adams^John^^^ is expected as "Adams, John", with no trace of the empty trailing
		// parts.
		assertEquals("Adams, John", o1.getPatient().getPatientName().toString());
		assertTrue(o1.isUnschedulable());
		assertSame(OrderStatus.CHECKEDIN, ((Order) orders.get(1)).getStatus());
		assertFalse(((Order) orders.get(1)).isUnschedulable());
		// An unknown status 7 still builds an order, shown by its number, and it is registered
		// under O3.
		assertEquals("Status 7", ((Order) orders.get(2)).getStatus().toString());
		assertSame(orders.get(2), Registry.getInstance().get(Order.class, "O3"));
	}

	/**
	 * Orders merged on Dec 31 and Jan 1 are found from a Dec 30 afternoon over 3 days; the pending
	 * one stays out of the grid.
	 */
	@Test
	public void ordersFoundAcrossYearEnd() {
		DBModel db = DBModel.getInstance();
		ModalityInterface ct = new Modality("CT1", "CT", null);
		Exam exam = new Exam("E1", ct, new Procedure("P1", "Head", 30, false), 30);
		// GregorianCalendar months are 0-based: 11 is December and 0 is January.
		Order dec31 = order("A", 2, exam, new GregorianCalendar(2026, 11, 31, 9, 0));
		Order jan1 = order("B", 2, exam, new GregorianCalendar(2027, 0, 1, 0, 0));
		Order pending = order("C", 1, exam, new GregorianCalendar(2026, 11, 31, 10, 0));
		// Merged out of order; the queries below still expect the orders by start time.
		db.mergeOrders(Arrays.asList(jan1, pending, dec31));
		long dec30 = new GregorianCalendar(2026, 11, 30, 15, 0).getTimeInMillis();
		// From the Dec 30 afternoon, 3 days reach Jan 1, so the midnight order is included; with 2
		// days it falls outside.
		assertEquals(Arrays.asList(dec31, jan1), new ArrayList<Order>(db.getOrdersFor(dec30, 3, Arrays.asList(ct))));
		assertEquals(Arrays.asList(dec31), new ArrayList<Order>(db.getOrdersFor(dec30, 2, Arrays.asList(ct))));
		// Status 1 is pending: that order is expected only among the unscheduled orders, in
		// neither grid query.
		assertEquals(Arrays.asList(pending), new ArrayList<Order>(db.getUnscheduledOrders()));
	}

	private Order order(String id, int status, Exam exam, GregorianCalendar start) {
		long time = start.getTimeInMillis();
		// The end is the start plus 1,800,000 ms, 30 minutes.
		return new Order(id, OrderStatus.getStatus(status), exam, null, time, time + 1800000, 0);
	}
}
