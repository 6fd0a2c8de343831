package com.hs.erad.model;

import java.util.Objects;

/**
 * A procedure as done on one modality, with its own duration in minutes. Orders and blocks made
 * on the fly have an empty ID and may lack the modality or the procedure.
 */
public class Exam implements ModelObject {

    private String m_sexamID;
    private ModalityInterface m_modality;
    private Procedure m_procedure;
    private int m_iduration;

    public Exam(String examID, ModalityInterface modality, Procedure procedure, int duration) {
        m_sexamID = examID;
        m_modality = modality;
        m_procedure = procedure;
        m_iduration = duration;
    }

    @Override
    public String getID() {
        return m_sexamID;
    }

    public Procedure getProcedure() {
        return m_procedure;
    }

    public ModalityInterface getModality() {
        return m_modality;
    }

    public void setModality(ModalityInterface modality) {
        m_modality = modality;
    }

    public int getDuration() {
        return m_iduration;
    }

    /**
     * Matches by the IDs of the modality and the procedure; an exam lacking either never matches.
     */
    public boolean equalsFor(String modalityID, String procedureID) {
        // A null modality or procedure fails first, so their IDs are never read.
        return m_modality != null && m_procedure != null
                && m_modality.getModalityID().equals(modalityID)
                && m_procedure.getProcedureID().equals(procedureID);
    }

    public boolean equalsFor(ModalityInterface modality, Procedure procedure) {
        // Objects.equals makes two nulls match, so an exam without a procedure matches a null
        // procedure.
        return Objects.equals(m_modality, modality) && Objects.equals(m_procedure, procedure);
    }

    /**
     * "CT Head on CT North", as the block dialog lists it.
     */
    @Override
    public String toString() {
        if (m_procedure == null) {
            // With both missing this gives the text "null".
            return String.valueOf(m_modality);
        }
        // Without a modality only the procedure's name is shown.
        return m_modality == null ? m_procedure.toString() : m_procedure + " on " + m_modality;
    }
}
