/*
 * Places children in row-major order: child i goes to row i / columns and column i % columns, so
 * the order they were added decides where they sit. layoutSize serves both size queries and takes
 * the widest child of each row for every cell, plus gaps between cells and rows. layoutContainer
 * uses only preferred heights and splits the inner width evenly, whatever the sizes layoutSize
 * reported.
 */
package com.hs.swingx;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks a form's fields in rows of the given number of equal-width columns. Each row is as tall
 * as its tallest preferred height; the columns share the container's width.
 */
public class PropertiesLayout implements LayoutManager
{
    private static final int GAP = 4;

    private int m_columns;

    public PropertiesLayout(int columns)
    {
        m_columns = columns;
    }

    /**
     * Names and constraints are ignored; position comes only from the component's index.
     */
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return layoutSize(parent, false);
    }

    private Dimension layoutSize(Container parent, boolean preferred)
    {
        int n = parent.getComponentCount();
        int width = 0;
        int height = 0;
        for (int row = 0; row * m_columns < n; row++)
        {
            int rowWidth = 0;
            int rowHeight = 0;
            for (int i = row * m_columns; i < Math.min(n, (row + 1) * m_columns); i++)
            {
                Component c = parent.getComponent(i);
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                rowWidth = Math.max(rowWidth, d.width);
                rowHeight = Math.max(rowHeight, d.height);
            }
            // Every column is as wide as the row's widest child: 3 columns, widest 100 gives 3 *
            // 100 + 4 * 2 = 308.
            width = Math.max(width, rowWidth * m_columns + GAP * (m_columns - 1));
            // The gap goes only between rows, not above the first.
            height += rowHeight + (row > 0 ? GAP : 0);
        }
        Insets in = parent.getInsets();
        return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        int n = parent.getComponentCount();
        // Integer division drops the remainder: width 322, no insets, 3 columns gives (322 - 8) /
        // 3 = 104, leaving 2 pixels unused at the right.
        int cellWidth = (parent.getWidth() - in.left - in.right - GAP * (m_columns - 1)) / m_columns;
        int y = in.top;
        for (int row = 0; row * m_columns < n; row++)
        {
            int rowHeight = 0;
            for (int i = row * m_columns; i < Math.min(n, (row + 1) * m_columns); i++)
            {
                rowHeight = Math.max(rowHeight, parent.getComponent(i).getPreferredSize().height);
            }
            for (int i = row * m_columns; i < Math.min(n, (row + 1) * m_columns); i++)
            {
                int column = i - row * m_columns;
                parent.getComponent(i).setBounds(in.left + column * (cellWidth + GAP), y, cellWidth, rowHeight);
            }
            y += rowHeight + GAP;
        }
    }
}
