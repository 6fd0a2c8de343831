package com.hs.erad.model;

/**
 * What is done to a patient; its duration in minutes is the default for its exams.
 */
public class Procedure implements ModelObject {

    private String m_sprocedureID;
    private String m_sname;
    private int m_iduration;
    private boolean m_bmayBeBlocked;

    /**
     * The duration is in minutes and is the default length of the procedure's exams.
     */
    public Procedure(String procedureID, String name, int duration, boolean mayBeBlocked) {
        m_sprocedureID = procedureID;
        m_sname = name;
        m_iduration = duration;
        m_bmayBeBlocked = mayBeBlocked;
    }

    /**
     * getID and getProcedureID return the same value.
     */
    @Override
    public String getID() {
        return m_sprocedureID;
    }

    public String getProcedureID() {
        return m_sprocedureID;
    }

    public int getProcedureDuration() {
        return m_iduration;
    }

    /**
     * Whether a block (time kept free on a modality) may be made with it.
     */
    public boolean mayBeBlocked() {
        return m_bmayBeBlocked;
    }

    /**
     * The name, so that lists and combo boxes that use toString show it.
     */
    @Override
    public String toString() {
        return m_sname;
    }
}
