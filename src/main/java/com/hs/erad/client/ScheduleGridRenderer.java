package com.hs.erad.client;

import com.hs.swingx.grid.GridModel;
import com.hs.swingx.grid.GridRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints a grid cell: white while the column's modality works, grey when it is closed (a day off
 * or outside its hours), green-tinted in the columns marked suitable for the followed order.
 * Full hours and date or modality groups get darker lines.
 */
public class ScheduleGridRenderer implements GridRenderer {
	static final Color OPEN = Color.white;
	static final Color CLOSED = new Color(215, 215, 215);
	static final Color SUITABLE = new Color(220, 245, 220);
	static final Color LINE = new Color(225, 225, 235);
	static final Color HOUR_LINE = new Color(170, 170, 190);

	public void paintCell(Graphics g, Rectangle cell, GridModel gridModel, int row, int column) {
		ScheduleGridModel model = (ScheduleGridModel) gridModel;
		Color background = OPEN;
		// Closed wins over suitable, so the green tint only shows on open cells.
		if (!model.isOpen(row, column)) {
			background = CLOSED;
		}
		else if (model.isSuitable(column)) {
			background = SUITABLE;
		}
		g.setColor(background);
		g.fillRect(cell.x, cell.y, cell.width, cell.height);

		// Each cell draws its own top line, darker when the row starts on a full hour.
		g.setColor(model.getMinutesAt(row) % 60 == 0 ? HOUR_LINE : LINE);
		g.drawLine(cell.x, cell.y, cell.x + cell.width - 1, cell.y);
		g.setColor(isGroupEnd(model, column) ? Color.gray : LINE);
		// The right line sits on the last pixel of the cell, which the order boxes leave
		// uncovered.
		g.drawLine(cell.x + cell.width - 1, cell.y, cell.x + cell.width - 1, cell.y + cell.height - 1);
	}

	/**
	 * The last column of a date (grouped by date) or of a modality (grouped by modality).
	 */
	static boolean isGroupEnd(ScheduleGridModel model, int column) {
		// The last column always ends a group, so the grid gets a closing line.
		if (column + 1 >= model.getColumnCount()) {
			return true;
		}
		if (model.getOrder() == 1) {
			return model.getDateAt(column) != model.getDateAt(column + 1);
		}
		// Grouped by modality, the neighbours are compared by equals, not identity.
		return !model.getModalityAt(column).equals(model.getModalityAt(column + 1));
	}
}
