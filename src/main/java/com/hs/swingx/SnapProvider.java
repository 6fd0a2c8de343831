/*
 * Defines how dragged or resized items are snapped and what directions a drag can take. Each
 * Direction pairs a short name with a java.awt.Cursor type constant, so getDirection can go
 * straight to Cursor.getPredefinedCursor. Implementations turn initial bounds, pointer points and
 * gridY into new bounds, derive a time and a duration from bounds, and supply popup menus and
 * actions for a snapped object.
 */
package com.hs.swingx;

import com.hs.erad.client.Context;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

public interface SnapProvider
{
    final static class Direction
    {
        private String m_sdirection;
        private int m_iindex;

        /**
         * Package-private, so outside this package the constants below are the only instances.
         */
        Direction(String sdirection, int index)
        {
            m_sdirection = sdirection;
            m_iindex = index;
        }

        public int getDirection()
        {
            return m_iindex;
        }

        public String toString()
        {
            return m_sdirection;
        }
    }

    final static Direction  SW_DIRECTION = new Direction("SW", Cursor.SW_RESIZE_CURSOR);
    final static Direction  SE_DIRECTION = new Direction("SE", Cursor.SE_RESIZE_CURSOR);
    final static Direction  NW_DIRECTION = new Direction("NW", Cursor.NW_RESIZE_CURSOR);
    final static Direction  NE_DIRECTION = new Direction("NE", Cursor.NE_RESIZE_CURSOR);

    final static Direction  N_DIRECTION = new Direction("N", Cursor.N_RESIZE_CURSOR);
    final static Direction  S_DIRECTION = new Direction("S", Cursor.S_RESIZE_CURSOR);
    final static Direction  W_DIRECTION = new Direction("W", Cursor.W_RESIZE_CURSOR);
    final static Direction  E_DIRECTION = new Direction("E", Cursor.E_RESIZE_CURSOR);

    /**
     * These carry the plain and move cursors rather than an edge or corner resize cursor.
     */
    final static Direction DEFAULT_DIRECTION = new Direction("DEFAULT", Cursor.DEFAULT_CURSOR);
    final static Direction MOVE_DIRECTION = new Direction("MOVE", Cursor.MOVE_CURSOR);

    public int getMinimumHeight();

    /**
     * A move uses both start and end pointer points, while a resize uses only the end point plus
     * the Direction of the edge or corner being dragged.
     */
    public Rectangle getBoundsOnMove(Object obj, Rectangle initial, Point start, Point end, int gridY);
    public Rectangle getBoundsOnResize(Object obj, Direction dir, Rectangle initial, Point end, int gridY);

    public String getTimeFor(Rectangle bounds);

    public int getDurationFor(Rectangle bounds, Object snapped);

    public void unschedule(Object snapped, String source);

    public JMenuItem[] providePopupMenu(Context ctx);

    public JMenuItem[] providePopupMenu(Context ctx, Object snapped);

    public void actionPerformed(ActionEvent evt, Object snapped);

    public boolean canBeDragged(Object snapped);

}
