package galnofen.android.impl.api;

import org.json.JSONObject;

/**
 * Fields added to every API request.
 */
public interface ExtraApiHeader {
	JSONObject getExtraApiHeader();
}
