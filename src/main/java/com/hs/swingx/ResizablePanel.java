package com.hs.swingx;

import com.hs.erad.client.Context;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A box on a grid that stands for an object: dragged by its middle it moves, dragged by its top or
 * bottom edge it resizes, and its SnapProvider gives the bounds it takes meanwhile. While dragged
 * it shows the time and duration those bounds stand for. A right click opens the provider's popup
 * menu for the panel's context.
 */
public class ResizablePanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * The action command of a popup item that is sent to SnapProvider.unschedule instead of
     * SnapProvider.actionPerformed.
     */
    public static final String UNSCHEDULE = "Unschedule";

    /**
     * How many pixels from the top or bottom edge a press resizes instead of moving.
     */
    private static final int EDGE = 4;

    protected Object m_object;
    protected SnapProvider m_snapProvider;
    /**
     * The context is used only to ask the provider for popup items.
     */
    protected Context m_context = Context.ORDER_CONTEXT;
    protected JLabel m_label;
    protected String m_text;
    protected boolean m_selected;

    /**
     * Set by a press that starts a drag and cleared on release; m_start being non-null is what
     * isDragging reports.
     */
    private Point m_start;
    private Rectangle m_initial;
    private SnapProvider.Direction m_direction;

    /**
     * @param alignment the horizontal alignment of the text, a SwingConstants value as for JLabel
     * @param height the panel's height in pixels; the grid that holds it sets the rest
     */
    public ResizablePanel(String text, int alignment, Object object, SnapProvider snapProvider, int height)
    {
        super(new BorderLayout());
        m_text = text;
        m_object = object;
        m_snapProvider = snapProvider;
        m_label = new JLabel(text, alignment);
        m_label.setFont(new Font("Arial", Font.PLAIN, 11));
        m_label.setVerticalAlignment(JLabel.TOP);
        add(m_label, BorderLayout.CENTER);
        // Width 0; the grid that holds the panel sets the width and position.
        setSize(0, height);
        setSelected(false);

        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    public Object getObject()
    {
        return m_object;
    }

    /**
     * The context the popup menu is asked for (ORDER_CONTEXT by default).
     */
    public void setContext(Context context)
    {
        m_context = context;
    }

    /**
     * True from a press that may move or resize the panel until the release: its parent must not
     * lay it out meanwhile.
     */
    public boolean isDragging()
    {
        return m_start != null;
    }

    /**
     * The panel's content never changes its bounds, so its text changing does not lay out the
     * grid (which would put a dragged panel back).
     */
    public boolean isValidateRoot()
    {
        return true;
    }

    public boolean isSelected()
    {
        return m_selected;
    }

    public void setSelected(boolean selected)
    {
        m_selected = selected;
        setBorder(selected ? BorderFactory.createLineBorder(Color.black, 2)
            : BorderFactory.createLineBorder(Color.darkGray, 1));
    }

    /**
     * The provider's items for the context and object in a popup menu: a null item is a
     * separator, the UNSCHEDULE item goes to SnapProvider.unschedule, the others to
     * SnapProvider.actionPerformed.
     */
    public static JPopupMenu createPopupMenu(final SnapProvider snapProvider, Context context, final Object object)
    {
        JPopupMenu menu = new JPopupMenu();
        for (JMenuItem item : snapProvider.providePopupMenu(context, object))
        {
            if (item == null)
            {
                menu.addSeparator();
                continue;
            }
            item.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Chosen by action command, so any item whose command is UNSCHEDULE
                    // unschedules, whatever its text. The command is passed along as the second
                    // argument.
                    if (UNSCHEDULE.equals(e.getActionCommand()))
                    {
                        snapProvider.unschedule(object, e.getActionCommand());
                    }
                    else
                    {
                        snapProvider.actionPerformed(e, object);
                    }
                }
            });
            menu.add(item);
        }
        return menu;
    }

    private SnapProvider.Direction directionAt(int y)
    {
        // Only a panel taller than 12 pixels (three edges) has resize zones. A shorter one moves
        // wherever it is pressed, so there is always a middle to grab.
        if (getHeight() > 3 * EDGE)
        {
            if (y < EDGE)
            {
                return SnapProvider.N_DIRECTION;
            }
            // The bottom 4 pixels: at height 40, y from 36 to 39.
            if (y >= getHeight() - EDGE)
            {
                return SnapProvider.S_DIRECTION;
            }
        }
        return SnapProvider.MOVE_DIRECTION;
    }

    class MouseHandler extends MouseAdapter
    {
        private boolean showPopup(MouseEvent e)
        {
            // Swing raises the popup trigger on press on some platforms and on release on others,
            // so both handlers check it.
            if (!e.isPopupTrigger())
            {
                return false;
            }
            JPopupMenu menu = createPopupMenu(m_snapProvider, m_context, m_object);
            // An empty menu is not shown, but the event still counts as handled, so that press
            // does not start a drag.
            if (menu.getComponentCount() > 0)
            {
                menu.show(ResizablePanel.this, e.getX(), e.getY());
            }
            return true;
        }

        public void mouseMoved(MouseEvent e)
        {
            int cursor = Cursor.DEFAULT_CURSOR;
            if (m_snapProvider.canBeDragged(m_object))
            {
                SnapProvider.Direction direction = directionAt(e.getY());
                if (direction != SnapProvider.MOVE_DIRECTION)
                {
                    // A resize direction's getDirection value serves as a predefined cursor type.
                    cursor = direction.getDirection();
                }
            }
            setCursor(Cursor.getPredefinedCursor(cursor));
        }

        public void mousePressed(MouseEvent e)
        {
            // The popup is checked first, so a popup-trigger press never starts a drag. Only the
            // left button drags, and only when the provider allows it.
            if (showPopup(e) || !SwingUtilities.isLeftMouseButton(e) || !m_snapProvider.canBeDragged(m_object))
            {
                return;
            }
            // Points are taken in the parent's coordinates: the panel itself moves meanwhile.
            m_start = SwingUtilities.convertPoint(ResizablePanel.this, e.getPoint(), getParent());
            m_initial = getBounds();
            m_direction = directionAt(e.getY());
            // Above the other panels while it moves.
            getParent().setComponentZOrder(ResizablePanel.this, 0);
        }

        public void mouseDragged(MouseEvent e)
        {
            if (m_start == null)
            {
                return;
            }
            Point end = SwingUtilities.convertPoint(ResizablePanel.this, e.getPoint(), getParent());
            // The snap unit is the grid's row height; in any other parent it is 1 pixel.
            int gridY = getParent() instanceof JGrid ? ((JGrid) getParent()).getRowHeight() : 1;
            Rectangle bounds;
            if (m_direction == SnapProvider.MOVE_DIRECTION)
            {
                bounds = m_snapProvider.getBoundsOnMove(m_object, m_initial, m_start, end, gridY);
            }
            else
            {
                bounds = m_snapProvider.getBoundsOnResize(m_object, m_direction, m_initial, end, gridY);
            }
            // Null or too-short bounds are skipped, and the panel keeps the last accepted bounds.
            // Each event is computed again from the press, so a later position can still be
            // accepted.
            if (bounds != null && bounds.height >= m_snapProvider.getMinimumHeight())
            {
                setBounds(bounds);
                m_label.setText(m_snapProvider.getTimeFor(bounds) + " ("
                    + m_snapProvider.getDurationFor(bounds, m_object) + " min)");
            }
        }

        public void mouseReleased(MouseEvent e)
        {
            // Cleared before the popup check, so every release ends the drag and restores the
            // constructor's text, including a popup-trigger release.
            m_start = null;
            m_label.setText(m_text);
            showPopup(e);
        }
    }
}
