package com.hs.erad.model;

/**
 * A site with its operating hours in minutes of the day; its modalities fall back to them.
 */
public class Facility implements ModelObject {

    private String m_scode;
    private String m_sname;
    /**
     * Minutes of the day: 480 is 08:00 and 1440 is the end of the day.
     */
    private int m_ioperatingFrom;
    private int m_ioperatingTo;

    public Facility(String code, String name, int from, int to) {
        m_scode = code;
        m_sname = name;
        m_ioperatingFrom = from;
        m_ioperatingTo = to;
    }

    @Override
    public String getID() {
        return m_scode;
    }

    public String getFacilityCode() {
        return m_scode;
    }

    public String getFacilityName() {
        return m_sname;
    }

    public int getOperatingFrom() {
        return m_ioperatingFrom;
    }

    public int getOperatingTo() {
        return m_ioperatingTo;
    }

    @Override
    public String toString() {
        // The name is what lists show.
        return m_sname;
    }
}
