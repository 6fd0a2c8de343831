package com.hs.erad.client;

/**
 * Told when DBModel's data or its selected list changes.
 */
public interface DBModelListener {
	/**
	 * ScheduleController rebuilds the grid's boxes here without changing thread.
	 */
	public void modelChanged();

	public void selectedListChanged();
}
