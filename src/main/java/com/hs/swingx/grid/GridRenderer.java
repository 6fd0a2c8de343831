package com.hs.swingx.grid;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints one cell of a JGrid or of a JGridHeader. A columns header passes row -1, a rows header
 * passes column -1.
 */
public interface GridRenderer
{
    /**
     * The cell is in the painting component's coordinates; -1 marks the axis a header lacks.
     */
    public void paintCell(Graphics g, Rectangle cell, GridModel model, int row, int column);
}
