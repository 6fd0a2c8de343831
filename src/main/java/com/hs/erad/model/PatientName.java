/*
 * Value object for a five-part patient name in the fixed order first, given, middle, prefix,
 * suffix. The list constructor, toArray and toList all use that order, so a name rebuilt from its
 * own toList equals the original. Equality and hashing compare all five parts null-safely, while
 * toString builds a cached display form that leaves out the prefix.
 */
package com.hs.erad.model;

import java.util.ArrayList;
import java.util.List;

public class PatientName {

    private String m_sfirst;
    private String m_sgiven;
    private String m_smiddle;
    private String m_sprefix;
    private String m_ssuffix;
    /**
     * Filled on the first toString call; there are no setters, so the cached text never goes
     * stale.
     */
    private String m_stostring;

    public PatientName() {
        // Five empty strings, so a null or empty list leaves empty parts rather than nulls.
        this("", "", "", "", "");
    }

    public PatientName(String first, String given, String middle,
                       String prefix, String suffix) {
        m_sfirst = first;
        m_sgiven = given;
        m_smiddle = middle;
        m_sprefix = prefix;
        m_ssuffix = suffix;
    }

    public PatientName(List<String> strings) {
        this();
        if (strings == null)  {
            return;
        }
        // Fill from the last present component down; entries beyond five are ignored.
        switch (strings.size()) {
            case 0: return;
            // For a list of three, case 3 runs and falls through 2 and 1, setting middle, given
            // and first while prefix and suffix stay empty.
            default: m_ssuffix = strings.get(4);
            case 4: m_sprefix = strings.get(3);
            case 3: m_smiddle = strings.get(2);
            case 2: m_sgiven = strings.get(1);
            case 1: m_sfirst = strings.get(0);
        }
    }

    public String getFirstName() {
        return m_sfirst;
    }

    public String getGivenName() {
        return m_sgiven;
    }

    public String getMiddleName() {
        return m_smiddle;
    }

    public String getPrefix() {
        return m_sprefix;
    }

    public String getSuffix() {
        return m_ssuffix;
    }

   @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Same field-by-field pattern as equals, so equal names hash alike; a null part
        // contributes 0 at its step.
        result = prime
                * result
                + ((m_sfirst == null) ? 0 : m_sfirst.hashCode());
        result = prime * result
                + ((m_sgiven == null) ? 0 : m_sgiven.hashCode());
        result = prime
                * result
                + ((m_smiddle == null) ? 0 : m_smiddle.hashCode());
        result = prime
                * result
                + ((m_sprefix == null) ? 0 : m_sprefix.hashCode());
        result = prime
                * result
                + ((m_ssuffix == null) ? 0 : m_ssuffix.hashCode());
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
        PatientName other = (PatientName) obj;
        if (m_sfirst == null) {
            if (other.m_sfirst != null)
                return false;
        } else if (!m_sfirst.equals(other.m_sfirst))
            return false;
        if (m_sgiven == null) {
            if (other.m_sgiven != null)
                return false;
        } else if (!m_sgiven.equals(other.m_sgiven))
            return false;
        if (m_smiddle == null) {
            if (other.m_smiddle != null)
                return false;
        } else if (!m_smiddle.equals(other.m_smiddle))
            return false;
        if (m_sprefix == null) {
            if (other.m_sprefix != null)
                return false;
        } else if (!m_sprefix.equals(other.m_sprefix))
            return false;
        if (m_ssuffix == null) {
            if (other.m_ssuffix != null)
                return false;
        } else if (!m_ssuffix.equals(other.m_ssuffix))
            return false;
        return true;
    }

    /**
     * Builds a new array on each call, so callers can change it without affecting this name.
     */
    public String[] toArray() {
        String[] result = new String[5];
        result[0] = m_sfirst;
        result[1] = m_sgiven;
        result[2] = m_smiddle;
        result[3] = m_sprefix;
        result[4] = m_ssuffix;
        return result;
    }

    public List<String> toList() {
        List<String> result = new ArrayList<String>();
        result.add(m_sfirst);
        result.add(m_sgiven);
        result.add(m_smiddle);
        result.add(m_sprefix);
        result.add(m_ssuffix);
        return result;
    }

    private boolean isDisplayable(String s) {
        return s != null && s.length() > 0;
    }

    public String toString() {
        // Layout is first followed by a comma and space, then given, then middle and suffix each
        // after a space: parts (Doe, John, Q, Dr, Jr) give Doe, John Q Jr. Null or empty parts are
        // skipped, so an empty given with middle Q yields Doe, then two spaces, then Q.
        if (m_stostring == null) {
            StringBuffer sb = new StringBuffer();
            if (isDisplayable(m_sfirst)) {
                sb.append(m_sfirst + ", ");
            }
            if (isDisplayable(m_sgiven)) {
                sb.append(m_sgiven);
            }
            if (isDisplayable(m_smiddle)) {
                sb.append(" " + m_smiddle);
            }
            if (isDisplayable(m_ssuffix)) {
                sb.append(" " + m_ssuffix);
            }
            m_stostring = sb.toString();
        }
        return m_stostring;
    }

}
