/*
 * Holds one schedulable modality: its ID and name, owning facility, operating range, display
 * position and a seven-day working-day mask. Equality and hashing use only the ID, while toString
 * returns the name, so a modality shows by name in lists but matches by ID in sets and maps.
 */
package com.hs.erad.model;

import java.util.BitSet;

public class Modality implements ModalityInterface {

    private String m_smodalityID;
    private String m_smodalityName;
    private Facility m_facility;
    private int m_ioperatingFrom;
    private int m_ioperatingTo;
    private int m_iposition;
    private BitSet m_workingDays;
    /**
     * The hash of the ID is computed on first use and kept here; zero means not yet computed, so
     * an ID whose hash is zero is rehashed on every call.
     */
    private volatile int hashCode = 0;

    public Modality(String modalityID, String modalityName, Facility f) {
        // Delegates with the range 0 to 1440, the same pair ModalityBuilder starts from when no
        // operating columns are present.
        this(modalityID, modalityName, f, 0, 1440);
    }

    public Modality(String modalityID, String modalityName,
                    Facility f, int from, int to) {
        m_smodalityID = modalityID;
        m_smodalityName = modalityName;
        m_facility = f;
        m_ioperatingFrom = from;
        m_ioperatingTo = to;
        m_workingDays = new BitSet(7);
        // The end index is exclusive, so only bits 0 through 5 are set and day 6 starts as
        // non-working.
        m_workingDays.set(0, 6);

    }

    @Override
    public int getOperatingFrom() {
        return m_ioperatingFrom;
    }

    @Override
    public int getOperatingTo() {
        return m_ioperatingTo;
    }

    @Override
    public String getModalityID() {
        return m_smodalityID;
    }

    @Override
    public String getID() {
        return getModalityID();
    }

    @Override
    public String getModalityName() {
        return m_smodalityName;
    }

    @Override
    public boolean isWorkingDay(int d) {
        // length() is one past the highest set bit, so a negative index or any day above the last
        // working one returns false without reading the set; with the defaults, length() is 6.
        if (d >= 0 && d < m_workingDays.length()) {
            return m_workingDays.get(d);
        } else {
            return false;
        }

    }

    @Override
    public void setWorkingDays(BitSet workingDays) {
        // Keeps the caller's BitSet object itself, so later changes made through that reference
        // show up here.
        m_workingDays = workingDays;
    }

    @Override
    public int hashCode() {
        if (hashCode == 0) {
            hashCode = m_smodalityID.hashCode();
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Modality other = (Modality) obj;
        return m_smodalityID.equals(other.m_smodalityID);
    }

    @Override
    public String toString() {
        return m_smodalityName;
    }

    @Override
    public Facility getFacility() {
        return m_facility;
    }

    @Override
    public String getFacilityID() {
        return m_facility == null ? "" : m_facility.getFacilityCode();
    }

    @Override
    public int getPosition() {
        return m_iposition;
    }

    public void setPosition(int position) {
        m_iposition = position;
    }
}
