/*
 * Paints one header cell of the schedule grid: it fills the cell with the suitable or the plain
 * header colour, draws the right edge black where ScheduleGridRenderer marks a group end and grey
 * elsewhere, then writes the column's date with its modality name below. It casts the grid model
 * to ScheduleGridModel, so it only works on a grid backed by that model.
 */
package com.hs.erad.client;

import com.hs.swingx.grid.GridModel;
import com.hs.swingx.grid.GridRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Paints a column's header: its date over its modality, green in the columns suitable for the
 * followed order.
 */
public class DateColumnsRenderer implements GridRenderer {
	static final Color HEADER = new Color(144, 172, 248);
	static final Color SUITABLE = new Color(150, 215, 150);
	static final Font FONT = new Font("Arial", Font.BOLD, 11);

	public void paintCell(Graphics g, Rectangle cell, GridModel gridModel, int row, int column) {
		ScheduleGridModel model = (ScheduleGridModel) gridModel;
		g.setColor(model.isSuitable(column) ? SUITABLE : HEADER);
		g.fillRect(cell.x, cell.y, cell.width, cell.height);
		g.setColor(ScheduleGridRenderer.isGroupEnd(model, column) ? Color.black : Color.gray);
		g.drawLine(cell.x + cell.width - 1, cell.y, cell.x + cell.width - 1, cell.y + cell.height - 1);

		// The text goes on a copy clipped 3 pixels inside each side, so a long modality name is
		// cut at the cell's edge instead of running into the next column.
		Graphics clipped = g.create(cell.x + 3, cell.y, cell.width - 6, cell.height);
		clipped.setColor(Color.black);
		clipped.setFont(FONT);
		int line = clipped.getFontMetrics().getHeight();
		String date = new SimpleDateFormat("EEE, MMM d", model.getLocale()).format(new Date(model.getDateAt(column)));
		clipped.drawString(date, 0, line);
		// The second baseline is one line height plus a pixel below the first, so the name sits
		// under the date.
		clipped.drawString(model.getModalityAt(column).getModalityName(), 0, 2 * line + 1);
		clipped.dispose();
	}
}
