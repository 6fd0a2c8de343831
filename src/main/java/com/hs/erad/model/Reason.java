package com.hs.erad.model;

/**
 * A reason given for a reschedule or an unschedule; the text is its ID.
 */
public class Reason implements ModelObject {

    private String m_stext;

    /**
     * The text is also the ID, so two reasons with the same text share one ID.
     */
    public Reason(String text) {
        m_stext = text;
    }

    @Override
    public String getID() {
        return m_stext;
    }

    @Override
    public String toString() {
        return m_stext;
    }
}
