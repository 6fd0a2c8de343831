package com.hs.erad.client;

import com.hs.erad.model.Exam;
import com.hs.erad.model.ModalityInterface;
import com.hs.erad.model.Order;
import com.hs.swingx.ResizablePanel;
import com.hs.swingx.SnapProvider;
import com.hs.swingx.calendar.DateSelectionListener;
import com.hs.swingx.calendar.LocaleStateListener;
import com.hs.util.CalendarFactory;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Joins the scheduler's parts: it turns the calendar's selection and the toolbar's codes into the
 * grid model's period and layout, fetches and merges the orders, puts each order on the grid as a
 * ResizablePanel, and turns drops, moves, resizes and menu choices into the updater's requests.
 * Replies arrive on worker threads; they reach the model and the grid on the Swing thread.
 */
public class ScheduleController implements ResultListener, WarningsListener, DBModelListener,
		DateSelectionListener, LocaleStateListener {
	static final Color SCHEDULED = new Color(190, 210, 255);
	static final Color DONE = new Color(200, 235, 200);
	static final Color BLOCK = new Color(175, 175, 175);

	public SnapProvider m_snapProvider;
	public OrderDragController orderDragController;

	ScheduleModelUpdater m_updater;
	ScheduleGridModel m_model;
	ScheduleGrid m_grid;
	ClientGUIPanel m_parent;
	boolean m_snapToGrid;
	List<ResizablePanel> m_panels = new ArrayList<ResizablePanel>();
	PanelListener m_panelListener = new PanelListener();

	public ScheduleController() {
		m_snapProvider = new OrderSnapProvider();
		orderDragController = new OrderDragController(this);
	}

	public void setUpdater(ScheduleModelUpdater updater) {
		m_updater = updater;
	}

	public void setModel(ScheduleGridModel model) {
		m_model = model;
	}

	public ScheduleGridModel getModel() {
		return m_model;
	}

	public void setGrid(ScheduleGrid grid) {
		m_grid = grid;
	}

	public ScheduleGrid getGrid() {
		return m_grid;
	}

	/**
	 * True: drops, moves and resizes snap to SNAP.SIZE minutes; false: to the minute.
	 */
	public void setSnapToGrid(boolean snap) {
		m_snapToGrid = snap;
	}

	public void setParentPanel(ClientGUIPanel parent) {
		m_parent = parent;
	}

	public OrderDragController getDragController() {
		return orderDragController;
	}

	/**
	 * Minutes to pixels on the grid at its current scale.
	 */
	public int logicY2real(int minutes) {
		return m_grid.minutesToPixels(minutes);
	}

	int snapSize() {
		// With snapping off, every minute is a step.
		return m_snapToGrid ? m_updater.m_communicator.getSnapSize() : 1;
	}

	/**
	 * The minute of the day at the grid y, to the nearest snap step.
	 */
	int minutesAt(int y) {
		int step = snapSize();
		// For example, with a from-hour of 7 and a 15-minute step, a y worth 52.4 minutes gives 3
		// steps, so 420 + 45 = 465, which is 07:45.
		return m_model.getFromHour() * 60 + (int) Math.round(m_grid.pixelsToMinutes(y) / step) * step;
	}

	/**
	 * The grid y snapped to the nearest snap step.
	 */
	int snapY(int y) {
		return logicY2real(minutesAt(y) - m_model.getFromHour() * 60);
	}

	/**
	 * The time of the date (midnight) at the minute of the day, on the wall clock.
	 */
	static long timeAt(long date, int minutes) {
		// Seconds and milliseconds stay those of date, so date must be a midnight; 465 minutes
		// gives 07:45 on the wall clock, which is not always 465 elapsed minutes.
		Calendar calendar = CalendarFactory.getGregorianCalendarInstance();
		calendar.setTimeInMillis(date);
		calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
		calendar.set(Calendar.MINUTE, minutes % 60);
		return calendar.getTimeInMillis();
	}

	/**
	 * Rebuilds the boxes on the grid, one per order; orders are put above blocks. The pending list
	 * follows, since its filter is the grid's modalities.
	 */
	public void setOrders(Collection<Order> orders) {
		// Old boxes and the selection go first, so no selection points at a removed box.
		for (ResizablePanel panel : m_panels) {
			m_grid.remove(panel);
		}
		m_panels.clear();
		m_grid.setSelectedShape(null);
		for (Order order : orders) {
			// The ternary takes the whole concatenation, so a block shows just "Block".
			String text = order.isBlock() ? "Block" : PatientNameFormatter.formatLong(order.getPatient().getPatientName())
				+ ", " + order.getProcedure();
			ResizablePanel panel = new ResizablePanel(text, SwingConstants.LEFT, order, m_snapProvider, 0);
			panel.setToolTipText(order.toFormattedString());
			// Grey for blocks, SCHEDULED for orders that can still be unscheduled, and DONE for
			// the rest.
			panel.setBackground(order.isBlock() ? BLOCK : order.isUnschedulable() ? SCHEDULED : DONE);
			if (order.isBlock()) {
				panel.setContext(Context.BLOCK_CONTEXT);
				m_grid.add(panel);
			}
			else {
				// Index 0 is painted last, so orders lie over blocks, which are appended.
				m_grid.add(panel, 0);
			}
			panel.addMouseListener(m_panelListener);
			m_panels.add(panel);
			if (order.equals(DBModel.getSelectedOrder())) {
				// The reply's copy of the selected order replaces the one shown.
				m_grid.setSelectedShape(panel);
				DBModel.setSelectedOrder(order);
				if (m_parent != null) {
					m_parent.showOrderInformation(m_grid, order);
				}
			}
		}
		m_grid.validate();
		m_grid.repaint();
		if (m_parent != null) {
			m_parent.filterOrders();
		}
	}

	/**
	 * Puts a pending order where it was dropped: the column gives date and modality, y the start,
	 * snapped down to SNAP.SIZE minutes; the exam of that modality for the order's procedure gives
	 * the end.
	 */
	public void doDrop(Order order, Point point) {
		int column = m_grid.columnAtX(point.x);
		if (column < 0 || m_grid.rowAtY(point.y) < 0) {
			return;
		}
		ModalityInterface modality = m_model.getModalityAt(column);
		Exam exam = DBModel.getInstance().findExam(modality, order.getProcedure());
		// With no exam for this modality, a message is shown and no request is sent.
		if (exam == null) {
			showMessage("The order's procedure cannot be done on " + modality + ".");
			return;
		}
		int step = snapSize();
		// Truncated, where minutesAt rounds, so the start is the step holding the point: 59
		// minutes with a 15-minute step gives 45.
		int minutes = m_model.getFromHour() * 60 + (int) (m_grid.pixelsToMinutes(point.y) / step) * step;
		long start = timeAt(m_model.getDateAt(column), minutes);
		// 60000L makes the end a long, so a 30-minute exam adds 1,800,000 ms. A drop asks for no
		// reason.
		m_updater.rescheduleOrder(order.getID(), order.getLastModified(), exam.getID(), start,
			start + exam.getDuration() * 60000L, null);
	}

	/**
	 * A box was let go: a resize, a move to another column or one of at least
	 * RESCHEDULING.THRESHOLD minutes asks a reason and reschedules; anything else (or a cancel)
	 * puts the box back.
	 */
	void placed(ResizablePanel panel) {
		Order order = (Order) panel.getObject();
		Rectangle now = panel.getBounds();
		Rectangle was = m_grid.getBoundsFor(order);
		// If there are no stored bounds, or none changed (a plain click), there is nothing to do.
		if (was == null || now.equals(was)) {
			return;
		}
		int column = m_grid.columnAtX(now.x + now.width / 2);
		ModalityInterface modality = m_model.getModalityAt(column);
		long start = timeAt(m_model.getDateAt(column), minutesAt(now.y));
		boolean resized = now.height != was.height;
		// A resize takes the new height's snapped minutes; for example, 07:45 to 08:30 gives 45
		// minutes and 2,700,000 ms. A move keeps the scheduled duration.
		long duration = resized ? m_snapProvider.getDurationFor(now, order) * 60000L : order.getScheduledDuration();
		// For example, with a 10-minute threshold, a 5-minute shift in the same column is no move,
		// and the box goes back.
		boolean moved = column != m_grid.columnAtX(was.x + was.width / 2)
			|| Math.abs(start - order.getScheduledStartTime()) >= m_updater.m_communicator.getReschedulingThreshold() * 60000L;
		Exam exam = DBModel.getInstance().findExam(modality, order.getProcedure());
		if ((moved || resized) && exam == null) {
			showMessage("The order's procedure cannot be done on " + modality + ".");
		}
		else if (moved || resized) {
			String reason = askReason("Reschedule");
			if (reason != null) {
				m_updater.rescheduleOrder(order.getID(), order.getLastModified(), exam.getID(), start, start + duration, reason);
				// No relayout: the box stays where it was let go until a reply rebuilds the grid.
				return;
			}
		}
		// Invalidating first makes validate lay the boxes out again, putting this one back at its
		// order's bounds.
		m_grid.invalidate();
		m_grid.validate();
		m_grid.repaint();
	}

	/**
	 * One of DBModel.getReasons(), or null when the user cancels.
	 */
	String askReason(String title) {
		String[] reasons = DBModel.getReasons();
		// With no reasons, JOptionPane offers a free text field instead of a list; cancel gives
		// null.
		return (String) JOptionPane.showInputDialog(m_grid, "Reason:", title, JOptionPane.QUESTION_MESSAGE, null,
			reasons.length == 0 ? null : reasons, reasons.length == 0 ? null : reasons[0]);
	}

	void showMessage(String text) {
		JOptionPane.showMessageDialog(m_grid, text, "Scheduler", JOptionPane.WARNING_MESSAGE);
	}

	void openDoubleClickPage(Order order) {
		m_updater.m_dispatcher.redirectTo(m_updater.m_communicator.getDoubleClickPage(DBModel.getServerBase(),
			DBModel.getContext(), order.getID()));
	}

	/**
	 * The calendar's selection mode follows (ClientGUIPanel); its new selection fetches the
	 * period's orders through dateSelected.
	 */
	public void changeCalendarMode(int mode) {
		DBModel.setCalendarMode(mode);
		m_model.setMode(mode);
	}

	public void changeCalendarOrder(int order) {
		DBModel.setCalendarOrder(order);
		m_model.setOrder(order);
	}

	/**
	 * The grid keeps showing the same time at its top.
	 */
	public void changeCalendarMinutesScale(int scale) {
		final Rectangle visible = m_grid.getVisibleRect();
		// The minute at the top is kept before the scale changes; any fraction is dropped.
		final int minutes = (int) m_grid.pixelsToMinutes(visible.y);
		DBModel.setCalendarScale(scale);
		m_model.setScale(scale);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				visible.y = logicY2real(minutes);
				m_grid.scrollRectToVisible(visible);
			}
		});
	}

	public void dateSelected(long firstDay, int days) {
		// The period is set first, since modelChanged at the end reads it back.
		m_model.setPeriod(firstDay, days);
		DBModel.setCalendarDate(DateTimeUtilities.getYear(firstDay), DateTimeUtilities.getMonth(firstDay),
			DateTimeUtilities.getDay(firstDay));
		DBModel.updateLastAccess();
		m_updater.getOrdersForced(firstDay, days);
		modelChanged();
	}

	public void localeChanged(Locale locale) {
		DBModel.getInstance().setLocale(locale);
	}

	/**
	 * An OK reply carries the whole picture: it replaces DBModel's orders. Any other result is
	 * shown (ERROR and VALIDATEERRORS already were, through error) and the grid goes back to what
	 * DBModel holds.
	 */
	@SuppressWarnings("unchecked")
	public void resultsReady(final long serverTime, final String result, final Collection table) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (ScheduleModelUpdater.STATUS_OK.equalsIgnoreCase(result)) {
					DBModel.setServerTime(serverTime);
					DBModel.getInstance().mergeOrders(table);
					return;
				}
				// Those two arrive through error as well, so they are not shown twice.
				if (!ScheduleModelUpdater.STATUS_ERROR.equalsIgnoreCase(result)
						&& !ScheduleModelUpdater.STATUS_ERRORS.equalsIgnoreCase(result)) {
					showMessage(describe(result));
				}
				modelChanged();
			}
		});
	}

	/**
	 * A failed request (empty result) changes nothing; a box moved for it goes back to what
	 * DBModel holds.
	 */
	public void asyncResultsReady(long serverTime, String result, Collection table) {
		// A null or empty result is a failed request; anything else is handled as a normal reply.
		if (result != null && result.length() > 0) {
			resultsReady(serverTime, result, table);
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				modelChanged();
			}
		});
	}

	static String describe(String result) {
		if (ScheduleModelUpdater.STATUS_NOTCURRENT.equalsIgnoreCase(result)) {
			return "The order was changed by someone else meanwhile. Nothing was changed.";
		}
		if (ScheduleModelUpdater.STATUS_OCCUPIED.equalsIgnoreCase(result)) {
			return "That time is already occupied. Nothing was changed.";
		}
		if (ScheduleModelUpdater.STATUS_BLOCKED.equalsIgnoreCase(result)) {
			return "That time is blocked. Nothing was changed.";
		}
		if (ScheduleModelUpdater.STATUS_DOUBLE.equalsIgnoreCase(result)) {
			return "That would book the order twice. Nothing was changed.";
		}
		return "The server answered " + result + ". Nothing was changed.";
	}

	/**
	 * Asks whether to go on despite the warnings; yes resubmits the last action with
	 * ignoreWarnings. The reply itself never updates the model.
	 */
	public boolean warn(final List<String> warnings) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StringBuilder text = new StringBuilder();
				for (String warning : warnings) {
					String registered = DBModel.getRegisteredWarning(warning);
					// A registered text replaces the warning's code; an unknown warning shows as
					// it is.
					text.append(registered == null ? warning : registered).append('\n');
				}
				text.append("\nSchedule anyway?");
				if (JOptionPane.showConfirmDialog(m_grid, text.toString(), "Warnings", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
					m_updater.resubmitLastAction();
				}
				else {
					modelChanged();
				}
			}
		});
		// Always false at once: the dialog runs later on the Swing thread.
		return false;
	}

	public void error(List<String> errors) {
		error(String.join("\n", errors));
	}

	public void error(final String error) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				showMessage(error.length() == 0 ? "The server reported an error. Nothing was changed." : error);
			}
		});
	}

	public void modelChanged() {
		// This touches Swing components, so it must run on the Swing thread; the reply paths here
		// post it there.
		setOrders(DBModel.getInstance().getOrdersFor(m_model.getFirstDate(), m_model.getDatesCount(),
			m_model.getModalities()));
	}

	public void selectedListChanged() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_parent.updateLists();
			}
		});
	}

	/**
	 * Selects a box on press, opens the double-click page on a double click, and takes the box's
	 * new place on release.
	 */
	class PanelListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			ResizablePanel panel = (ResizablePanel) e.getSource();
			m_grid.setSelectedShape(panel);
			m_parent.showOrderInformation(m_grid, (Order) panel.getObject());
			DBModel.setSelectedOrder((Order) panel.getObject());
		}

		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
				openDoubleClickPage((Order) ((ResizablePanel) e.getSource()).getObject());
			}
		}

		public void mouseReleased(MouseEvent e) {
			// Only a left release places the box; other buttons reschedule nothing.
			if (SwingUtilities.isLeftMouseButton(e)) {
				placed((ResizablePanel) e.getSource());
			}
		}
	}

	/**
	 * The grid's geometry for the boxes, in steps of SNAP.SIZE minutes, and the orders' menus.
	 * Only scheduled orders that are not blocks and not yet checked in move.
	 */
	class OrderSnapProvider implements SnapProvider {
		public int getMinimumHeight() {
			// At least one snap step high, or one minute with snapping off.
			return logicY2real(snapSize());
		}

		public Rectangle getBoundsOnMove(Object obj, Rectangle initial, Point start, Point end, int gridY) {
			int middle = initial.x + initial.width / 2;
			int oldColumn = m_grid.columnAtX(middle);
			// x is kept at 0 or more, and a negative column here is taken as the last one.
			int column = m_grid.columnAtX(Math.max(0, middle + end.x - start.x));
			if (column < 0) {
				column = m_model.getColumnCount() - 1;
			}
			int x = m_grid.getCellRect(0, column).x + initial.x - m_grid.getCellRect(0, oldColumn).x;
			int y = Math.max(0, Math.min(initial.y + end.y - start.y, m_grid.getPreferredSize().height - initial.height));
			return new Rectangle(x, snapY(y), initial.width, initial.height);
		}

		public Rectangle getBoundsOnResize(Object obj, Direction dir, Rectangle initial, Point end, int gridY) {
			int y = snapY(end.y);
			int bottom = initial.y + initial.height;
			// North moves the top with the bottom fixed, keeping at least the minimum height; any
			// other direction moves the bottom, up to the grid's height.
			if (dir == SnapProvider.N_DIRECTION) {
				y = Math.max(0, Math.min(y, bottom - getMinimumHeight()));
				return new Rectangle(initial.x, y, initial.width, bottom - y);
			}
			bottom = Math.min(Math.max(y, initial.y + getMinimumHeight()), m_grid.getPreferredSize().height);
			return new Rectangle(initial.x, initial.y, initial.width, bottom - initial.y);
		}

		public String getTimeFor(Rectangle bounds) {
			int from = minutesAt(bounds.y);
			int to = from + getDurationFor(bounds, null);
			// For example, a top at 465 minutes and a length of 45 minutes gives "07:45-08:30".
			return String.format("%02d:%02d-%02d:%02d", from / 60, from % 60, to / 60, to % 60);
		}

		public int getDurationFor(Rectangle bounds, Object snapped) {
			// Both ends are snapped, so 465 to 510 gives 45.
			return minutesAt(bounds.y + bounds.height) - minutesAt(bounds.y);
		}

		public void unschedule(Object snapped, String source) {
			Order order = (Order) snapped;
			String reason = askReason("Unschedule");
			if (reason != null) {
				m_updater.unscheduleOrder(order.getID(), order.getLastModified(), reason);
			}
		}

		public JMenuItem[] providePopupMenu(Context ctx) {
			return new JMenuItem[0];
		}

		/**
		 * The context's menu items offered for the order's status (null = separator), and
		 * Unschedule for a scheduled order that may still be unscheduled.
		 */
		public JMenuItem[] providePopupMenu(Context ctx, Object snapped) {
			Order order = (Order) snapped;
			List<JMenuItem> items = new ArrayList<JMenuItem>();
			for (Communicator.MenuItem menuItem : m_updater.m_communicator.getMenu(ctx)) {
				if (menuItem == null) {
					// A null is a separator, kept even when the items around it are left out.
					items.add(null);
				}
				else if (menuItem.containsState(order.getStatus().getStatusCode())) {
					JMenuItem item = new JMenuItem(menuItem.getName());
					// getMenuPage finds the item by identity of its name.
					item.setActionCommand(menuItem.getName());
					item.putClientProperty(Context.class, ctx);
					items.add(item);
				}
			}
			if (canBeDragged(order)) {
				items.add(new JMenuItem(ResizablePanel.UNSCHEDULE));
			}
			return items.toArray(new JMenuItem[0]);
		}

		public void actionPerformed(ActionEvent evt, Object snapped) {
			Context ctx = (Context) ((JComponent) evt.getSource()).getClientProperty(Context.class);
			String page = m_updater.m_communicator.getMenuPage(ctx, DBModel.getServerBase(), evt.getActionCommand(),
				DBModel.getContext(), ((Order) snapped).getID());
			if (page != null) {
				m_updater.m_dispatcher.redirectTo(page);
			}
		}

		public boolean canBeDragged(Object snapped) {
			if (!(snapped instanceof Order)) {
				return false;
			}
			Order order = (Order) snapped;
			// Blocks, unscheduled orders and orders no longer unschedulable stay put.
			return !order.isBlock() && order.getStatus().isScheduled() && order.isUnschedulable();
		}
	}
}
