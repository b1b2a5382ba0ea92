package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.takeover.impl.TakeoverRequest;

/**
 * A plugin that serves takeovers.
 */
public interface TakeoverPlugin {
	boolean isAvailable(TakeoverRequest takeoverRequest);

	void loadTakeover(TakeoverRequest takeoverRequest);

	/**
	 * Fills in what the request leaves out (its feature) with this plugin's defaults.
	 */
	TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest);
}
