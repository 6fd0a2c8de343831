/*
 * Collects one server reply that is fed to add line by line, and keeps it for typed getters. Lines
 * beginning with '#' are directives. A single-value directive stores the text after '=' in
 * m_properties under the directive name. A start directive opens a block, and later plain lines
 * are appended to that block's list in m_map until an end directive closes it. The getters read
 * back these values, giving an empty string for a missing single value. A separate headers map is
 * held beside the parsed content; it is only replaced or read, never filled from lines.
 */
package com.hs.erad.client;

import com.hs.util.StringUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Message
{
    private static final String SERVERTIME         = "#Servertime";
    private static final String RESULT             = "#Result";
    private static final String COLUMNS            = "#Columns";
    private static final String REASONS            = "#Reasons";
    private static final String TABLESTART         = "#Table";
    private static final String TABLEEND           = "#Tableend";
    private static final String WARNINGSSTART      = "#ValidateWarnings";
    private static final String WARNINGSEND        = "#ValidateWarningsEnd";
    private static final String ERRORSSTART        = "#ValidateErrors";
    private static final String ERRORSEND          = "#ValidateErrorsEnd";
    private static final String ERROR              = "#Error";
    private static final String NAMELISTFORMAT     = "#NameListFormat";
    private static final String LISTS              = "#Lists";
    private static final String SELECTEDLIST       = "#ListSelected";
    private static final String NAMECOMMONFORMAT   = "#NameCommonFormat";
    private static final String DATEFORMAT         = "#DateFormat";
    private static final String TIMEFORMAT         = "#TimeFormat";

    /**
     * Block rows, keyed by the start directive that opened the block; getList creates each list on
     * first use.
     */
    Map<String, List<String>> m_map = new HashMap<String, List<String>>();
    /**
     * Single-value directives, keyed by directive name; a repeated directive overwrites the
     * earlier one, so "#Result=a" then "#Result=b" leaves "b".
     */
    Properties m_properties = new Properties();
    
    Map<String, List<String>> m_headers = new HashMap<String, List<String>>();
    
    /**
     * True between a start directive and any end directive. Any of the three end markers closes
     * whichever block is open, and while this is false a plain line is reported instead of stored.
     */
    boolean m_bopenTable;
    /**
     * Key of the open block used for plain lines; it starts null and keeps its last value after
     * the block closes.
     */
    String m_scurrentTable;
    
    public Map<String, List<String>> getHeadersMap()
    {
        return m_headers;
    }
    
    public void setHeaders(Map<String, List<String>> headers)
    {
        this.m_headers = headers;
    }

    /**
     * Returns the stored list for the name, typed as Object, or null if there is none.
     */
    public Object getHeader(String name)
    {
        return this.m_headers.get(name);
    }

    /**
     * Returns the line unchanged, except that null gives null and a blank line gives "" without
     * being stored, so blank rows inside a block are dropped. For single values, a line with no
     * '=' keeps its whole trimmed text, because indexOf returns -1 and substring then starts at 0.
     */
    public String add(String sString)
    {
        if (sString == null)
            return null;
        if (sString.trim().length() == 0)
            return "";

        if (sString.charAt(0) == '#')
        {
            // Prefix order matters: each end marker, such as "#Tableend", also starts with its
            // start marker, so it is tested first or it would reopen the block.
            if (sString.startsWith(RESULT))
                addString(sString.substring(sString.indexOf("=") + 1).trim(), RESULT, false);
            else if (sString.startsWith(COLUMNS))
                addString(sString.substring(sString.indexOf("=") + 1).trim(), COLUMNS, false);
            else if (sString.startsWith(REASONS))
                addString(sString.substring(sString.indexOf("=") + 1).trim(), REASONS, false);
            else if (sString.startsWith(ERROR))
                addString(sString.substring(sString.indexOf("=") + 1).trim(), ERROR, false);
            else if (sString.startsWith(SERVERTIME))
                addString(sString.substring(sString.indexOf("=") + 1).trim(), SERVERTIME, false);
            
            else if (sString.startsWith(DATEFORMAT))
                addString(sString.substring(sString.indexOf("=") + 1).trim(), DATEFORMAT, false);
            else if (sString.startsWith(TIMEFORMAT))
                addString(sString.substring(sString.indexOf("=") + 1).trim(), TIMEFORMAT, false);
            
            else if (sString.startsWith(NAMELISTFORMAT))
            {
                // Name-format blocks take no inline value: text after '=' here is ignored and only
                // the following plain lines are collected.
                m_bopenTable = true;
                m_scurrentTable = NAMELISTFORMAT;
            }
            else if (sString.startsWith(NAMECOMMONFORMAT))
            {
                m_bopenTable = true;
                m_scurrentTable = NAMECOMMONFORMAT;
            }
            else if (sString.startsWith(TABLEEND))
                m_bopenTable = false;
            else if (sString.startsWith(TABLESTART))
            {
                m_bopenTable = true;
                m_scurrentTable = TABLESTART;
                // Text after '=' on a start line becomes the block's first row. An empty remainder,
                // or a bare start line, adds nothing.
                String value = sString.substring(sString.indexOf("=") + 1).trim();
                if (value.length() > 0 && sString.indexOf("=") >= 0)
                    addString(value, TABLESTART, true);
            }
            else if (sString.startsWith(WARNINGSEND))
                m_bopenTable = false;
            else if (sString.startsWith(WARNINGSSTART))
            {
                m_bopenTable = true;
                m_scurrentTable = WARNINGSSTART;
                // The indexOf check is what skips a bare "#ValidateWarnings": indexOf gives -1,
                // substring starts at 0, and value would otherwise be the directive text itself.
                String value = sString.substring(sString.indexOf("=") + 1).trim();
                if (value.length() > 0 && sString.indexOf("=") >= 0)
                    addString(value, WARNINGSSTART, true);
            }
            
            else if (sString.startsWith(LISTS))
                addString(sString.substring(sString.indexOf("=") + 1).trim(), LISTS, false);
            else if (sString.startsWith(SELECTEDLIST))
                addString(sString.substring(sString.indexOf("=") + 1).trim(), SELECTEDLIST, false);
            
            else if (sString.startsWith(ERRORSEND))
                m_bopenTable = false;
            else if (sString.startsWith(ERRORSSTART))
            {
                m_bopenTable = true;
                m_scurrentTable = ERRORSSTART;
                String value = sString.substring(sString.indexOf("=") + 1).trim();
                if (value.length() > 0 && sString.indexOf("=") >= 0)
                    addString(value, ERRORSSTART, true);
            }
            else
            {
                // The unrecognised line is passed to Registry.registerException and is still
                // returned to the caller.
                Registry.registerException(new IOException("Unknown directive: " + sString));
            }
        }
        else
        {
            // A plain line goes to the block opened last; outside any block it is passed to
            // Registry.registerException instead.
            if (m_bopenTable)
                addString(sString, m_scurrentTable, true);
            else
                Registry.registerException(new IOException("Undefined string found: " + sString));
        }
        return sString;
    }

    /**
     * Creates and stores an empty list when the key is absent, so callers always get a non-null
     * live list, and even a read adds the key to m_map.
     */
    private List<String> getList(String listName)
    {
        List<String> list = m_map.get(listName);
        if (list == null)
        {
            list = new ArrayList<String>();
            m_map.put(listName, list);
        }
        return list;
    }

    /**
     * When addToTable is false, the single value under tableName is overwritten; when it is true,
     * a row is appended to that block's list.
     */
    private void addString(String sString, String tableName, boolean addToTable)
    {
    	if(!addToTable)
    	{
    		m_properties.setProperty(tableName, sString);
    		return;
    	}
    	List<String> list = getList(tableName);
        list.add(sString);
    }

    public String getResultArea() { return getArea(RESULT); }
    public String getReasonsArea() { return getArea(REASONS); }
    public String getErrorArea() { return getArea(ERROR);}    
    public String getColumnsArea() { return getArea(COLUMNS);}
    public String getServerTimeArea() { return getArea(SERVERTIME);}
    public String getTimeFormatArea() { return getArea(TIMEFORMAT);}
    public String getListsArea() { return getArea(LISTS);}
    public String getSelectedListArea() { return getArea(SELECTEDLIST);}
    public String getDateFormatArea() { return getArea(DATEFORMAT);}

    private String getArea(String tableName)
    {
        String listContent = m_properties.getProperty(tableName);
        return listContent == null ? "" : listContent;
    }

    /**
     * Returns the live list, so a caller's changes alter this message's rows.
     */
    public List<String> getTableArea()
    {
        return getList(TABLESTART);
    }

    public List<String> getSchedulingWarnings()
    {
        return getList(WARNINGSSTART);
    }

    public List<String> getSchedulingErrors()
    {
        return getList(ERRORSSTART);
    }

    /**
     * Reads m_map directly rather than through getList, so no entry is created and join receives
     * null when the block never opened; otherwise the rows are passed with a single space as
     * separator.
     */
    public String getNameListFormat()
    {
        return StringUtilities.join(m_map.get(NAMELISTFORMAT), " ");
    }
    
    public String getNameCommonFormat()
    {
        return StringUtilities.join(m_map.get(NAMECOMMONFORMAT), " ");
    }    
}
