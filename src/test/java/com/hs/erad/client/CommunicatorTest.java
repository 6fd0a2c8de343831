/*
 * Tests the Communicator's side of the wire: how a Message sorts incoming lines into areas and
 * blocks, the exact URLs built for scheduling, unscheduling, order lists and blocks, and how menu
 * entries read from a configuration file become items and page links. Each URL is compared whole,
 * so the parameter order and the '&' right after '?' are part of what is checked.
 */
package com.hs.erad.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class CommunicatorTest {

	/**
	 * Directives fill their areas and blocks; an unknown directive and rows outside any block are
	 * recorded in the Registry and dropped.
	 */
	@Test
	public void messageDirectives() {
		// Only entries added by this test are compared, from this index on.
		int before = Registry.getExceptions().size();
		Message m = new Message();
		// "stray" comes before any block and "late" after the last block closes; both are expected
		// to be recorded, as is #Bogus.
		for (String line : new String[] { "#Result=VALIDATEWARNINGS", "stray", "#Table", "r1", "#Tableend",
				"#Reasons=a\tb", "#ValidateWarnings=w1", "w2", "#ValidateWarningsEnd", "#NameCommonFormat", "$1",
				"$0", "#Tableend", "#Bogus=1", "late" })
			m.add(line);
		assertEquals("VALIDATEWARNINGS", m.getResultArea());
		assertEquals("[r1]", m.getTableArea().toString());
		assertEquals("[w1, w2]", m.getSchedulingWarnings().toString());
		assertEquals("a\tb", m.getReasonsArea());
		// The two lines of the block are joined with a space.
		assertEquals("$1 $0", m.getNameCommonFormat());
		// No #NameListFormat was sent, so it stays null.
		assertNull(m.getNameListFormat());
		List<String> recorded = Registry.getExceptions();
		assertEquals("[java.io.IOException: Undefined string found: stray, java.io.IOException: Unknown directive: "
				+ "#Bogus=1, java.io.IOException: Undefined string found: late]",
				recorded.subList(before, recorded.size()).toString());
	}

	/**
	 * Schedule and unschedule send dates, date-times and the encoded reason (a null one empty);
	 * a block once joins its dates to the times, a weekly one its padded weekday and sends the day
	 * range apart. The note is encoded. Only a list-only orders request asks for no refresh.
	 */
	@Test
	public void actionUrls() throws Exception {
		Communicator comm = new Communicator(new File("src/main/webapp/").toURI().toURL(), "properties.config");
		// Jan 1 08:00 gives the version 20260101_080000; months are 0-based.
		long version = new GregorianCalendar(2026, 0, 1, 8, 0).getTimeInMillis();
		long from = new GregorianCalendar(2026, 0, 5).getTimeInMillis();
		long to = new GregorianCalendar(2026, 0, 12).getTimeInMillis();
		long start = new GregorianCalendar(2026, 0, 5, 9, 30).getTimeInMillis();
		// Every action shares this tail: the from and to days as yyyyMMdd, then the context.
		String period = "&timeFrom=20260105&timeTo=20260112&context=ctx";
		// In the reason, spaces become '+' and '&' becomes %26.
		assertEquals("http://h/scheduler/schedule?&orderID=O1&version=20260101_080000&devprocID=E1"
				+ "&scheduleStart=20260105_093000&scheduleEnd=20260105_100000&isDoubleEnabled=true&isOverwrite=false"
				+ period + "&reason=Patient+request+%26+more",
				comm.getSchedulePage("http://h", "O1", version, "E1", start, start + 1800000, from, to, "ctx",
						"Patient request & more"));
		// A null reason leaves reason= empty.
		assertEquals("http://h/scheduler/unschedule?&orderID=O1&version=20260101_080000" + period + "&reason=",
				comm.getUnschedulePage("http://h", "O1", version, from, to, "ctx", null));
		// norefresh=true appears only when the flag is true.
		assertEquals("http://h/scheduler/orders?&timeFrom=20260105&timeTo=20260112&norefresh=true&context=ctx",
				comm.getOrdersPage("http://h", from, to, true, "ctx"));
		assertEquals("http://h/scheduler/orders?&timeFrom=20260105&timeTo=20260112&context=ctx",
				comm.getOrdersPage("http://h", from, to, false, "ctx"));

		// getCreateBlockPage takes no base of its own, so the base is set here.
		DBModel.setServerBase("http://h");
		Properties p = new Properties();
		p.put("mode", "once");
		p.put("startdate", "20260105");
		p.put("enddate", "20260106");
		p.put("starttime", "093000");
		p.put("endtime", "103000");
		// Properties holds these as Integer and Boolean, not as strings.
		p.put("blockDay", 0);
		p.put("devprocID", "E5");
		p.put("isOverwrite", false);
		p.put("isUnschedule", true);
		// In the note '#' becomes %23 and '&' becomes %26.
		p.put("note", "Service #2 & check");
		String tail = "&devprocID=E5&isOverwrite=false&isUnschedule=true&note=Service+%232+%26+check";
		// Once: the start date and time give 20260105_093000, and the end date and time give
		// 20260106_103000.
		assertEquals("http://h/scheduler/createblock?" + period + "&mode=once&blockStart=20260105_093000"
				+ "&blockEnd=20260106_103000" + tail, comm.getCreateBlockPage(p, from, to, "ctx"));
		p.put("mode", "weekly");
		p.put("blockDay", 2);
		// Weekly: blockDay 2 is padded to eight digits in place of the date, and the dates go
		// separately as dayStart and dayEnd.
		assertEquals("http://h/scheduler/createblock?" + period + "&mode=weekly&blockStart=00000002_093000"
				+ "&blockEnd=00000002_103000&dayStart=20260105&dayEnd=20260106" + tail,
				comm.getCreateBlockPage(p, from, to, "ctx"));
	}

	/**
	 * A menu entry of type separator is a null marker, and the items after it are still found.
	 */
	@Test
	public void menuSeparator() throws Exception {
		// A copy of the shipped configuration with three menu entries appended, the second of them
		// a separator.
		Path config = Files.createTempFile("menu", ".config");
		Files.writeString(config, Files.readString(Paths.get("src/main/webapp/properties.config"))
				+ "\nMENU.ITEMS=3\nMENU.2.TYPE=separator\nMENU.3.TYPE=item\nMENU.3.NAME=Check in\nMENU.3.LINK=/checkin\n");
		// Read from the temporary file's directory by name, the same way as the shipped file.
		Communicator comm = new Communicator(config.getParent().toUri().toURL(), config.getFileName().toString());
		List<Communicator.MenuItem> menu = comm.getMenu(Context.BLOCK_CONTEXT);
		assertEquals(3, menu.size());
		// The separator, entry 2, is the null at index 1.
		assertNull(menu.get(1));
		// The link is appended to the server base, followed by the context, the orderID and a back
		// parameter.
		assertTrue(comm.getMenuPage(Context.BLOCK_CONTEXT, "http://h", menu.get(2).getName(), "ctx", "O1")
				.startsWith("http://h/checkin?&context=ctx&orderID=O1&back="));
		Files.delete(config);
	}
}
