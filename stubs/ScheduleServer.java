/*
 * Stand-in for the scheduling web server, which can't be had here. It answers the pages the
 * applet requests, on localhost only, computed from a small data file (stubs/schedule-data.txt)
 * and from its in-memory state: orders change as they are scheduled, unscheduled and blocked,
 * and nothing is saved. Page paths, parameter names and the session timeout come from the
 * applet's own properties.config, so the two can't drift. Every request answered is printed.
 *
 * Run: java stubs/ScheduleServer.java PORT [path/to/properties.config] [path/to/data]
 * (defaults: src/main/webapp/properties.config and stubs/schedule-data.txt)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ScheduleServer
{
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");
	static final DateTimeFormatter HUMAN = DateTimeFormatter.ofPattern("MMM dd, yyyy HH:mm");
	static final String ORDER_COLUMNS = "0ZID\t0ZST\t0ZSS\t0ZSE\t0ZVE\t0ZDP\t0EDI\t0EPI\t0ZBL\t0ZNO\t0ZAN\t0TNA\t0TID\t0TSS";
	static final String ALL = "All";

	/** A table of the data file: its column names and rows. */
	static class Table
	{
		List<String> m_columns;
		List<String[]> m_rows = new ArrayList<String[]>();

		Table(List<String> columns)
		{
			m_columns = columns;
		}

		String get(String[] row, String column)
		{
			int i = m_columns.indexOf(column);
			return i < 0 || i >= row.length ? "" : row[i];
		}

		/** The value in the column of the row whose first field is id; null for an unknown id. */
		String get(String id, String column)
		{
			for (String[] row : m_rows)
				if (row[0].equals(id))
					return get(row, column);
			return null;
		}
	}

	static class Order
	{
		String m_id, m_exam, m_name, m_patient, m_ssn, m_note, m_version;
		int m_status;
		boolean m_block;
		LocalDateTime m_start, m_end;
	}

	Properties m_config = new Properties();
	Map<String, Table> m_tables = new HashMap<String, Table>();
	/** Page path -> the config key that names it. */
	Map<String, String> m_pages = new HashMap<String, String>();
	Map<String, Order> m_orders = new LinkedHashMap<String, Order>();
	String m_selectedList = ALL;
	/** The period asked last; the lists page answers with it. */
	LocalDate m_from, m_to;
	long m_timeout;
	long m_lastAccess = System.currentTimeMillis();
	boolean m_expired;
	int m_nextBlock = 1;

	public static void main(String[] args) throws IOException
	{
		if (args.length < 1)
		{
			System.err.println("usage: java stubs/ScheduleServer.java PORT [properties.config] [data file]");
			System.exit(2);
		}
		ScheduleServer server = new ScheduleServer(Path.of(args.length > 1 ? args[1] : "src/main/webapp/properties.config"),
		    Path.of(args.length > 2 ? args[2] : "stubs/schedule-data.txt"));
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		http.createContext("/", server::handle);
		http.start();
		System.out.println("Schedule server stand-in on http://localhost:" + http.getAddress().getPort());
	}

	ScheduleServer(Path config, Path data) throws IOException
	{
		try (InputStream in = Files.newInputStream(config))
		{
			m_config.load(in);
		}
		for (String key : m_config.stringPropertyNames())
			if (m_config.getProperty(key).startsWith("/"))
				m_pages.put(m_config.getProperty(key), key);
		m_timeout = Long.parseLong(m_config.getProperty("INACTIVITY.TIMEOUT"));
		m_from = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		m_to = m_from.plusDays(7);

		Table table = null;
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8))
		{
			if (line.isBlank() || line.startsWith("#"))
				continue;
			if (line.startsWith("="))
			{
				List<String> header = Arrays.asList(line.substring(1).trim().split("\\s+"));
				table = new Table(header.subList(1, header.size()));
				m_tables.put(header.get(0), table);
			}
			else
			{
				String[] row = line.split("\\|", -1);
				for (int i = 0; i < row.length; i++)
					row[i] = row[i].trim();
				table.m_rows.add(row);
			}
		}
		Table orders = m_tables.get("orders");
		for (String[] row : orders.m_rows)
		{
			Order o = new Order();
			o.m_id = orders.get(row, "id");
			o.m_status = Integer.parseInt(orders.get(row, "status"));
			o.m_exam = orders.get(row, "exam");
			o.m_block = orders.get(row, "block").startsWith("y");
			o.m_name = orders.get(row, "name");
			o.m_patient = orders.get(row, "patient");
			o.m_ssn = orders.get(row, "ssn");
			o.m_note = orders.get(row, "note");
			String[] when = orders.get(row, "when").split("\\s+");
			o.m_start = LocalDate.now().plusDays(Integer.parseInt(when[0])).atTime(LocalTime.parse(when[1]));
			o.m_end = o.m_start.plusMinutes(Integer.parseInt(m_tables.get("exams").get(o.m_exam, "0EDU")));
			touch(o);
			m_orders.put(o.m_id, o);
		}
	}

	synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String page = m_pages.get(path);
		int code = 200;
		String body;
		try
		{
			Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
			long now = System.currentTimeMillis();
			if (now - m_lastAccess > m_timeout)
				m_expired = true;
			if (!query.containsKey(m_config.getProperty("PARAMETER.NOREFRESH.KEY")))
				m_lastAccess = now;
			body = page == null ? null : reply(page, query);
		}
		catch (IllegalArgumentException e)
		{
			body = "Bad request: " + e.getMessage() + "\n";
			code = 400;
		}
		if (body == null)
		{
			body = "No such page: " + path + "\n";
			code = 404;
		}
		if (m_expired)
			exchange.getResponseHeaders().add(m_config.getProperty("PARAMETER.AUTHHEADER"), "true");
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
		String first = body.lines().findFirst().orElse("");
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code + " " + first
		    + (m_expired ? " (session expired)" : ""));
	}

	static Map<String, String> parameters(String query)
	{
		Map<String, String> result = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&"))
			{
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		return result;
	}

	String reply(String page, Map<String, String> query)
	{
		switch (page)
		{
		case "PAGE.FACILITIES":
			return table("facilities");
		case "PAGE.MODALITIES":
			return table("modalities");
		case "PAGE.PROCEDURES":
			return table("procedures");
		case "PAGE.EXAMS":
			return table("exams");
		case "PAGE.REASONS":
			List<String> reasons = new ArrayList<String>();
			for (String[] row : m_tables.get("reasons").m_rows)
				reasons.add(row[0]);
			return "#Result=OK\n" + serverTime() + "#Reasons=" + String.join("\t", reasons) + "\n";
		case "PAGE.FORMATS":
			StringBuilder formats = new StringBuilder("#Result=OK\n").append(serverTime());
			for (String[] row : m_tables.get("formats").m_rows)
				if (row[0].startsWith("Name"))
					formats.append('#').append(row[0]).append('\n').append(row[1]).append("\n#Tableend\n");
				else
					formats.append('#').append(row[0]).append('=').append(row[1]).append('\n');
			return formats.toString();
		case "PAGE.ORDERS":
		case "PAGE.SCHEDULE":
		case "PAGE.UNSCHEDULE":
		case "PAGE.CREATEBLOCK":
		case "PAGE.LISTS":
			return ordersReply(page, query);
		default:
			// Pages that only a browser opens (logout, main, filter, sort, list, menu links).
			return "Stand-in for the page " + page + ": a browser would show it.\n";
		}
	}

	String table(String name)
	{
		Table table = m_tables.get(name);
		StringBuilder sb = new StringBuilder("#Result=OK\n").append(serverTime()).append("#Columns=")
		    .append(String.join("\t", table.m_columns))
		    .append("\n#Table\n");
		for (String[] row : table.m_rows)
			sb.append(String.join("\t", row)).append('\n');
		return sb.append("#Tableend\n").toString();
	}

	/**
	 * The result of the page's action, then the picture of the asked period as the orders page
	 * gives it: a failed action still carries it, since the applet replaces all orders it holds.
	 */
	String ordersReply(String page, Map<String, String> query)
	{
		StringBuilder sb = new StringBuilder();
		String result;
		try
		{
			if (query.containsKey("timeFrom"))
			{
				LocalDate from = LocalDate.parse(query.get("timeFrom"), DATE);
				m_to = LocalDate.parse(required(query, "timeTo"), DATE);
				m_from = from;
			}
			if (page.equals("PAGE.SCHEDULE"))
				result = schedule(query, sb);
			else if (page.equals("PAGE.UNSCHEDULE"))
				result = unschedule(query);
			else if (page.equals("PAGE.CREATEBLOCK"))
				result = createBlock(query, sb);
			else if (page.equals("PAGE.LISTS"))
				result = selectList(query);
			else
				result = "OK";
		}
		catch (IllegalArgumentException | DateTimeException e)
		{
			result = "ERROR";
			sb.setLength(0);
			sb.append("#Error=").append(e.getMessage()).append('\n');
		}
		sb.insert(0, "#Result=" + result + "\n");
		sb.append(serverTime());
		sb.append("#Lists=").append(String.join("\t", lists())).append('\n');
		sb.append("#ListSelected=").append(m_selectedList).append('\n');
		sb.append("#Columns=").append(ORDER_COLUMNS).append("\n#Table\n");
		List<Order> orders = new ArrayList<Order>(m_orders.values());
		orders.sort(Comparator.comparing((Order o) -> o.m_start));
		for (Order o : orders)
		{
			boolean shown = o.m_status == 1 ? inSelectedList(o)
			    : !o.m_start.isBefore(m_from.atStartOfDay()) && o.m_start.isBefore(m_to.atStartOfDay());
			if (shown)
				sb.append(String.join("\t", o.m_id, String.valueOf(o.m_status), STAMP.format(o.m_start), STAMP.format(o.m_end),
				    o.m_version, o.m_exam, exam(o.m_exam, "0EDI"), exam(o.m_exam, "0EPI"), o.m_block ? "y" : "n",
				    o.m_note, o.m_block ? "" : "A" + o.m_id, o.m_name, o.m_patient, o.m_ssn)).append('\n');
		}
		return sb.append("#Tableend\n").toString();
	}

	String schedule(Map<String, String> query, StringBuilder sb)
	{
		Order order = order(query);
		if (!order.m_version.equals(query.get("version")))
			return "NOTCURRENT";
		String exam = required(query, "devprocID");
		exam(exam, "0EDI");
		LocalDateTime start = LocalDateTime.parse(required(query, "scheduleStart"), STAMP);
		LocalDateTime end = LocalDateTime.parse(required(query, "scheduleEnd"), STAMP);
		if (!end.isAfter(start))
			throw new IllegalArgumentException("The end must be after the start");
		if (!"true".equals(query.get("ignoreWarnings")))
		{
			List<Order> clashes = clashes(exam, start, end, order);
			if (!clashes.isEmpty())
			{
				sb.append("#ValidateWarnings\n");
				for (Order o : clashes)
					sb.append(describe(o)).append('\n');
				sb.append("#ValidateWarningsEnd\n");
				return "VALIDATEWARNINGS";
			}
		}
		order.m_exam = exam;
		order.m_start = start;
		order.m_end = end;
		order.m_status = 2;
		touch(order);
		return "OK";
	}

	/** The order is pending again and keeps its times as the requested ones; a block is removed. */
	String unschedule(Map<String, String> query)
	{
		Order order = order(query);
		if (!order.m_version.equals(query.get("version")))
			return "NOTCURRENT";
		if (order.m_block)
			m_orders.remove(order.m_id);
		else
		{
			order.m_status = 1;
			touch(order);
		}
		return "OK";
	}

	/**
	 * Modes: once (blockStart..blockEnd are date-times); daily, weekly and biweekly (blockStart and
	 * blockEnd are blockDay_HHmmss, on the days dayStart..dayEnd). blockDay 0 is Monday; biweekly
	 * counts 0-13 from the Monday of dayStart's week.
	 */
	String createBlock(Map<String, String> query, StringBuilder sb)
	{
		String exam = required(query, "devprocID");
		exam(exam, "0EDI");
		String mode = required(query, "mode");
		String blockStart = required(query, "blockStart");
		String blockEnd = required(query, "blockEnd");
		List<LocalDateTime[]> spans = new ArrayList<LocalDateTime[]>();
		if (mode.equals("once"))
			spans.add(new LocalDateTime[] { LocalDateTime.parse(blockStart, STAMP), LocalDateTime.parse(blockEnd, STAMP) });
		else
		{
			String[] start = blockStart.split("_");
			String[] end = blockEnd.split("_");
			if (start.length != 2 || end.length != 2)
				throw new IllegalArgumentException("blockStart and blockEnd must be blockDay_HHmmss");
			int day = Integer.parseInt(start[0]);
			LocalTime from = LocalTime.parse(start[1], TIME);
			LocalTime to = LocalTime.parse(end[1], TIME);
			LocalDate first = LocalDate.parse(required(query, "dayStart"), DATE);
			LocalDate last = LocalDate.parse(required(query, "dayEnd"), DATE);
			LocalDate monday = first.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
			for (LocalDate date = first; !date.isAfter(last); date = date.plusDays(1))
			{
				long index = ChronoUnit.DAYS.between(monday, date);
				boolean on;
				if (mode.equals("daily"))
					on = true;
				else if (mode.equals("weekly"))
					on = index % 7 == day;
				else if (mode.equals("biweekly"))
					on = index % 14 == day;
				else
					throw new IllegalArgumentException("Unknown block mode " + mode);
				if (on)
					spans.add(new LocalDateTime[] { date.atTime(from), date.atTime(to) });
			}
		}
		if (spans.isEmpty())
			throw new IllegalArgumentException("No block day between " + query.get("dayStart") + " and " + query.get("dayEnd"));
		Set<Order> blocks = new LinkedHashSet<Order>();
		for (LocalDateTime[] span : spans)
		{
			if (!span[1].isAfter(span[0]))
				throw new IllegalArgumentException("A block must end after it starts");
			for (Order o : clashes(exam, span[0], span[1], null))
				if (o.m_block)
					blocks.add(o);
		}
		if (!blocks.isEmpty() && !"true".equals(query.get("isOverwrite")))
		{
			sb.append("#ValidateErrors\n");
			for (Order o : blocks)
				sb.append(describe(o)).append('\n');
			sb.append("#ValidateErrorsEnd\n");
			return "VALIDATEERRORS";
		}
		for (Order o : blocks)
			m_orders.remove(o.m_id);
		for (LocalDateTime[] span : spans)
		{
			if ("true".equals(query.get("isUnschedule")))
				for (Order o : clashes(exam, span[0], span[1], null))
					if (o.m_status == 2)
					{
						o.m_status = 1;
						touch(o);
					}
			Order block = new Order();
			while (m_orders.containsKey("B" + m_nextBlock))
				m_nextBlock++;
			block.m_id = "B" + m_nextBlock;
			block.m_status = 2;
			block.m_block = true;
			block.m_exam = exam;
			block.m_start = span[0];
			block.m_end = span[1];
			block.m_name = block.m_patient = block.m_ssn = "";
			block.m_note = query.getOrDefault("note", "").replaceAll("[\t\r\n]", " ");
			touch(block);
			m_orders.put(block.m_id, block);
		}
		return "OK";
	}

	String selectList(Map<String, String> query)
	{
		String name = required(query, m_config.getProperty("PARAMETER.LISTNAME.KEY"));
		if (!lists().contains(name))
			throw new IllegalArgumentException("Unknown list " + name);
		m_selectedList = name;
		return "OK";
	}

	/** "All" and one worklist per facility, named as the facility. */
	List<String> lists()
	{
		List<String> lists = new ArrayList<String>();
		lists.add(ALL);
		for (String[] row : m_tables.get("facilities").m_rows)
			lists.add(m_tables.get("facilities").get(row, "0FNA"));
		return lists;
	}

	boolean inSelectedList(Order o)
	{
		String facility = m_tables.get("modalities").get(exam(o.m_exam, "0EDI"), "0DFA");
		return m_selectedList.equals(ALL) || m_selectedList.equals(m_tables.get("facilities").get(facility, "0FNA"));
	}

	/** The orders and blocks other than self, not pending, on the exam's modality and overlapping start..end. */
	List<Order> clashes(String exam, LocalDateTime start, LocalDateTime end, Order self)
	{
		List<Order> result = new ArrayList<Order>();
		for (Order o : m_orders.values())
			if (o != self && o.m_status != 1 && exam(o.m_exam, "0EDI").equals(exam(exam, "0EDI"))
			    && o.m_start.isBefore(end) && start.isBefore(o.m_end))
				result.add(o);
		return result;
	}

	String describe(Order o)
	{
		String[] name = o.m_name.split("\\^");
		String what = o.m_block ? "Block " + o.m_id : "Order " + o.m_id + " of " + name[0]
		    + (name.length > 1 && !name[1].isEmpty() ? ", " + name[1] : "");
		return what + " on " + m_tables.get("modalities").get(exam(o.m_exam, "0EDI"), "0DNA") + ", "
		    + HUMAN.format(o.m_start) + "-" + o.m_end.toLocalTime();
	}

	/** A column of the exam; an unknown exam is an error. */
	String exam(String id, String column)
	{
		String value = m_tables.get("exams").get(id, column);
		if (value == null)
			throw new IllegalArgumentException("Unknown exam " + id);
		return value;
	}

	Order order(Map<String, String> query)
	{
		Order order = m_orders.get(required(query, "orderID"));
		if (order == null)
			throw new IllegalArgumentException("Unknown order " + query.get("orderID"));
		return order;
	}

	static String required(Map<String, String> query, String name)
	{
		String value = query.get(name);
		if (value == null)
			throw new IllegalArgumentException("Missing parameter " + name);
		return value;
	}

	/** Every reply carries it: the applet reads the server time of each. */
	static String serverTime()
	{
		return "#Servertime=" + STAMP.format(LocalDateTime.now()) + "\n";
	}

	/** A new version: now, or one second past the old one when that is not earlier. */
	static void touch(Order o)
	{
		LocalDateTime version = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
		if (o.m_version != null && !version.isAfter(LocalDateTime.parse(o.m_version, STAMP)))
			version = LocalDateTime.parse(o.m_version, STAMP).plusSeconds(1);
		o.m_version = STAMP.format(version);
	}
}
