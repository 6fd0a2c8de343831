/*
 * Shows one patient read-only in three labelled fields stacked at the top of the panel, all on one
 * grey. setPatient fills the fields from a patient or clears them for null. The overridden
 * setBackground passes its colour on to the panel's direct children, so the field block follows
 * any later colour the panel is given.
 */
package com.hs.erad.client;

import com.hs.erad.model.Patient;
import com.hs.swingx.JLabeledTextField;
import com.hs.swingx.PropertiesLayout;
import com.hs.util.PatientNameFormatter;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

/**
 * Read-only view of one Patient: name, patient ID and SSN on a grey background.
 */
public class PatientInformationPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    JLabeledTextField m_name = new JLabeledTextField("Patient name:");
    JLabeledTextField m_patientID = new JLabeledTextField("Patient ID:");
    JLabeledTextField m_ssn = new JLabeledTextField("SSN:");
    JPanel m_fields = new JPanel(new PropertiesLayout(1));

    public PatientInformationPanel()
    {
        // NORTH keeps the fields at their preferred height at the top, however tall the panel is.
        setLayout(new BorderLayout(0, 5));
        m_fields.add(m_name);
        m_fields.add(m_patientID);
        m_fields.add(m_ssn);
        add(m_fields, BorderLayout.NORTH);

        Color c = new Color(204, 204, 204);
        m_name.setBackground(c);
        m_patientID.setBackground(c);
        m_ssn.setBackground(c);
        m_fields.setBackground(c);
    }

    /**
     * A null patient empties every field.
     */
    public void setPatient(Patient patient)
    {
        if (patient == null)
        {
            m_name.setValue(null);
            m_patientID.setValue(null);
            m_ssn.setValue(null);
            return;
        }
        m_name.setValue(PatientNameFormatter.formatLong(patient.getPatientName()));
        // The field labelled Patient ID is filled from the patient's accession number.
        m_patientID.setValue(patient.getAccessionNumber());
        m_ssn.setValue(patient.getPatientSSN());
    }

    @Override
    public void setBackground(Color c)
    {
        // Direct children only, like OrderInformationPanel.
        for (int i = 0, n = getComponentCount(); i < n; i++)
        {
            getComponent(i).setBackground(c);
        }
        super.setBackground(c);
    }
}
