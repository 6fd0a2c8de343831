/*
 * Drives the scheduler panel end to end against a local page server. Each test loads reference
 * pages and an orders page, runs the updater's startup request, resets DBModel's JVM-wide settings
 * and shows a ClientGUIPanel in a frame on the Swing thread. Tests then act through toolbar
 * buttons, tree ticks, synthetic mouse events or direct controller calls. They check the requests
 * the server recorded and the state of the grid, the pending list and DBModel. Pages are fetched
 * on the updater's own thread, so results are awaited with waitFor, which polls on the Swing
 * thread for up to 5 seconds, while onEdt runs a step there and rethrows its failure on the test
 * thread.
 */
package com.hs.erad.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.swingx.JLabeledTextArea;
import com.hs.swingx.ResizablePanel;
import com.hs.swingx.SnapProvider;
import com.hs.swingx.table.CheckNode;
import com.hs.util.DateTimeUtilities;
import com.hs.util.ThreeStateBoolean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the scheduler panel through ClientGUIPanel and ScheduleController as the
 * applet joins them, against pages served on localhost. The saved day is Wednesday, October 2
 * 2030: a work week from it crosses the month end. Dialogs are answered from the test thread.
 */
public class SchedulerPanelTest {
	/**
	 * Request paths; requests(part) matches by substring, so a path also matches the query string
	 * the server recorded after it.
	 */
	static final String ORDERS = "/scheduler/orders";
	static final String SCHEDULE = "/scheduler/schedule";
	/**
	 * The second argument is 2 for rows placed on the grid and 1 for pending ones. The setup waits
	 * for two boxes (A1, B1) and three list entries (P1 to P3), and a reply that turns "P1\t1\t"
	 * into "P1\t2\t" moves P1 onto the grid.
	 */
	static final String A1 = PageServer.orderRow("A1", 2, "E1", at(2, 9, 0), at(2, 9, 30), "Adams^John");
	static final String B1 = block("B1", "E6", 10);
	/**
	 * P1 asks for October 4 and P2 for October 3, so neither appears on the grid for the saved
	 * day.
	 */
	static final String P1 = PageServer.orderRow("P1", 1, "E1", at(4, 8, 0), at(4, 8, 30), "Baker^Mary");
	static final String P2 = PageServer.orderRow("P2", 1, "E3", at(3, 9, 0), at(3, 9, 20), "Clark^Peter");
	/** Pending, with a procedure but no modality. */
	static final String P3 = PageServer.orderRow("P3", 1, "", at(3, 9, 0), at(3, 9, 45), "Davis^Laura")
		.replace("___NULL___\t___NULL___", "___NULL___\tP2");

	PageServer m_server;
	ScheduleModelUpdater m_updater;
	ClientGUIPanel m_panel;
	JFrame m_frame;

	/** October <day> 2030, local time. */
	static long at(int day, int hour, int minute) {
		// GregorianCalendar months count from zero, so 9 is October.
		return new GregorianCalendar(2030, 9, day, hour, minute).getTimeInMillis();
	}

	static String block(String id, String exam, int hour) {
		// An hour's row on October 2 with no patient; turning the first "n" field into "y" makes
		// it a block, as order("B2").isBlock() confirms in createBlockSendsItAndTheBlockShows.
		return PageServer.orderRow(id, 2, exam, at(2, hour, 0), at(2, hour + 1, 0), "").replaceFirst("\tn\t", "\ty\t");
	}

	@Before
	public void start() throws Exception {
		m_server = new PageServer();
		m_server.referencePages();
		// Registered before the updater starts, so its first fetch of the saved day gets these
		// five rows.
		m_server.ordersPage(ORDERS, A1, B1, P1, P2, P3);
		m_updater = new ScheduleModelUpdater(m_server.communicator(), m_server);
		// Fills DBModel with facilities, modalities, exams and the other reference data before any
		// panel reads it.
		m_updater.doStartupRequest();
		// DBModel keeps the panel's settings for the JVM: each test starts from the same ones.
		DBModel.setCalendarMode(1);
		// Order 1 groups columns by date, and scale 2 gives 30-minute rows; after CALENDAR_BY_TYPE
		// and SHOW_INTERVAL_15 these read 2 and 4.
		DBModel.setCalendarOrder(1);
		DBModel.setCalendarScale(2);
		DBModel.setCalendarDate(2030, 9, 2);
		// Clears the modality selection, the selected order and Follow order, so no earlier test's
		// choices carry over.
		DBModel.cleanSelectedModalities();
		DBModel.setSelectedOrder(null);
		DBModel.setFollowOrder(false);
		onEdt(() -> {
			m_panel = new ClientGUIPanel(m_updater);
			m_frame = new JFrame();
			m_frame.add(m_panel);
			m_frame.setSize(1200, 800);
			m_frame.setVisible(true);
		});
		// The panel loads its orders asynchronously; this waits for A1 and B1 on the grid and P1
		// to P3 in the list.
		waitFor(() -> panels().size() == 2 && m_panel.m_listModel.size() == 3);
		// The panel's own thread scrolls the grid 100 ms after it is built; then it stays put.
		Thread.sleep(300);
		// Pins the scroll at a known offset, so points converted between the grid and the list are
		// the same in every run.
		onEdt(() -> ((JViewport) m_panel.m_grid.getParent()).setViewPosition(new Point(0, 200)));
	}

	@After
	public void stop() throws Exception {
		// The updater stops before the server, so its thread is not left requesting pages from a
		// closed server.
		m_updater.stopMeNow();
		m_server.stop();
		onEdt(() -> m_frame.dispose());
	}

	@Test
	public void calendarDayFetchesItsOrdersOntoTheGrid() throws Exception {
		// One request for the saved day: timeTo is the following day, and the request ends with
		// the context parameter.
		assertEquals(1, requests(ORDERS + "?&timeFrom=20301002&timeTo=20301003&context=test").size());
		assertEquals("2030 9 2", DBModel.getCalendarYear() + " " + DBModel.getCalendarMonth() + " " + DBModel.getCalendarDay());
		// With 20-pixel rows of 30 minutes, 09:00 is row 18, at y 360, and a 30-minute order is
		// one row high. B1's hour from 10:00 covers rows 20 and 21, so it sits at y 400 and is 40
		// high.
		ResizablePanel a = panel("A1");
		ResizablePanel b = panel("B1");
		// 30 minutes a row: 09:00-09:30 on CT North, the block 10:00-11:00 on MR North.
		assertEquals("0 360 20", column(a) + " " + a.getY() + " " + a.getHeight());
		assertEquals("1 400 40", column(b) + " " + b.getY() + " " + b.getHeight());
		// A block and an order are drawn in different colours.
		assertNotEquals(a.getBackground(), b.getBackground());
		assertEquals(order("A1").toFormattedString(), a.getToolTipText());

		// Picking October 3 refetches that day; P2 and P3 ask for it but are pending, so no box is
		// left.
		onEdt(() -> m_panel.m_calendarPanel.setSelectedDate(2030, 9, 3));
		waitFor(() -> requests("timeFrom=20301003&timeTo=20301004").size() == 1 && panels().isEmpty());
		assertEquals(3, DBModel.getCalendarDay());
	}

	@Test
	public void toolbarModesSetThePeriodAcrossTheMonthEnd() throws Exception {
		// Each case is a toolbar command, then the first date and date count it gives, then the
		// period it must request. Wednesday October 2 belongs to the week from Monday September
		// 30, so five days end before October 5 and seven before October 7.
		String[][] cases = {{"CALENDAR_WEEK5", "20300930 5", "timeFrom=20300930&timeTo=20301005"},
			{"CALENDAR_WEEK7", "20300930 7", "timeFrom=20300930&timeTo=20301007"},
			{"CALENDAR_DAY", "20301002 1", "timeFrom=20301002&timeTo=20301003"}};
		for (String[] c : cases) {
			button(c[0]);
			ScheduleGridModel model = m_panel.m_gridModel;
			assertEquals(c[1], DateTimeUtilities.formatDate(model.getFirstDate()) + " " + model.getDatesCount());
			// The fetch runs on the updater's thread, so the test waits for it instead of reading
			// the last request at once.
			waitFor(() -> lastRequest(ORDERS).contains(c[2]));
		}
		// Mode 1 is the single day that the last case returns to.
		assertEquals(1, DBModel.getCalendarMode());
	}

	@Test
	public void toolbarGroupsScalesHidesInfoAndClosedCellsShow() throws Exception {
		button("CALENDAR_WEEK7");
		// Grouped by date: Wednesday is the third date, CT North its first modality.
		waitFor(() -> panels().size() == 2 && column(panel("A1")) == 6);
		button("CALENDAR_BY_TYPE");
		// Grouped by type with seven dates a modality, CT North's Wednesday is 0 × 7 + 2 = 2.
		waitFor(() -> column(panel("A1")) == 2);
		button("SHOW_INTERVAL_15");
		// Rows of 15 minutes and 20 pixels: 09:00 is row 36, at y 720, and A1's 30 minutes take
		// two rows, 40 pixels.
		waitFor(() -> panel("A1").getY() == 720 && panel("A1").getHeight() == 40);
		ScheduleGridModel model = m_panel.m_gridModel;
		// Row 40 is 10:00. CT North works Monday-Friday 07:00-19:00, MR North also on Saturday.
		assertTrue(model.isOpen(40, 2));
		// Column 5 is CT North's Saturday and column 12 MR North's Saturday (7 + 5). Row 24 is
		// 06:00, before CT North opens.
		assertFalse(model.isOpen(40, 5));
		assertFalse(model.isOpen(24, 2));
		assertTrue(model.isOpen(40, 12));
		assertEquals("2 4", DBModel.getCalendarOrder() + " " + DBModel.getCalendarScale());
		button("INFO_SHOW");
		// INFO_SHOW toggles the information panel, which starts visible.
		assertFalse(m_panel.m_infoPanel.isVisible());
	}

	@Test
	public void facilityTicksChangeColumnsAndPendingFilter() throws Exception {
		CheckNode root = (CheckNode) m_panel.m_tree.getModel().getRoot();
		// F1 is the North facility node, parent of CT1 and MR1.
		CheckNode north = node("F1");
		tick(north, ThreeStateBoolean.FALSE);
		// Unticking one facility leaves the root partly ticked and clears both of its modalities.
		assertEquals(ThreeStateBoolean.MIXED, root.getState());
		assertEquals(ThreeStateBoolean.FALSE, node("CT1").getState());
		assertEquals("[US South]", m_panel.m_gridModel.getModalities().toString());
		// P1 (CT North) goes; P2 (US South) and P3 (no modality) stay.
		assertEquals("[P2, P3] 2", pending() + " " + m_panel.m_labelAmount.getText());
		// A1 sits on CT North and B1 on MR North, so both boxes go with their columns.
		assertTrue(panels().isEmpty());

		tick(node("CT1"), ThreeStateBoolean.TRUE);
		// One ticked child makes its facility MIXED; the second turns it and then the root TRUE.
		assertEquals(ThreeStateBoolean.MIXED, north.getState());
		tick(node("MR1"), ThreeStateBoolean.TRUE);
		assertEquals(ThreeStateBoolean.TRUE, north.getState());
		assertEquals(ThreeStateBoolean.TRUE, root.getState());
		assertEquals("[CT North, MR North, US South]", m_panel.m_gridModel.getModalities().toString());
		assertEquals("[P1, P2, P3]", pending());
		assertEquals(2, panels().size());
	}

	@Test
	public void ordersTabClicksShowOrderAndFollowOrderNarrowsGrid() throws Exception {
		JOrderList list = m_panel.m_ordersList;
		// Position of P1 in the pending list; it is read before any filter changes the list.
		int index = index("P1");
		onEdt(() -> {
			list.setSelectedIndex(index);
			// The selection is set first and then the press is sent at the cell's centre, as a
			// real click would arrive.
			mouse(list, MouseEvent.MOUSE_PRESSED, center(list.getCellBounds(index, index)), 1);
		});
		assertSame(order("P1"), m_panel.m_orderInformationPanel.getOrder());
		assertEquals("PIDP1", m_panel.m_patientInformationPanel.m_patientID.getValue());

		onEdt(() -> mouse(panel("A1"), MouseEvent.MOUSE_PRESSED, new Point(5, 5), 1));
		assertSame(order("A1"), m_panel.m_orderInformationPanel.getOrder());
		assertSame(order("A1"), DBModel.getSelectedOrder());
		assertSame(panel("A1"), m_panel.m_grid.getSelectedShape());
		// Pressing a grid box takes the selection from the pending list, so the list shows none.
		assertEquals(-1, list.getSelectedIndex());

		// A long note can be scrolled to.
		JLabeledTextArea info = m_panel.m_orderInformationPanel.info;
		onEdt(() -> info.setValue(String.join(" ", Collections.nCopies(60, "note"))));
		JViewport notes = ((JScrollPane) info.getComponent(1)).getViewport();
		// Sixty copies of "note" make a line wider than the visible area, so the wait ends once
		// the view outgrows the viewport.
		waitFor(() -> notes.getViewSize().width > notes.getExtentSize().width);

		// Following P1 (CT Head: CT North or MR North) jumps to its requested day, October 4.
		tick(node("MR1"), ThreeStateBoolean.FALSE);
		onEdt(() -> {
			list.setSelectedIndex(index);
			m_panel.m_filterCheckBox.setSelected(true);
		});
		waitFor(() -> lastRequest(ORDERS).contains("timeFrom=20301004&timeTo=20301005"));
		// Following replaces the ticks with both modalities that can do P1's procedure, so MR
		// North comes back while following.
		assertEquals("[CT North, MR North]", m_panel.m_gridModel.getModalities().toString());
		assertEquals("20301004", DateTimeUtilities.formatDate(m_panel.m_gridModel.getFirstDate()));
		assertTrue(m_panel.m_gridModel.isSuitable(0));

		// The panel is built again while following (the page was left and came back): the model
		// drops the earlier panel, and switching off brings back the ticks from before following.
		onEdt(() -> {
			m_frame.remove(m_panel);
			m_panel = new ClientGUIPanel(m_updater);
			m_frame.add(m_panel);
			m_frame.validate();
		});
		assertEquals(2, DBModel.getInstance().listeners.size());
		onEdt(() -> m_panel.m_filterCheckBox.setSelected(false));
		// The ticks from before following return: MR North stays off, as it was unticked before.
		assertEquals("[CT North, US South]", m_panel.m_gridModel.getModalities().toString());
		assertEquals(ThreeStateBoolean.FALSE, node("MR1").getState());
	}

	@Test
	public void draggingPendingOrderOntoGridSchedulesIt() throws Exception {
		// The drag controller shows the moving box on this glass pane and hides it again on
		// release.
		JComponent glass = new JPanel();
		OrderDragController drag = m_panel.getDragController();
		onEdt(() -> {
			m_frame.setGlassPane(glass);
			drag.attachGlassPane(glass);
		});
		JOrderList list = m_panel.m_ordersList;
		int index = index("P1");
		// The box's top left corner lands on CT North at 10:03: 10:00 after snapping down.
		Point target = new Point(m_panel.m_grid.getCellRect(20, 0).x + 10, 402);
		// The schedule reply lists P1 as placed at 10:00 on October 2, so the refreshed model puts
		// it on the grid.
		m_server.ordersPage(SCHEDULE, A1, B1, P1.replace("P1\t1\t", "P1\t2\t").replace("20301004_08", "20301002_10"), P2, P3);
		onEdt(() -> {
			Point from = center(list.getCellBounds(index, index));
			Point to = SwingUtilities.convertPoint(m_panel.m_grid, target, list);
			mouse(list, MouseEvent.MOUSE_PRESSED, from, 1);
			mouse(list, MouseEvent.MOUSE_DRAGGED, new Point(to.x - 1, to.y - 1), 1);
			assertTrue(glass.isVisible());
			// P1 lasts 30 minutes, one 20-pixel row.
			assertEquals(20, drag.getMovedBounds().height);
			mouse(list, MouseEvent.MOUSE_RELEASED, new Point(to.x - 1, to.y - 1), 1);
		});
		assertFalse(glass.isVisible());
		waitFor(() -> requests(SCHEDULE).size() == 1);
		// The exam is E1, CT North's exam for P1's procedure, and the 10:00 start keeps P1's
		// 30-minute length.
		assertTrue(requests(SCHEDULE).get(0), requests(SCHEDULE).get(0).contains("?&orderID=P1&version=20260101_080000"
			+ "&devprocID=E1&scheduleStart=20301002_100000&scheduleEnd=20301002_103000"));
		waitFor(() -> panels().size() == 3 && pending().equals("[P2, P3]"));
	}

	/**
	 * With Follow order on, pressing P2 drops P1 from the pending list above it; the drag still
	 * takes P2, not the order that moved up under the pointer.
	 */
	@Test
	public void draggingWhileFollowingTakesThePressedOrder() throws Exception {
		JOrderList list = m_panel.m_ordersList;
		int index = index("P2");
		// The reply is the unchanged listing; only the request's order ID is checked.
		m_server.ordersPage(SCHEDULE, A1, B1, P1, P2, P3);
		onEdt(() -> {
			m_panel.m_filterCheckBox.setSelected(true);
			list.setSelectedIndex(index);
			mouse(list, MouseEvent.MOUSE_PRESSED, center(list.getCellBounds(index, index)), 1);
		});
		assertEquals("[P2, P3]", pending());
		// The same target as in draggingPendingOrderOntoGridSchedulesIt, 10:03 on the first
		// column.
		Point to = SwingUtilities.convertPoint(m_panel.m_grid, new Point(m_panel.m_grid.getCellRect(20, 0).x + 10, 402), list);
		onEdt(() -> mouse(list, MouseEvent.MOUSE_DRAGGED, to, 1));
		// Later, not waited for: a wrong order would get a message box.
		SwingUtilities.invokeLater(() -> mouse(list, MouseEvent.MOUSE_RELEASED, to, 1));
		waitFor(() -> requests(SCHEDULE).size() == 1);
		assertTrue(requests(SCHEDULE).get(0), requests(SCHEDULE).get(0).contains("?&orderID=P2&"));
		// Off again: the ticks saved for following stay for the JVM.
		onEdt(() -> m_panel.m_filterCheckBox.setSelected(false));
	}

	@Test
	public void warningsAskToResubmitAndFailuresChangeNothing() throws Exception {
		// The server answers the first drop with a warning, which the client shows for
		// confirmation.
		m_server.page(SCHEDULE, "#Result=VALIDATEWARNINGS", "#ValidateWarnings", "Outside operating hours", "#ValidateWarningsEnd");
		// x 5 lies in the first column, CT North; y 400 is 10:00.
		onEdt(() -> m_panel.m_controller.doDrop(order("P1"), new Point(5, 400)));
		waitFor(() -> optionPane() != null);
		// Set before answering Yes, so the resubmitted request gets a reply that places P1.
		m_server.ordersPage(SCHEDULE, A1, B1, P1.replace("P1\t1\t", "P1\t2\t").replace("20301004_08", "20301002_10"), P2, P3);
		assertTrue(answer(null, JOptionPane.YES_OPTION).contains("Outside operating hours"));
		// The confirmed request is sent again with ignoreWarnings=true, and P1 then shows as a
		// third box.
		waitFor(() -> requests("&ignoreWarnings=true").size() == 1 && panels().size() == 3);

		m_server.page(SCHEDULE, "#Result=OCCUPIED");
		// Column 2 is US South, where P2's exam can be done, so the request reaches the server and
		// fails there.
		onEdt(() -> m_panel.m_controller.doDrop(order("P2"), new Point(m_panel.m_grid.getCellRect(0, 2).x + 5, 400)));
		// An OCCUPIED result is shown in the text describe gives for it.
		assertEquals(ScheduleController.describe("OCCUPIED"), answer(null, JOptionPane.OK_OPTION));
		m_server.page(SCHEDULE, "#Result=ERROR", "#Error=Order is locked");
		onEdt(() -> m_panel.m_controller.doDrop(order("P2"), new Point(m_panel.m_grid.getCellRect(0, 2).x + 5, 400)));
		// An ERROR result shows the server's own error text.
		assertEquals("Order is locked", answer(null, JOptionPane.OK_OPTION));
		// Neither failure changes the grid or the pending list.
		assertEquals(3, panels().size());
		assertEquals("[P2, P3]", pending());
	}

	@Test
	public void dropPointSnapsDownToSnapSizeAtEachScale() throws Exception {
		// y 113 is row 5 plus 13 pixels: 5.65 rows of 60, 30, 20 and 15 minutes.
		for (String scale : new String[] {"60", "30", "20", "15"}) {
			button("SHOW_INTERVAL_" + scale);
			onEdt(() -> m_panel.m_controller.doDrop(order("P1"), new Point(5, 113)));
		}
		waitFor(() -> requests(SCHEDULE).size() == 4);
		// Each entry is the start and the end time; substring(9) drops the "20301002_" date prefix
		// of the end.
		List<String> starts = new ArrayList<String>();
		for (String request : requests(SCHEDULE)) {
			Matcher m = Pattern.compile("scheduleStart=(\\w+)&scheduleEnd=(\\w+)").matcher(request);
			assertTrue(m.find());
			starts.add(m.group(1) + "-" + m.group(2).substring(9));
		}
		// Sorted because only the set of starts is checked, not the order the requests were sent
		// in.
		Collections.sort(starts);
		// 5.65 rows give 05:39, 02:49, 01:53 and 01:24, which land on 05:35, 02:45, 01:50 and
		// 01:20; each end is 30 minutes later, P1's length.
		assertEquals("[20301002_012000-015000, 20301002_015000-022000, 20301002_024500-031500, 20301002_053500-060500]",
			starts.toString());

		// No exam joins US South and CT Head: the user is told, nothing is sent.
		SwingUtilities.invokeLater(() -> m_panel.m_controller.doDrop(order("P1"),
			new Point(m_panel.m_grid.getCellRect(0, 2).x + 5, 113)));
		assertEquals("The order's procedure cannot be done on US South.", answer(null, JOptionPane.OK_OPTION));
		// The request count stays at 4: nothing was sent for the refused drop.
		assertEquals(4, requests(SCHEDULE).size());
	}

	@Test
	public void movingAndUnschedulingAskAReason() throws Exception {
		Rectangle was = panel("A1").getBounds();
		// Without snapping, 2 pixels are 3 minutes: under RESCHEDULING.THRESHOLD, the box goes back.
		m_panel.m_controller.setSnapToGrid(false);
		// Run with onEdt since no dialog is expected.
		onEdt(() -> drag(panel("A1"), new Point(10, 10), 0, 2));
		assertEquals(was, panel("A1").getBounds());
		m_panel.m_controller.setSnapToGrid(true);

		// An hour later on MR North, whose exam for CT Head is E4.
		SwingUtilities.invokeLater(() -> drag(panel("A1"), new Point(10, 10), was.width + 7, 40));
		answer("Equipment failure", JOptionPane.OK_OPTION);
		waitFor(() -> requests(SCHEDULE).size() == 1);
		assertTrue(requests(SCHEDULE).get(0).contains("orderID=A1&version=20260101_080000&devprocID=E4"
			+ "&scheduleStart=20301002_100000&scheduleEnd=20301002_103000"));
		// The reason comes last, form-encoded, with + for the space.
		assertTrue(requests(SCHEDULE).get(0).endsWith("&reason=Equipment+failure"));
		// The request failed (no page): the grid shows what DBModel holds.
		waitFor(() -> panel("A1").getBounds().equals(was));

		// Stretching the bottom by 20 pixels asks too; cancel puts the box back.
		SwingUtilities.invokeLater(() -> drag(panel("A1"), new Point(10, was.height - 1), 0, 20));
		// The drag is queued on the Swing thread because the reason dialog is modal; cancelling it
		// sends nothing.
		answer(null, JOptionPane.CANCEL_OPTION);
		waitFor(() -> panel("A1").getBounds().equals(was));

		SnapProvider provider = m_panel.m_controller.m_snapProvider;
		// The Unschedule item asks for a reason as well and sends its request to its own path.
		SwingUtilities.invokeLater(() -> item(ResizablePanel.createPopupMenu(provider, Context.ORDER_CONTEXT, order("A1")),
			ResizablePanel.UNSCHEDULE).doClick());
		answer("Patient request", JOptionPane.OK_OPTION);
		waitFor(() -> requests("/scheduler/unschedule").size() == 1);
		assertTrue(requests("/scheduler/unschedule").get(0).contains("?&orderID=A1&version=20260101_080000&timeFrom=20301002"
			+ "&timeTo=20301003&context=test&reason=Patient+request"));
		// Unscheduling does not use the schedule path, so its count stays at 1.
		assertEquals(1, requests(SCHEDULE).size());
	}

	@Test
	public void menusFollowContextAndStatusAndOpenPages() throws Exception {
		SnapProvider provider = m_panel.m_controller.m_snapProvider;
		// A placed order offers Check in and Unschedule, a block Check in only, and a pending
		// order only its details.
		assertEquals("[Order details, Check in, Unschedule]", names(provider.providePopupMenu(Context.ORDER_CONTEXT, order("A1"))));
		assertEquals("[Order details, Check in]", names(provider.providePopupMenu(Context.BLOCK_CONTEXT, order("B1"))));
		assertEquals("[Order details]", names(provider.providePopupMenu(Context.NONSCHEDULED_CONTEXT, order("P1"))));
		assertFalse(provider.canBeDragged(order("B1")));

		JOrderList list = m_panel.m_ordersList;
		int index = index("P1");
		onEdt(() -> {
			// Check in, a double click on a box and a double click on a list cell each send the
			// client to a page. The server records these redirects in the order the clicks happen.
			item(ResizablePanel.createPopupMenu(provider, Context.ORDER_CONTEXT, order("A1")), "Check in").doClick();
			mouse(panel("A1"), MouseEvent.MOUSE_CLICKED, new Point(5, 5), 2);
			mouse(list, MouseEvent.MOUSE_CLICKED, center(list.getCellBounds(index, index)), 2);
		});
		String base = m_server.base();
		assertEquals(3, m_server.m_redirects.size());
		assertTrue(m_server.m_redirects.get(0).startsWith(base + "/checkin?&context=test&orderID=A1&back="));
		assertTrue(m_server.m_redirects.get(1).startsWith(base + "/order?&context=test&orderID=A1&back="));
		assertTrue(m_server.m_redirects.get(2).startsWith(base + "/order?&context=test&orderID=P1&back="));
	}

	@Test
	public void createBlockSendsItAndTheBlockShows() throws Exception {
		// The reply for the new block adds B2, an hour from 13:00 on exam E5.
		m_server.ordersPage("/scheduler/createblock", A1, B1, block("B2", "E5", 13), P1, P2, P3);
		AbstractButton create = find(m_panel, AbstractButton.class, "CALENDAR_NEW");
		SwingUtilities.invokeLater(() -> create.doClick());
		// A one-element array, so the lambda can store the dialog it finds.
		BlockNewPanel[] dialog = {null};
		waitFor(() -> (dialog[0] = find(Window.getWindows())) != null);
		// With the fields still empty, Create leaves the dialog open.
		onEdt(() -> dialog[0].m_createButton.doClick());
		assertTrue(dialog[0].isShowing());
		onEdt(() -> {
			dialog[0].m_dayStart.setText("20301002");
			dialog[0].m_dayEnd.setText("20301002");
			dialog[0].m_blockStartTime.setText("1300");
			dialog[0].m_blockEndTime.setText("1400");
			for (int i = 0; i < dialog[0].m_examsCombo.getItemCount(); i++) {
				// Picks the exam whose text names CT North; the request shows it is E5.
				if (dialog[0].m_examsCombo.getItemAt(i).toString().contains("CT North")) {
					dialog[0].m_examsCombo.setSelectedIndex(i);
				}
			}
			dialog[0].m_createButton.doClick();
		});
		waitFor(() -> requests("/scheduler/createblock").size() == 1 && panels().size() == 3);
		assertTrue(requests("/scheduler/createblock").get(0).contains("?&timeFrom=20301002&timeTo=20301003&context=test"
			+ "&mode=once&blockStart=20301002_130000&blockEnd=20301002_140000&devprocID=E5"));
		assertTrue(order("B2").isBlock());
		// 13:00 is row 26 on 20-pixel rows of 30 minutes, so y 520, in CT North's column 0.
		assertEquals("0 520", column(panel("B2")) + " " + panel("B2").getY());
	}

	@Test
	public void listComboSwitchesWorklistAndRefreshesLists() throws Exception {
		// The reply lists three worklists with North selected, and its table holds only A1, a
		// placed order, so the pending list empties.
		m_server.page("/scheduler/lists", "#Result=OK", "#Lists=All\tNorth\tSouth", "#ListSelected=North",
			"#Columns=" + PageServer.ORDER_COLUMNS, "#Table", A1, "#Tableend");
		onEdt(() -> m_panel.m_selectedListCombo.setSelectedItem("North"));
		waitFor(() -> requests("/scheduler/lists?&context=test&list=North").size() == 1
			&& m_panel.m_selectedListCombo.getItemCount() == 3 && pending().equals("[]"));
		assertEquals("North", m_panel.m_selectedListCombo.getSelectedItem());
		// Only A1 remains on the grid.
		assertEquals(1, panels().size());
	}

	@Test
	public void automaticRefreshUpdatesAndFailedOneKeeps() throws Exception {
		// A1 is moved to 11:00 and P1 is left out, as if scheduled elsewhere.
		m_server.ordersPage(ORDERS, A1.replace("20301002_09", "20301002_11"), B1, P2, P3);
		// Zero makes the updater's next scheduled refresh due at once.
		m_updater.m_nextUpdate = 0;
		// 11:00 is row 22, at y 440.
		waitFor(() -> panel("A1").getY() == 440 && pending().equals("[P2, P3]"));
		// Automatic refreshes carry norefresh=true before the context parameter.
		assertTrue(lastRequest(ORDERS).endsWith("&norefresh=true&context=test"));

		// Without a page the next refresh fails.
		m_server.m_pages.remove(ORDERS);
		int count = requests(ORDERS).size();
		m_updater.m_nextUpdate = 0;
		waitFor(() -> requests(ORDERS).size() == count + 1);
		// Gives a failed reply time to be applied before checking that the grid and the list kept
		// the last good state.
		Thread.sleep(300);
		waitFor(() -> panel("A1").getY() == 440 && pending().equals("[P2, P3]"));
	}

	// helpers

	void tick(CheckNode node, ThreeStateBoolean state) throws Exception {
		// Sets the node's state and then applies the listener's resulting modality set to the
		// panel, both on the Swing thread.
		onEdt(() -> {
			m_panel.selectNode(node, state);
			m_panel.changeModalitiesList(m_panel.m_nodeListener.getSelectedModalities());
		});
	}

	CheckNode node(String id) {
		// Breadth-first through the tree, matching a modality by its ID or a facility by its code;
		// returns null if none matches.
		Enumeration<?> nodes = ((CheckNode) m_panel.m_tree.getModel().getRoot()).breadthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			CheckNode node = (CheckNode) nodes.nextElement();
			Object o = node.getUserObject();
			if (o instanceof ModalityInterface && ((ModalityInterface) o).getID().equals(id)
				|| o instanceof com.hs.erad.model.Facility && ((com.hs.erad.model.Facility) o).getFacilityCode().equals(id)) {
				return node;
			}
		}
		return null;
	}

	List<ResizablePanel> panels() {
		// The controller's live list of grid boxes, read by most checks inside waitFor.
		return m_panel.m_controller.m_panels;
	}

	ResizablePanel panel(String id) {
		for (ResizablePanel panel : panels()) {
			if (((Order) panel.getObject()).getID().equals(id)) {
				return panel;
			}
		}
		return null;
	}

	Order order(String id) {
		// Looks on the grid first and then among DBModel's unscheduled orders; returns null if the
		// order is in neither.
		ResizablePanel panel = panel(id);
		if (panel != null) {
			return (Order) panel.getObject();
		}
		for (Order order : DBModel.getInstance().getUnscheduledOrders()) {
			if (order.getID().equals(id)) {
				return order;
			}
		}
		return null;
	}

	String pending() {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < m_panel.m_listModel.size(); i++) {
			ids.add(m_panel.m_listModel.get(i).getID());
		}
		// IDs in list order, for example "[P2, P3]".
		return ids.toString();
	}

	int index(String id) {
		for (int i = 0; i < m_panel.m_listModel.size(); i++) {
			if (m_panel.m_listModel.get(i).getID().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	int column(ResizablePanel panel) {
		// Takes the grid column under the box's horizontal centre.
		return m_panel.m_grid.columnAtX(panel.getX() + panel.getWidth() / 2);
	}

	List<String> requests(String part) {
		List<String> found = new ArrayList<String>();
		// Locked on the server's request list, which grows from other threads while the test reads
		// it; the matches are copied out.
		synchronized (m_server.m_requests) {
			for (String request : m_server.m_requests) {
				if (request.contains(part)) {
					found.add(request);
				}
			}
		}
		return found;
	}

	String lastRequest(String part) {
		List<String> found = requests(part);
		// Gives "" when nothing matched, so contains checks simply fail and waitFor keeps polling.
		return found.isEmpty() ? "" : found.get(found.size() - 1);
	}

	void button(String command) throws Exception {
		onEdt(() -> find(m_panel, AbstractButton.class, command).doClick());
	}

	static <T> T find(Container container, Class<T> type, String command) {
		for (Component child : container.getComponents()) {
			// Depth-first through the container tree, returning the first match by action command;
			// the cast assumes the requested type is a button.
			if (type.isInstance(child) && command.equals(((AbstractButton) child).getActionCommand())) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, command) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static BlockNewPanel find(Window[] windows) {
		for (Window window : windows) {
			// Only a showing dialog counts, so a closed dialog from earlier does not match.
			if (window instanceof BlockNewPanel && window.isShowing()) {
				return (BlockNewPanel) window;
			}
		}
		return null;
	}

	static JMenuItem item(JPopupMenu menu, String name) {
		for (Component item : menu.getComponents()) {
			if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(name)) {
				return (JMenuItem) item;
			}
		}
		return null;
	}

	static String names(JMenuItem[] items) {
		List<String> names = new ArrayList<String>();
		for (JMenuItem item : items) {
			names.add(item.getText());
		}
		return names.toString();
	}

	static Point center(Rectangle r) {
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}

	static void mouse(Component c, int id, Point p, int clicks) {
		// Pressed and dragged events carry the left-button-down mask; dragged events name no
		// button.
		boolean down = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED;
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), down ? InputEvent.BUTTON1_DOWN_MASK : 0,
			p.x, p.y, clicks, false, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
	}

	/** Presses at the point of c, drags by dx, dy in its parent and releases there. */
	static void drag(Component c, Point from, int dx, int dy) {
		// The end point is kept in parent coordinates and converted back at each event, so the
		// release lands on the same parent point even if the box has moved during the drag.
		Point start = SwingUtilities.convertPoint(c, from, c.getParent());
		Point end = new Point(start.x + dx, start.y + dy);
		mouse(c, MouseEvent.MOUSE_PRESSED, from, 1);
		mouse(c, MouseEvent.MOUSE_DRAGGED, SwingUtilities.convertPoint(c.getParent(), end, c), 1);
		mouse(c, MouseEvent.MOUSE_RELEASED, SwingUtilities.convertPoint(c.getParent(), end, c), 1);
	}

	static JOptionPane optionPane() {
		// Finds the first showing dialog whose content pane begins with a JOptionPane, the layout
		// of the dialogs JOptionPane creates; returns null if none.
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponentCount() > 0
				&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
				return (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
			}
		}
		return null;
	}

	/** Waits for an option pane, gives it the input (if any) and the answer; returns its message. */
	static String answer(Object input, int value) throws Exception {
		JOptionPane[] pane = {null};
		waitFor(() -> (pane[0] = optionPane()) != null);
		onEdt(() -> {
			if (input != null) {
				pane[0].setInputValue(input);
			}
			// Setting the value closes the dialog and gives the waiting code this answer.
			pane[0].setValue(value);
		});
		// Read after the dialog is answered; String.valueOf turns a null message into "null".
		return String.valueOf(pane[0].getMessage());
	}

	interface Job {
		void run() throws Exception;
	}

	static void onEdt(Job job) throws Exception {
		Exception[] failure = {null};
		AssertionError[] error = {null};
		// Exceptions and assertion failures are caught inside the job and rethrown here, so they
		// reach JUnit unwrapped on the test thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			}
			catch (Exception e) {
				failure[0] = e;
			}
			catch (AssertionError e) {
				error[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		if (error[0] != null) {
			throw error[0];
		}
	}

	/** Checks on the Swing thread until true, for at most 5 seconds. */
	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		boolean[] ok = {false};
		while (true) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					// A RuntimeException counts as false: a lookup such as panel("A1") can return
					// null before the boxes exist.
					ok[0] = condition.getAsBoolean();
				}
				catch (RuntimeException e) {
					ok[0] = false;
				}
			});
			if (ok[0]) {
				return;
			}
			// Fails once the 5 seconds are over, then sleeps 20 ms between checks.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
