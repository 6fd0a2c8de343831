package com.hs.erad.client;

import com.hs.erad.model.Order;
import com.hs.util.PatientNameFormatter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Carries a pending order from the orders list to the grid: a press on an unscheduled order takes
 * it, dragging shows its box (as high as its procedure lasts) under the pointer on the applet's
 * glass pane, and a release over the grid drops it there (ScheduleController.doDrop).
 */
public class OrderDragController implements MouseListener, MouseMotionListener {
	/**
	 * An alpha of 160 out of 255 keeps the grid visible through the box.
	 */
	private static final Color BOX = new Color(120, 150, 230, 160);

	ScheduleController m_controller;
	JComponent m_glassPane;
	JList<?> m_source;
	Order m_order;
	Rectangle m_shapeBounds;
	Rectangle m_movedBounds;

	/**
	 * Kept by the glass pane; the drag's shapes are the controller's bounds, so it holds nothing.
	 */
	public static class DragShapeSet {
	}

	public OrderDragController(ScheduleController controller) {
		m_controller = controller;
	}

	public void attachGlassPane(JComponent glassPane) {
		m_glassPane = glassPane;
	}

	public Component getSourceComponent() {
		return m_source;
	}

	/**
	 * The dragged order's cell in the list, null when nothing is dragged.
	 */
	public Rectangle getShapeBounds() {
		// Null until the first drag event, so a press alone paints nothing.
		return m_movedBounds == null ? null : m_shapeBounds;
	}

	/**
	 * The box under the pointer, in the list's coordinates, null when nothing is dragged.
	 */
	public Rectangle getMovedBounds() {
		return m_movedBounds;
	}

	public void drawComponents(Graphics2D g2, Rectangle bounds, Rectangle movedBounds) {
		g2.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		if (movedBounds == null) {
			return;
		}
		g2.setColor(BOX);
		g2.fillRect(movedBounds.x, movedBounds.y, movedBounds.width, movedBounds.height);
		g2.setColor(Color.darkGray);
		g2.drawRect(movedBounds.x, movedBounds.y, movedBounds.width - 1, movedBounds.height - 1);
		g2.setColor(Color.black);
		g2.drawString(PatientNameFormatter.formatLong(m_order.getPatient().getPatientName()), movedBounds.x + 3,
			movedBounds.y + g2.getFontMetrics().getAscent());
	}

	public void mousePressed(MouseEvent e) {
		// Cleared first, so a press that takes nothing ends any earlier pick and starts no drag.
		m_order = null;
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		JList<?> list = (JList<?>) e.getComponent();
		int index = list.locationToIndex(e.getPoint());
		if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint())) {
			Order order = (Order) list.getModel().getElementAt(index);
			// Only unscheduled orders can be dragged.
			if (order.isUnscheduled()) {
				m_source = list;
				m_order = order;
				m_shapeBounds = list.getCellBounds(index, index);
			}
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (m_order == null) {
			return;
		}
		// An order with no procedure counts as 30 minutes; a 45-minute procedure gives the pixels
		// of 45 minutes at the grid's scale.
		int minutes = m_order.getProcedure() == null ? 30 : m_order.getProcedure().getProcedureDuration();
		// In the list's coordinates, since e comes from the list.
		m_movedBounds = new Rectangle(e.getX() + 1, e.getY() + 1, m_controller.getGrid().getColumnWidth() - 6,
			m_controller.logicY2real(minutes));
		if (m_glassPane != null) {
			m_glassPane.setVisible(true);
			m_glassPane.repaint();
		}
	}

	/**
	 * Drops at the box's top left corner when it is over the grid's visible part.
	 */
	public void mouseReleased(MouseEvent e) {
		// Copied before clearing, so the glass pane repaints empty while the drop still uses them.
		Order order = m_order;
		Rectangle moved = m_movedBounds;
		m_order = null;
		m_movedBounds = null;
		if (m_glassPane != null) {
			m_glassPane.repaint();
			m_glassPane.setVisible(false);
		}
		if (moved != null) {
			ScheduleGrid grid = m_controller.getGrid();
			Point point = SwingUtilities.convertPoint(m_source, moved.getLocation(), grid);
			// A release outside the grid's visible part just ends the drag.
			if (grid.getVisibleRect().contains(point)) {
				m_controller.doDrop(order, point);
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}
}
