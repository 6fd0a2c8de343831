/*
 * Renders every tree row with one shared panel: getTreeCellRendererComponent copies the node's
 * tick state into m_state, sets up the label and returns itself, and the inner TickBox reads
 * m_state when it is painted. The box thus shows the state of whichever row was configured last,
 * which holds as long as each row is configured right before it is painted.
 */
package com.hs.swingx.table;

import com.hs.util.ThreeStateBoolean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Draws a CheckNode as a tick box (on, off, or mixed as a bar) followed by the node's text. The
 * colours are UIManager's Tree keys, so ui.config can change them.
 */
public class CheckRenderer extends JPanel implements TreeCellRenderer
{
    private static final long serialVersionUID = 1L;

    /**
     * Side of the box in pixels; TickBox asks for 13 by 13 so a pixel is left around it.
     */
    private static final int BOX = 11;

    private ThreeStateBoolean m_state = ThreeStateBoolean.FALSE;
    private JLabel m_label = new JLabel();

    public CheckRenderer()
    {
        super(new BorderLayout(3, 0));
        // Only the label is opaque, so the selection colour fills behind the text and not behind
        // the box.
        setOpaque(false);
        add(new TickBox(), BorderLayout.WEST);
        add(m_label, BorderLayout.CENTER);
        m_label.setOpaque(true);
        m_label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
        boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // Any value that is not a CheckNode shows an empty box.
        m_state = value instanceof CheckNode ? ((CheckNode) value).getState() : ThreeStateBoolean.FALSE;
        m_label.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
        m_label.setFont(tree.getFont());
        m_label.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
        m_label.setBackground(selected ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground());
        m_label.setEnabled(tree.isEnabled());
        return this;
    }

    /**
     * The box itself: white with a dark frame, a tick when on, a bar when mixed.
     */
    private class TickBox extends JPanel
    {
        private static final long serialVersionUID = 1L;

        TickBox()
        {
            setOpaque(false);
            setPreferredSize(new Dimension(BOX + 2, BOX + 2));
        }

        protected void paintComponent(Graphics g)
        {
            int x = 1;
            // Centres the box vertically: a row 18 pixels high gives y = (18 - 11) / 2 = 3.
            int y = (getHeight() - BOX) / 2;
            g.setColor(Color.WHITE);
            g.fillRect(x, y, BOX, BOX);
            g.setColor(Color.DARK_GRAY);
            // drawRect covers width + 1 pixels, so BOX - 1 keeps the frame inside the 11-pixel
            // fill.
            g.drawRect(x, y, BOX - 1, BOX - 1);
            if (m_state == ThreeStateBoolean.TRUE)
            {
                // The tick is drawn twice, one pixel lower the second time, to make it two pixels
                // thick.
                for (int i = 0; i < 2; i++)
                {
                    g.drawLine(x + 2, y + 5 + i, x + 4, y + 7 + i);
                    g.drawLine(x + 4, y + 7 + i, x + 8, y + 3 + i);
                }
            }
            else if (m_state == ThreeStateBoolean.MIXED)
            {
                // A bar 5 wide and 3 high with 3 pixels on each side: 3 + 5 + 3 = 11.
                g.fillRect(x + 3, y + 4, BOX - 6, 3);
            }
        }
    }
}
