package com.hs.swingx.table;

import com.hs.util.ThreeStateBoolean;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with a tick: on, off or mixed (some children on).
 */
public class CheckNode extends DefaultMutableTreeNode
{
    private static final long serialVersionUID = 1L;

    /**
     * The one-argument constructor starts this at FALSE; the other stores whatever it is given.
     */
    private ThreeStateBoolean m_state;

    /**
     * A root node: it may have children and starts unticked.
     */
    public CheckNode(Object userObject)
    {
        this(userObject, true, ThreeStateBoolean.FALSE);
    }

    public CheckNode(Object userObject, boolean allowsChildren, ThreeStateBoolean state)
    {
        super(userObject, allowsChildren);
        m_state = state;
    }

    public ThreeStateBoolean getState()
    {
        return m_state;
    }

    /**
     * Sets only this node; its parent and children keep their states.
     */
    public void setState(ThreeStateBoolean state)
    {
        m_state = state;
    }
}
