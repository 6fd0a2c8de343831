/*
 * Holds one order: its exam, patient, scheduled and actual times, status, note, accession number
 * and a block flag. Modality, procedure and facility are read through the exam, so a null exam
 * makes those getters return null. Setting the start time moves the end by the exam's duration,
 * converted from minutes to milliseconds. Equality and hashing use only the order ID, and block
 * orders render as a bare time span in the HTML summary.
 */
package com.hs.erad.model;

import com.hs.util.DateTimeUtilities;
import com.hs.util.PatientNameFormatter;

public class Order implements ModelObject {

    private Exam m_exam;
    private Patient m_patient;
    private String m_accessionNumber;
    private long m_lscheduledStartTime;
    private long m_lscheduledEndTime;
    /**
     * No method here assigns the actual start and end, so both stay 0 and getFactDuration returns
     * 0.
     */
    private long m_lfactStartTime;
    private long m_lfactEndTime;
    private OrderStatus m_status;
    private long m_llastModified;
    private String m_sID;
    private String m_snote;
    private boolean m_bblock;

    public boolean isBlock() {
        return m_bblock;
    }

    public void setBlock(boolean block) {
        m_bblock = block;
    }

    public Order(String orderID, OrderStatus status, Exam exam, Patient patient,
                 long scheduledStartTime, long scheduledEndTime, long lastModified) {
        m_sID = orderID;
        m_exam = exam;
        m_patient = patient;
        m_lscheduledStartTime = scheduledStartTime;
        m_lscheduledEndTime = scheduledEndTime;
        m_llastModified = lastModified;
        m_status = status;
    }

    public long getDuration() {
        return getScheduledDuration();
    }

    public long getScheduledDuration() {
        return m_lscheduledEndTime - m_lscheduledStartTime;
    }

    public long getFactDuration() {
        return m_lfactEndTime - m_lfactStartTime;
    }

    public String getExamID() {
        String ret = "";
        if (m_exam != null) {
            ret = m_exam.getID();
        }
        return ret;
    }

    public Procedure getProcedure() {
        if (m_exam != null) {
            return m_exam.getProcedure();
        } else {
            return null;
        }
    }

    public ModalityInterface getModality() {
        if (m_exam != null) {
            return m_exam.getModality();
        } else {
            return null;
        }
    }

    /**
     * Changes the exam object itself; exams found by OrderBuilder.findExam are the registry's own
     * objects, so other orders holding that same Exam see the new modality too. Does nothing when
     * there is no exam.
     */
    public void setModality(ModalityInterface m) {
        if (m_exam != null) {
            m_exam.setModality(m);
        }
    }

    public Facility getFacility() {
        ModalityInterface m = getModality();
        if (m != null) {
            return m.getFacility();
        }
        return null;
    }


    public Patient getPatient() {
        return m_patient;
    }

    /**
     * True only when the given modality equals the exam's, the given start lies strictly after the
     * scheduled start, and the scheduled span in minutes is shorter than the exam duration.
     * Example: scheduled 10:00 to 10:20 against a 30-minute exam gives 20 < 30, so a start of
     * 10:05 returns true and one of 10:00 returns false. A null modality, a start of -1 or a
     * missing exam all give false.
     */
    public boolean possiblyEquals(long startTime, ModalityInterface mod) {

        if (mod == null) {
            return false;
        }
        if (startTime == -1) {
            return false;
        }
        if (m_exam == null) {
            return false;
        }
        if (mod.equals(m_exam.getModality())) {
            return (startTime > m_lscheduledStartTime) &&
                    (DateTimeUtilities.minutes(m_lscheduledEndTime - m_lscheduledStartTime) < m_exam.getDuration());

        } else {
            return false;
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(m_status);
        sb.append(":");
        sb.append(DateTimeUtilities.formatHumanReadableDateTime(m_lscheduledStartTime));
        sb.append(" ");
        sb.append(m_patient);
        sb.append(" ");
        sb.append(m_exam);
        return sb.toString();
    }

    public String toFormattedString() {

        // Block orders show just their start and end times and skip every patient field.
        if (m_bblock) {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            sb.append("<b>Block</b>").append("<br>");
            sb.append(" Start time: ").append(" ");
            sb.append(DateTimeUtilities.formatHumanReadableDateTime(m_lscheduledStartTime)).append("<br>");
            sb.append("End time: ").append(" ");
            sb.append(DateTimeUtilities.formatHumanReadableDateTime(m_lscheduledEndTime));
            sb.append("</html>");

            return sb.toString();
        }


        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("AccessNo: " );
        sb.append("<b>");
        sb.append(getAccessionNumber());
        sb.append("</b>").append("<br>");

        sb.append("Order state: ");
        sb.append(getStatus());
        sb.append("<br>");

        sb.append("Patient ID: ");
        // From here on m_patient must be non-null; a non-block order without a patient fails on
        // this dereference.
        sb.append(m_patient.getAccessionNumber());

        sb.append("<br>");
        sb.append("Patient: ");
        sb.append("<b>");
        sb.append(PatientNameFormatter.formatLong(m_patient.getPatientName()));
        sb.append("</b>").append("<br>");

        sb.append("Patient SSN: ").append(" ");
        sb.append(m_patient.getPatientSSN()).append("<br>");
        sb.append("Procedure: ").append(" ");
        sb.append(getProcedure());
        sb.append("<br>");
        sb.append("Start time: ").append(" ");
        sb.append(DateTimeUtilities.formatHumanReadableDateTime(m_lscheduledStartTime));
        sb.append("</html>");

        return sb.toString();
    }

    public String getShortDescription() {
        StringBuilder sb = new StringBuilder();
        // Needs an exam that has a modality; the start is written as the raw long value, not a
        // formatted date.
        sb.append(m_lscheduledStartTime).append(" ").append(m_exam.getModality().toString());
        return sb.toString();

    }

    public String getID() {
        return m_sID;
    }

    public void setScheduledStartTime(long newTime) {
        m_lscheduledStartTime = newTime;
        // -1 leaves the end time untouched, as does a missing exam. Otherwise the duration in
        // minutes becomes milliseconds: a 30-minute exam starting at t sets the end to t +
        // 1,800,000.
        if (newTime != -1 && m_exam != null) {
            m_lscheduledEndTime = newTime + m_exam.getDuration() * 60 * 1000;
        }
    }

    public void setScheduledEndTime(long newTime) {
        m_lscheduledEndTime = newTime;
    }

    public OrderStatus getStatus() {
        return m_status;
    }

    public void setStatus(OrderStatus status) {
        m_status = status;
    }

    public void changeExam(Exam exam) {
        // Only swaps the exam; the scheduled end keeps its old value until setScheduledStartTime
        // is called again.
        m_exam = exam;
    }

    public long getFactEndTime() {
        return m_lfactEndTime;
    }


    public long getFactStartTime() {
        return m_lfactStartTime;
    }

    public long getLastModified() {
        return m_llastModified;
    }

    public long getScheduledEndTime() {
        return m_lscheduledEndTime;
    }

    public long getScheduledStartTime() {
        return m_lscheduledStartTime;
    }

    public boolean isUnscheduled() {
        return m_status.equals(OrderStatus.ORDERED);
    }

    public boolean isUnschedulable() {
        // True when this status code sorts before CHECKEDIN's code under compareTo, that is, for
        // any status earlier than check-in in that ordering.
        return (m_status.getStatusCode().compareTo(OrderStatus.CHECKEDIN.getStatusCode()) < 0);
    }

    public String getNote() {
        return m_snote;
    }

    public void setNote(String note) {
        m_snote = note;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the ID, matching equals below; two orders with null IDs are equal and both
        // hash to 31.
        result = prime * result + ((m_sID == null) ? 0 : m_sID.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Order other = (Order) obj;
        if (m_sID == null) {
            if (other.m_sID != null)
                return false;
        } else if (!m_sID.equals(other.m_sID))
            return false;
        return true;
    }

    public String getAccessionNumber() {
        return m_accessionNumber;
    }

    public void setAccessionNumber(String accessionNumber) {
        m_accessionNumber = accessionNumber;
    }
}
