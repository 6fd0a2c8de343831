package com.hs.erad.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: answers fixed pages on localhost, keyed by path, records every request and plays
 * the applet host's part as a Dispatcher over the shipped properties.config.
 */
class PageServer implements Dispatcher
{
    HttpServer m_server;
    /**
     * Synchronized, because the server thread writes requests while the test thread reads them.
     */
    Map<String, String> m_pages = Collections.synchronizedMap(new HashMap<String, String>());
    List<String> m_requests = Collections.synchronizedList(new ArrayList<String>());
    List<String> m_redirects = Collections.synchronizedList(new ArrayList<String>());
    /** Header sent with every reply when set. */
    String m_header;

    PageServer() throws IOException
    {
        // Port 0 lets the system pick a free port; base() reads it back.
        m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        m_server.createContext("/", (HttpExchange ex) -> {
            m_requests.add(ex.getRequestURI().toString());
            // Pages are chosen by path alone. The query string is only recorded.
            String body = m_pages.get(ex.getRequestURI().getPath());
            if (m_header != null)
                ex.getResponseHeaders().add(m_header, "true");
            byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
            // An unknown path gets 404 with no body (-1). Known pages always end in a newline, so
            // they are never empty.
            ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        });
        m_server.start();
    }

    String base()
    {
        return "http://localhost:" + m_server.getAddress().getPort();
    }

    /** Serves the lines, joined by newlines, at the path. */
    void page(String path, String... lines)
    {
        // The trailing newline makes the last line end like the others.
        m_pages.put(path, String.join("\n", lines) + "\n");
    }

    /** The shipped configuration, as the applet reads it from its document base. */
    Communicator communicator() throws IOException
    {
        return new Communicator(new File("src/main/webapp/").toURI().toURL(), "properties.config");
    }

    /** The columns of an order row, in the order orderRow takes them. */
    static final String ORDER_COLUMNS = "0ZID\t0ZST\t0ZSS\t0ZSE\t0ZVE\t0ZDP\t0EDI\t0EPI\t0ZBL\t0ZNO\t0ZAN\t0TNA\t0TID\t0TSS";

    /**
     * The reference data of a small site: two facilities, three modalities (US2 without hours of
     * its own), four procedures (PB may be blocked) and the exams that join them.
     */
    void referencePages()
    {
        page("/scheduler/facilities", "#Result=OK", "#Columns=0FID\t0FNA\t0FOF\t0FOT", "#Table",
            "F1\tNorth Clinic\t0700\t1900", "F2\tSouth Clinic\t0800\t1700", "#Tableend");
        // US2's ___NULL___ hours fall back to F2's 0800–1700.
        page("/scheduler/modalities", "#Result=OK", "#Columns=0DID\t0DNA\t0DFA\t0DOF\t0DOT\t0DOD", "#Table",
            "CT1\tCT North\tF1\t0700\t1900\t1111100", "MR1\tMR North\tF1\t0800\t1800\t1111110",
            "US2\tUS South\tF2\t___NULL___\t___NULL___\t1111100", "#Tableend");
        page("/scheduler/procedures", "#Result=OK", "#Columns=0PID\t0PNA\t0PDU\t0PBL", "#Table",
            "P1\tCT Head\t30\tn", "P2\tMR Knee\t45\tn", "P3\tUltrasound\t20\tn", "PB\tMaintenance\t60\ty", "#Tableend");
        page("/scheduler/exams", "#Result=OK", "#Columns=0EID\t0EDI\t0EPI\t0EDU", "#Table",
            "E1\tCT1\tP1\t30", "E2\tMR1\tP2\t45", "E3\tUS2\tP3\t20", "E4\tMR1\tP1\t40",
            "E5\tCT1\tPB\t60", "E6\tMR1\tPB\t60", "#Tableend");
        page("/scheduler/reasons", "#Result=OK", "#Reasons=Patient request\tEquipment failure");
        // "mmm" reaches setERadHumanDateFormat and becomes "MMM".
        page("/scheduler/formats", "#Result=OK", "#DateFormat=mmm dd, yyyy", "#TimeFormat=HH:mm",
            "#NameListFormat", "$0, $1", "#Tableend", "#NameCommonFormat", "$1 $0", "#Tableend");
    }

    /**
     * An orders reply as the server sends it: result OK, server time, the lists and the rows,
     * each made by orderRow.
     */
    void ordersPage(String path, String... rows)
    {
        List<String> lines = new ArrayList<String>();
        lines.add("#Result=OK");
        // The server time is the real clock, not a fixed moment.
        lines.add("#Servertime=" + com.hs.util.DateTimeUtilities.formatDateTime(System.currentTimeMillis()));
        lines.add("#Lists=All\tNorth");
        lines.add("#ListSelected=All");
        lines.add("#Columns=" + ORDER_COLUMNS);
        lines.add("#Table");
        lines.addAll(java.util.Arrays.asList(rows));
        lines.add("#Tableend");
        page(path, lines.toArray(new String[0]));
    }

    /**
     * One order row: status 1 is pending, 2 scheduled; a pending order's start and end are the
     * requested time. The version is always 20260101_080000.
     */
    static String orderRow(String id, int status, String examId, long start, long end, String patientName)
    {
        // Fields follow ORDER_COLUMNS: examId fills 0ZDP, and 0EDI and 0EPI are ___NULL___, so the
        // order's modality comes from its exam.
        return String.join("\t", id, String.valueOf(status), com.hs.util.DateTimeUtilities.formatDateTime(start),
            com.hs.util.DateTimeUtilities.formatDateTime(end), "20260101_080000", examId, "___NULL___",
            "___NULL___", "n", "", "ACC" + id, patientName, "PID" + id, "000-00-" + id);
    }

    void stop()
    {
        // Stops at once, without waiting for exchanges still running.
        m_server.stop(0);
    }

    public void redirectTo(String url)
    {
        // Records the redirect instead of navigating, so tests can inspect it.
        m_redirects.add(url);
    }

    public String getParameter(String key)
    {
        if ("serverbase".equals(key))
            return base();
        if ("context".equals(key))
            return "test";
        // Every other parameter is absent.
        return null;
    }
}
