package com.hs.erad.client;

/**
 * The contexts a menu is built for: a scheduled order, a block, and a pending order.
 */
public enum Context {
	/**
	 * Also stored on each menu item, so the menu a chosen item came from is known.
	 */
	ORDER_CONTEXT, BLOCK_CONTEXT, NONSCHEDULED_CONTEXT
}
