package com.hs.swingx;

import com.hs.swingx.grid.GridModel;
import com.hs.swingx.grid.GridRenderer;
import com.hs.swingx.grid.JGridHeader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A scrollable grid of cells painted by a GridRenderer, with a columns header and a rows header
 * that follow its geometry. Rows have a fixed height; columns share the width the grid gets, but
 * are never narrower than the minimum column width. Children (the shapes on the grid) are placed
 * by subclasses.
 */
public class JGrid extends JComponent implements Scrollable
{
    private static final long serialVersionUID = 1L;

    protected GridModel m_model;
    protected GridRenderer m_renderer;
    protected JGridHeader m_columnsHeader;
    protected JGridHeader m_rowsHeader;
    protected Object m_selectedShape;
    protected int m_rowHeight = 20;
    protected int m_minColumnWidth = 90;

    public JGrid(GridModel model)
    {
        m_model = model;
        setLayout(null);
        setOpaque(true);
        setBackground(Color.white);
        m_model.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                modelChanged();
            }
        });
        // The column width follows the grid's width, so the columns header follows a resize.
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                if (m_columnsHeader != null)
                {
                    m_columnsHeader.revalidate();
                    m_columnsHeader.repaint();
                }
            }
        });
    }

    /**
     * Row and column counts may have changed, so both headers are laid out and painted again along
     * with the grid.
     */
    protected void modelChanged()
    {
        revalidate();
        repaint();
        if (m_columnsHeader != null)
        {
            m_columnsHeader.revalidate();
            m_columnsHeader.repaint();
        }
        if (m_rowsHeader != null)
        {
            m_rowsHeader.revalidate();
            m_rowsHeader.repaint();
        }
    }

    public GridModel getModel()
    {
        return m_model;
    }

    public void setGridRenderer(GridRenderer renderer)
    {
        m_renderer = renderer;
        repaint();
    }

    public void setColumnsHeader(JGridHeader header)
    {
        m_columnsHeader = header;
        // The header takes its geometry from this grid.
        header.setGrid(this);
    }

    public void setRowsHeader(JGridHeader header)
    {
        m_rowsHeader = header;
        header.setGrid(this);
    }

    public int getMinColumnWidth()
    {
        return m_minColumnWidth;
    }

    public int getRowHeight()
    {
        return m_rowHeight;
    }

    /**
     * The grid's width split evenly over the columns, with the minimum as a floor. For example,
     * width 500 with 4 columns gives 125 each; width 300 with 4 columns gives 90 each, and the
     * columns overflow the grid. With no columns the minimum is returned, which avoids a division
     * by zero.
     */
    public int getColumnWidth()
    {
        int columns = m_model.getColumnCount();
        if (columns == 0)
        {
            return m_minColumnWidth;
        }
        return Math.max(m_minColumnWidth, getWidth() / columns);
    }

    /**
     * The column under x, or -1 outside the columns.
     */
    public int columnAtX(int x)
    {
        // Negative x is mapped to -1 before dividing, because integer division rounds toward zero:
        // x -50 with width 90 would otherwise give column 0.
        int column = x < 0 ? -1 : x / getColumnWidth();
        return column < m_model.getColumnCount() ? column : -1;
    }

    /**
     * The row under y, or -1 outside the rows.
     */
    public int rowAtY(int y)
    {
        // As for columns: negative y and rows past the model's count both give -1.
        int row = y < 0 ? -1 : y / m_rowHeight;
        return row < m_model.getRowCount() ? row : -1;
    }

    /**
     * There is no range check, so a row or column outside the model gives a rectangle outside the
     * cells.
     */
    public Rectangle getCellRect(int row, int column)
    {
        int width = getColumnWidth();
        return new Rectangle(column * width, row * m_rowHeight, width, m_rowHeight);
    }

    /**
     * Marks the shape as selected; a ResizablePanel shows it. Null clears the selection.
     */
    public void setSelectedShape(Object shape)
    {
        // The previous panel is deselected first, so at most one panel shows the selected border.
        if (m_selectedShape instanceof ResizablePanel)
        {
            ((ResizablePanel) m_selectedShape).setSelected(false);
        }
        m_selectedShape = shape;
        if (shape instanceof ResizablePanel)
        {
            ((ResizablePanel) shape).setSelected(true);
        }
        repaint();
    }

    public Object getSelectedShape()
    {
        return m_selectedShape;
    }

    /**
     * Computed from the model, so a size set from outside is not kept.
     */
    public Dimension getPreferredSize()
    {
        // Uses the minimum column width rather than getColumnWidth, so the preferred width does
        // not depend on the current width.
        return new Dimension(m_model.getColumnCount() * m_minColumnWidth, m_model.getRowCount() * m_rowHeight);
    }

    protected void paintComponent(Graphics g)
    {
        Rectangle clip = g.getClipBounds();
        if (clip == null)
        {
            // Without a clip, the whole component is painted.
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        // The background is already filled at this point, so a grid with no renderer or no columns
        // is still cleared.
        if (m_renderer == null || m_model.getColumnCount() == 0)
        {
            return;
        }
        // Only the cells the clip touches are painted. For example, clip y 45 and height 30 with
        // rows of 20 gives rows 2 to 3. A clip below the last row gives lastRow < firstRow, so
        // nothing is painted.
        int firstRow = Math.max(0, clip.y / m_rowHeight);
        int lastRow = Math.min(m_model.getRowCount() - 1, (clip.y + clip.height) / m_rowHeight);
        int width = getColumnWidth();
        int firstColumn = Math.max(0, clip.x / width);
        int lastColumn = Math.min(m_model.getColumnCount() - 1, (clip.x + clip.width) / width);
        for (int row = firstRow; row <= lastRow; row++)
        {
            for (int column = firstColumn; column <= lastColumn; column++)
            {
                m_renderer.paintCell(g, getCellRect(row, column), m_model, row, column);
            }
        }
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // One step scrolls one row vertically or one column horizontally.
        return orientation == javax.swing.SwingConstants.VERTICAL ? m_rowHeight : getColumnWidth();
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        return orientation == javax.swing.SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    /**
     * The columns widen to fill a viewport wider than the grid needs.
     */
    public boolean getScrollableTracksViewportWidth()
    {
        // The grid tracks the viewport only when the viewport is wider than the grid's preferred
        // width. The viewport then sets the width, and getColumnWidth spreads the columns over it.
        // A narrower viewport keeps the preferred width and scrolls horizontally.
        return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        // The height always comes from the rows, so a tall grid scrolls vertically.
        return false;
    }
}
