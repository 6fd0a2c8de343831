package com.hs.erad.client;

import com.hs.erad.model.Order;
import com.hs.erad.model.Procedure;
import com.hs.util.PatientNameFormatter;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows an order of the pending list on two lines: the patient's name, then procedure and
 * status. A block has no patient and shows as "Block". The tooltip is Order.toFormattedString().
 */
public class OrderListCellRenderer extends DefaultListCellRenderer
{
    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // super sets the selection colours, font and border; only the text and tooltip are
        // replaced.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Order)
        {
            Order order = (Order) value;
            Procedure procedure = order.getProcedure();
            String title = order.isBlock() ? "Block" : PatientNameFormatter.formatLong(order.getPatient().getPatientName());
            // Without a procedure the second line starts with " - ".
            setText("<html><b>" + title + "</b><br>" + (procedure == null ? "" : procedure.toString()) + " - " + order.getStatus() + "</html>");
            setToolTipText(order.toFormattedString());
        }
        else
        {
            // One component serves every cell, so the last order's tooltip is cleared here.
            setToolTipText(null);
        }
        return this;
    }
}
