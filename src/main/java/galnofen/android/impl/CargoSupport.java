package galnofen.android.impl;

import org.json.JSONObject;

/**
 * Something that carries the sender's raw cargo.
 */
public interface CargoSupport {
	JSONObject getCargo();
}
