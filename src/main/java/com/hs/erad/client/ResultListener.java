package com.hs.erad.client;

import java.util.Collection;

/**
 * Told of each reply the updater applies: result is the #Result code, table the built rows. A
 * failed request comes through asyncResultsReady with an empty result.
 */
public interface ResultListener {
	/**
	 * Called on worker threads; ScheduleController moves the work onto the Swing thread.
	 */
	public void resultsReady(long serverTime, String result, Collection table);

	public void asyncResultsReady(long serverTime, String result, Collection table);
}
