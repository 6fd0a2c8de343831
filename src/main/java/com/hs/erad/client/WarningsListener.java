package com.hs.erad.client;

import java.util.List;

/**
 * Shows the server's validation warnings and errors to the user.
 */
public interface WarningsListener {
	/**
	 * @return whether the reply should still update the model.
	 */
	public boolean warn(List<String> warnings);

	/**
	 * Unlike warn, leaves the caller no choice to go on updating the model.
	 */
	public void error(List<String> errors);

	public void error(String error);
}
