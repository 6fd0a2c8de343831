/*
 * Holds what PatientBuilder reads from an order row; for a block, every field comes from empty
 * cells.
 */
package com.hs.erad.model;

/**
 * The patient of an order; the accession number is the patient ID.
 */
public class Patient implements ModelObject {

    private PatientName m_name;
    private String m_saccessionNumber;
    /**
     * Kept as text; it is "" when the row has no 0TSS column.
     */
    private String m_sssn;

    public Patient(PatientName name, String accessionNumber, String ssn) {
        m_name = name;
        m_saccessionNumber = accessionNumber;
        m_sssn = ssn;
    }

    @Override
    public String getID() {
        return m_saccessionNumber;
    }

    public PatientName getPatientName() {
        return m_name;
    }

    public String getAccessionNumber() {
        return m_saccessionNumber;
    }

    public String getPatientSSN() {
        return m_sssn;
    }

    @Override
    public String toString() {
        // Shows the patient as its PatientName formats itself, so m_name must not be null.
        return m_name.toString();
    }
}
