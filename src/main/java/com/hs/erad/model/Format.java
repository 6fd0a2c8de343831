package com.hs.erad.model;

/**
 * A named display format, such as the date format; the name is its ID.
 */
public class Format implements ModelObject {

    private String m_sname;
    private String m_svalue;

    public Format(String name, String value) {
        m_sname = name;
        m_svalue = value;
    }

    @Override
    public String getID() {
        // The name doubles as the Registry key.
        return m_sname;
    }

    public String getValue() {
        return m_svalue;
    }
}
