package com.hs.erad.client;

import com.hs.erad.model.Order;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Moves an Order out of a list: the transferable is the list's selected order. It imports
 * nothing; a drop on the grid is handled by ScheduleController.doDrop.
 */
public class OrderTransferHandler extends TransferHandler
{
    private static final long serialVersionUID = 1L;

    @Override
    public int getSourceActions(JComponent c)
    {
        // Moves only; no copy action is offered.
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent c)
    {
        if (c instanceof JList)
        {
            Object value = ((JList<?>) c).getSelectedValue();
            if (value instanceof Order)
            {
                return new OrderTransferable((Order) value);
            }
        }
        // Null starts no transfer: nothing is selected, the component is not a list, or the
        // selection is not an Order.
        return null;
    }
}
