/*
 * Fills each row-header cell with the header colour shared with DateColumnsRenderer, then draws
 * its top rule and its time label; the grid model has to be a ScheduleGridModel, because it is
 * cast to one.
 */
package com.hs.erad.client;

import com.hs.swingx.grid.GridModel;
import com.hs.swingx.grid.GridRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints a row's header: the time the row starts at, bold on full hours.
 */
public class TimeRowsRenderer implements GridRenderer {
	static final Font HOUR_FONT = new Font("Arial", Font.BOLD, 11);
	static final Font FONT = new Font("Arial", Font.PLAIN, 10);

	public void paintCell(Graphics g, Rectangle cell, GridModel gridModel, int row, int column) {
		ScheduleGridModel model = (ScheduleGridModel) gridModel;
		int minutes = model.getMinutesAt(row);
		g.setColor(DateColumnsRenderer.HEADER);
		g.fillRect(cell.x, cell.y, cell.width, cell.height);
		g.setColor(minutes % 60 == 0 ? Color.black : Color.gray);
		g.drawLine(cell.x, cell.y, cell.x + cell.width - 1, cell.y);
		g.setFont(minutes % 60 == 0 ? HOUR_FONT : FONT);
		g.setColor(Color.black);
		// Row 3 with 20-minute rows from hour 7 starts at 420 + 60 = 480 minutes, giving "08:00"
		// in the bold font; the baseline is the ascent plus 2, capped at the cell height so the
		// text stays inside short rows.
		g.drawString(String.format("%02d:%02d", minutes / 60, minutes % 60), cell.x + 4,
			cell.y + Math.min(cell.height, g.getFontMetrics().getAscent() + 2));
	}
}
