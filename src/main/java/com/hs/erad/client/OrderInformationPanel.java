/*
 * Displays the details of one Order in labelled fields. The constructor builds the layout once
 * through initGUI. setOrder copies the order's values into the fields, or clears all of them when
 * given null, and getOrder returns the last order set. The setBackground and setFont overrides
 * pass the value to the panel's direct children before applying it to the panel itself.
 */
package com.hs.erad.client;

import com.hs.erad.model.Order;
import com.hs.swingx.JLabeledTextArea;
import com.hs.swingx.JLabeledTextField;
import com.hs.swingx.PropertiesLayout;
import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JPanel;

public class OrderInformationPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    JLabeledTextField scheduledStart = new JLabeledTextField("Start:");
      JLabeledTextField scheduledEnd = new JLabeledTextField("End:");
      JLabeledTextField factStart = new JLabeledTextField("Start time:");
      JLabeledTextField factEnd = new JLabeledTextField("End time:");
    JLabeledTextField patient = new JLabeledTextField("Patient name:");
    JLabeledTextField modality = new JLabeledTextField("Modality:");
    JLabeledTextField facility = new JLabeledTextField("Facility:");
    JLabeledTextField procedure = new JLabeledTextField("Procedure:");
    JLabeledTextField status = new JLabeledTextField("Status:");
    JLabeledTextField orderID = new JLabeledTextField("Accession No:");
    JLabeledTextArea info = new JLabeledTextArea("Notes:");
    
    /**
     * Last order shown; it is null before the first setOrder and after clear.
     */
    Order order;
    
    public OrderInformationPanel(){ initGUI(); }

    protected void initGUI()
    {
        // A 5-pixel vertical gap separates the field column at the top from the notes area, which
        // takes the remaining height in the centre.
        setLayout(new BorderLayout(0, 5));
        JPanel nn = new JPanel(new PropertiesLayout(1));
        JPanel cc = new JPanel(new BorderLayout(0, 0));

        // One row of two equal columns with a 3-pixel gap, so accession number and status share
        // the first line.
        JPanel idsContainer = new JPanel(new GridLayout(1, 2, 3, 0));
        idsContainer.add(orderID);
        idsContainer.add(status);
        nn.add(idsContainer);
        nn.add(patient);
        nn.add(procedure);
        nn.add(scheduledStart);
        nn.add(scheduledEnd);
        nn.add(modality);
        nn.add(facility);

        cc.add(info);

        add(nn, BorderLayout.NORTH);
        add(cc, BorderLayout.CENTER);

        // The same grey is set on each field and container one by one; the panel's own background
        // is not changed here.
        Color c = new Color(204,204,204);
        orderID.setBackground(c);
        status.setBackground(c);
        patient.setBackground(c);
        procedure.setBackground(c);
        scheduledStart.setBackground(c);
        scheduledEnd.setBackground(c);
        modality.setBackground(c);
        facility.setBackground(c);
        info.setBackground(c);
        idsContainer.setBackground(c);
        nn.setBackground(c);
        cc.setBackground(c);
    }

    /**
     * Forgets the order and resets every field to null; setOrder(null) comes here.
     */
    protected void clear()
    {
        order = null;
        orderID.setValue(null);
        status.setValue(null);
       
        patient.setValue(null);
        procedure.setValue(null);
        
        scheduledStart.setValue(null);
        scheduledEnd.setValue(null);
        modality.setValue(null);
        facility.setValue(null);
        factStart.setValue(null);
        factEnd.setValue(null);
        info.setValue(null);
    }
    
    public Order getOrder()
    {
    	return order;
    }

    /**
     * A non-null order must have a non-null patient, because the patient's name is read without a
     * check.
     */
    public void setOrder(Order order)
    {
    	if(order == null)
    	{
    		clear();
    		return;
    	}
    	
    	this.order = order;
        orderID.setValue(this.order.getAccessionNumber());
        status.setValue(this.order.getStatus());
      
        patient.setValue(PatientNameFormatter.formatLong(this.order.getPatient().getPatientName()));
        procedure.setValue(this.order.getProcedure());
        
        // A scheduled time of zero or below is shown as an empty field instead of being formatted,
        // so 0 gives "".
        scheduledStart.setValue(this.order.getScheduledStartTime() <= 0L ? "" : DateTimeUtilities.formatHumanReadableDateTime(this.order.getScheduledStartTime()));
        scheduledEnd.setValue(this.order.getScheduledEndTime() <= 0L ? "" : DateTimeUtilities.formatHumanReadableDateTime(this.order.getScheduledEndTime()));
        
        modality.setValue(this.order.getModality());
        facility.setValue(this.order.getFacility());
        factStart.setValue(this.order.getFactStartTime() == 0L ? "" : new Date(this.order.getFactStartTime()).toString());
        factEnd.setValue(this.order.getFactEndTime() == 0L ? "" : new Date(this.order.getFactEndTime()).toString());
        info.setValue(this.order.getNote());
    }
    
    @Override
    public void setBackground(Color c)
    {
        // Only direct children are forwarded the colour; whether deeper components change depends
        // on each child's own setBackground. If this is called before initGUI adds children, the
        // count is zero and only the panel changes.
        for (int i = 0, n = getComponentCount(); i < n; i++)
        {
            getComponent(i).setBackground(c);
        }
        super.setBackground(c);
    }

    @Override
    public void setFont(Font f)
    {
        // Forwards the font to direct children in the same way as setBackground.
        for (int i = 0, n = getComponentCount(); i < n; i++)
        {
            getComponent(i).setFont(f);
        }
        super.setFont(f);
    }
}
