package com.hs.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PatientNameFormatterTest
{
	/**
	 * The four samples of PatientNameFormatter.main: the parts split at '^' with the empty ones
	 * kept in place, then shown by the short and long patterns.
	 */
	@Test
	public void samplesOfMain()
	{
		check("Adams^John Robert Quincy^^^Ph.D", "Adams, John Robert Quincy Ph.D", ". John Robert Quincy . Adams Ph.D.");
		check("Sample^Peter^B^Mr^M.Sc", "Sample, Peter B M.Sc", "Mr. Peter B. Sample M.Sc.");
		check("^^^^", "", ".  .  .");
		check("Anonimous^^^^", "Anonimous, ", ".  . Anonimous .");
		// Four separators give five parts, all empty: empty parts are kept in place, never
		// dropped.
		assertEquals(5, PatientNameFormatter.parse("^^^^").size());
	}

	private void check(String data, String name, String longName)
	{
		assertEquals(name, PatientNameFormatter.testParse(data).toString());
		assertEquals(longName, PatientNameFormatter.testFormat(PatientNameFormatter.parseName(data)));
	}
}
