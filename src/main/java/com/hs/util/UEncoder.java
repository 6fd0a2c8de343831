package com.hs.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes free text for a query parameter value: UTF-8, a space becomes '+'.
 */
public class UEncoder
{
	/**
	 * Null stays null; the callers send it as an empty value.
	 */
	public String encodeURL(String text)
	{
		// Empty text gives an empty value. '&' and '#' become %26 and %23, as the tests expect.
		return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
