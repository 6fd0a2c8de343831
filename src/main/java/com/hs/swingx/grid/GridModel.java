package com.hs.swingx.grid;

import javax.swing.event.ChangeListener;

/**
 * What a JGrid and its headers show: a number of columns and rows. Listeners are told when either
 * count or anything the cells show changes.
 */
public interface GridModel
{
    public int getColumnCount();

    public int getRowCount();

    /**
     * JGridHeader registers here once, in its constructor, and never removes itself.
     */
    public void addChangeListener(ChangeListener listener);
}
