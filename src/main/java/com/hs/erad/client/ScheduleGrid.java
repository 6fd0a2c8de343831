package com.hs.erad.client;

import com.hs.erad.model.Order;
import com.hs.swingx.JGrid;
import com.hs.swingx.ResizablePanel;
import com.hs.util.CalendarFactory;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Calendar;

/**
 * The scheduler's grid: it places each order's box in the column of the order's date and
 * modality, over the rows of its start to end. Blocks take the whole column width, orders leave
 * the block's left edge visible.
 */
public class ScheduleGrid extends JGrid {
	/**
	 * The inset for an order's box, so the left edge of a block under it stays visible.
	 */
	private static final long serialVersionUID = 1L;
	private static final int ORDER_INSET = 6;

	public ScheduleGrid(ScheduleGridModel model) {
		super(model);
	}

	public ScheduleGridModel getScheduleModel() {
		return (ScheduleGridModel) m_model;
	}

	public int minutesToPixels(int minutes) {
		// Float division keeps the fraction until rounding. At 20 px rows of 15 minutes, 10
		// minutes give 13.33, so 13 px.
		return Math.round(minutes * m_rowHeight / (float) getScheduleModel().getMinutesPerRow());
	}

	public double pixelsToMinutes(int pixels) {
		// Not rounded, so the caller decides how to snap a dragged position to minutes.
		return pixels * getScheduleModel().getMinutesPerRow() / (double) m_rowHeight;
	}

	/**
	 * The minute of the day of a time (wall clock).
	 */
	static int minuteOfDay(long time) {
		Calendar calendar = CalendarFactory.getGregorianCalendarInstance();
		calendar.setTimeInMillis(time);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}

	/**
	 * Where the order's box belongs, or null when the grid does not show its date and modality.
	 */
	public Rectangle getBoundsFor(Order order) {
		ScheduleGridModel model = getScheduleModel();
		int column = model.getColumnFor(order.getScheduledStartTime(), order.getModality());
		if (column < 0) {
			return null;
		}
		Rectangle cell = getCellRect(0, column);
		int inset = order.isBlock() ? 1 : ORDER_INSET;
		// The top is measured from the first shown hour. An order starting before it gets a
		// negative top and reaches above the grid.
		int top = minutesToPixels(minuteOfDay(order.getScheduledStartTime()) - model.getFromHour() * 60);
		// Milliseconds to whole minutes, dropping seconds.
		int height = minutesToPixels((int) (order.getScheduledDuration() / 60000));
		// The minimum height of 3 keeps a zero-length order visible. The extra pixel taken off the
		// width leaves the column's right line uncovered.
		return new Rectangle(cell.x + inset, top, cell.width - inset - 1, Math.max(height, 3));
	}

	/**
	 * Places the boxes of orders; other children (the hidden drag preview) and a box being dragged
	 * stay as they are.
	 */
	public void doLayout() {
		for (Component child : getComponents()) {
			// A box being dragged is skipped, so a layout pass does not snap it back while the
			// mouse holds it.
			if (child instanceof ResizablePanel && ((ResizablePanel) child).getObject() instanceof Order
					&& !((ResizablePanel) child).isDragging()) {
				Rectangle bounds = getBoundsFor((Order) ((ResizablePanel) child).getObject());
				// Orders outside the shown dates or modalities are hidden, not removed.
				child.setVisible(bounds != null);
				if (bounds != null) {
					child.setBounds(bounds);
				}
			}
		}
	}
}
