package com.hs.erad.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fetches one reply of the server into a Message.
 */
public class PageReader {

	/**
	 * Every line goes through Message.add, and the response headers are handed over with names
	 * matched regardless of case, as HTTP names are. A failed connection or an error status
	 * throws IOException.
	 */
	public static Message read(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		Message message = new Message();
		// Opened before the try: if getInputStream throws, there is nothing to close.
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
				StandardCharsets.UTF_8));
		try {
			// With this map, "content-type" finds a header sent as "Content-Type".
			Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The status line comes under a null name.
				if (header.getKey() != null) {
					headers.put(header.getKey(), header.getValue());
				}
			}
			message.setHeaders(headers);
			String line;
			while ((line = reader.readLine()) != null) {
				message.add(line);
			}
		} finally {
			// Closing the reader closes the connection's stream.
			reader.close();
		}
		return message;
	}
}
