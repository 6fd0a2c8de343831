package com.hs.erad.client;

import javax.swing.JTextField;

/**
 * A text field for a date typed as YYYYMMDD.
 */
public class JCalendarField extends JTextField
{
    private static final long serialVersionUID = 1L;

    /**
     * The date as typed (yyyyMMdd), trimmed; it is not checked.
     */
    public String getInternalDate()
    {
        // An empty field gives an empty string.
        return getText().trim();
    }
}
