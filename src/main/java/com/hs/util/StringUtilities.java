package com.hs.util;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Locale;

/**
 * Splitting, joining and trimming of the texts the server sends.
 */
public class StringUtilities
{
	/**
	 * Splits at every delim and keeps the empty parts: "a,,b" gives [a, , b] and "" gives [""].
	 * An empty delim gives the whole data as the one part.
	 */
	public static List<String> explode(String data, String delim)
	{
		List<String> result = new ArrayList<String>();
		int start = 0;
		int end;
		// The length test stops an endless loop, since indexOf("") always finds a match at start.
		while (delim.length() > 0 && (end = data.indexOf(delim, start)) >= 0)
		{
			result.add(data.substring(start, end));
			// The search resumes after the whole delim, so "a,,,b" split at ",," gives [a, ,b].
			start = end + delim.length();
		}
		result.add(data.substring(start));
		return result;
	}

	/**
	 * Splits at every delim that escape does not precede; an escaped delim stays in its part
	 * without the escape. An empty delim leaves the escape as the separator, which is how
	 * PatientNameFormatter splits "Adams^John^^^Ph.D" into five parts. Empty parts are kept.
	 */
	public static List<String> explode(String data, String delim, String escape)
	{
		// The escape then acts as a plain delimiter; if it is also empty, the whole data is one
		// part.
		if (delim.length() == 0)
			return explode(data, escape);
		List<String> result = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		int i = 0;
		while (i < data.length())
		{
			// The escaped form is checked first. An escape before anything but delim stays as
			// text, and an empty escape makes every delim escaped, so nothing splits.
			if (data.startsWith(escape + delim, i))
			{
				part.append(delim);
				i += escape.length() + delim.length();
			}
			else if (data.startsWith(delim, i))
			{
				result.add(part.toString());
				part.setLength(0);
				i += delim.length();
			}
			else
				part.append(data.charAt(i++));
		}
		result.add(part.toString());
		return result;
	}

	/**
	 * One item a line; null for a null list.
	 */
	public static String join(List<String> items)
	{
		return join(items, "\n");
	}

	/**
	 * Null for a null list.
	 */
	public static String join(List<String> items, String delim)
	{
		// Null elements come out as "null", as String.join writes them.
		return items == null ? null : String.join(delim, items);
	}

	/**
	 * The first max characters; null stays null.
	 */
	public static String cut(String text, int max)
	{
		// A negative max throws StringIndexOutOfBoundsException for any non-null text.
		return text == null || text.length() <= max ? text : text.substring(0, max);
	}

	/**
	 * True for null and for blank text.
	 */
	public static boolean isNull(String text)
	{
		return text == null || text.trim().length() == 0;
	}

	/**
	 * The number zero-padded to width digits: (3, 8) gives "00000003".
	 */
	public static String formatNumber1_4(Integer number, int width)
	{
		// Wider numbers are not cut, so (12345, 3) gives "12345", and the sign counts toward
		// width: (-3, 4) gives "-003".
		return String.format(Locale.ROOT, "%0" + width + "d", number);
	}

	/**
	 * Bit i is set where character i is '1', for the first count characters: ("1100001", 7) sets
	 * bits 0, 1 and 6.
	 */
	public static BitSet extractBits(String flags, int count)
	{
		BitSet bits = new BitSet(count);
		// Positions past the end of flags, and any character other than '1', leave the bit clear.
		for (int i = 0; i < count && i < flags.length(); i++)
		{
			if (flags.charAt(i) == '1')
				bits.set(i);
		}
		return bits;
	}
}
