package com.hs.erad.client;

/**
 * The host's part: opens pages and hands in the start parameters.
 */
public interface Dispatcher {
	/**
	 * ScheduleController sends double-click pages and menu pages here.
	 */
	public void redirectTo(String url);

	public String getParameter(String key);
}
