/*
 * Paints a JGrid's row or column header, one cell per model row or column, laid out from the
 * grid's own cell rectangles and drawn by the GridRenderer. Nothing is sized or painted until
 * setGrid gives it a grid, and nothing but the background is painted until a renderer is set. Any
 * change the model reports revalidates and repaints the header, so a new row or column count
 * resizes it.
 */
package com.hs.swingx.grid;

import com.hs.swingx.JGrid;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The header of a JGrid: its rows on the left (ROWS) or its columns on top (COLUMNS), one cell
 * per row or column, painted by a GridRenderer with the geometry of the grid it is set on.
 */
public class JGridHeader extends JComponent
{
    private static final long serialVersionUID = 1L;

    /**
     * Any orientation other than COLUMNS is sized and painted as ROWS.
     */
    public static final int ROWS = 1;
    public static final int COLUMNS = 2;

    protected GridModel m_model;
    protected int m_orientation;
    protected GridRenderer m_renderer;
    protected JGrid m_grid;

    public JGridHeader(GridModel model, int orientation)
    {
        m_model = model;
        m_orientation = orientation;
        setOpaque(true);
        // Revalidate is needed besides repaint because the preferred size follows the grid's,
        // which changes with the counts.
        m_model.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                revalidate();
                repaint();
            }
        });
    }

    public void setRenderer(GridRenderer renderer)
    {
        m_renderer = renderer;
        repaint();
    }

    /**
     * Called by JGrid.setColumnsHeader/setRowsHeader.
     */
    public void setGrid(JGrid grid)
    {
        m_grid = grid;
    }

    public Dimension getPreferredSize()
    {
        if (m_grid == null)
        {
            return new Dimension(0, 0);
        }
        if (m_orientation == COLUMNS)
        {
            // The wider of preferred and actual width lets the header follow a grid stretched by
            // its viewport: preferred 400, laid out at 600, gives 600. The height is fixed at 36,
            // and a rows header's width at 50.
            return new Dimension(Math.max(m_grid.getPreferredSize().width, m_grid.getWidth()), 36);
        }
        return new Dimension(50, m_grid.getPreferredSize().height);
    }

    protected void paintComponent(Graphics g)
    {
        // The background is filled before the early return because the header is opaque and must
        // cover its whole area.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (m_grid == null || m_renderer == null)
        {
            return;
        }
        // Without a clip every cell is tested against the whole header.
        Rectangle clip = g.getClipBounds();
        if (clip == null)
        {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        if (m_orientation == COLUMNS)
        {
            for (int column = 0; column < m_model.getColumnCount(); column++)
            {
                // Row 0 gives the column's x and width in grid coordinates; only the height is
                // replaced by the header's own.
                Rectangle cell = m_grid.getCellRect(0, column);
                cell.height = getHeight();
                if (cell.intersects(clip))
                {
                    m_renderer.paintCell(g, cell, m_model, -1, column);
                }
            }
        }
        else
        {
            for (int row = 0; row < m_model.getRowCount(); row++)
            {
                Rectangle cell = m_grid.getCellRect(row, 0);
                // Likewise the row's y and height come from the grid, and the cell spans the whole
                // header width.
                cell.x = 0;
                cell.width = getWidth();
                if (cell.intersects(clip))
                {
                    m_renderer.paintCell(g, cell, m_model, row, -1);
                }
            }
        }
    }
}
