/*
 * Lists the pending orders of an OrdersListModel and passes mouse actions to the
 * ScheduleController. A popup trigger over an order selects it and shows the menu ResizablePanel
 * builds from the controller's snap provider; a left double click opens the order's page. Every
 * handler resolves the point through orderAt, so clicks on the empty space below the last order do
 * nothing.
 */
package com.hs.erad.client;

import com.hs.erad.model.Order;
import com.hs.swingx.ResizablePanel;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The pending orders. An order's tooltip is its formatted description, a right click opens its
 * NONSCHEDULED_CONTEXT menu, a double click its page.
 */
public class JOrderList extends JList<Order> {
	private static final long serialVersionUID = 1L;

	ScheduleController m_controller;

	public JOrderList(OrdersListModel model, ScheduleController controller) {
		super(model);
		m_controller = controller;
		// The popup check runs on both press and release because platforms differ in which of the
		// two is the popup trigger.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			public void mouseClicked(MouseEvent e) {
				Order order = orderAt(e.getPoint());
				if (order != null && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					m_controller.openDoubleClickPage(order);
				}
			}
		});
	}

	/**
	 * The order whose cell holds the point, or null.
	 */
	Order orderAt(Point point) {
		int index = locationToIndex(point);
		// locationToIndex gives the nearest cell even for a point below the last one, and -1 for
		// an empty list, so the bounds test is needed.
		if (index < 0 || !getCellBounds(index, index).contains(point)) {
			return null;
		}
		return getModel().getElementAt(index);
	}

	void showPopup(MouseEvent e) {
		Order order = orderAt(e.getPoint());
		if (!e.isPopupTrigger() || order == null) {
			return;
		}
		// Selecting first makes the order whose menu is open the list's selected value.
		setSelectedValue(order, false);
		JPopupMenu menu = ResizablePanel.createPopupMenu(m_controller.m_snapProvider, Context.NONSCHEDULED_CONTEXT, order);
		// A menu with no items is not shown at all.
		if (menu.getComponentCount() > 0) {
			menu.show(this, e.getX(), e.getY());
		}
	}

	public String getToolTipText(MouseEvent e) {
		Order order = orderAt(e.getPoint());
		return order == null ? null : order.toFormattedString();
	}
}
