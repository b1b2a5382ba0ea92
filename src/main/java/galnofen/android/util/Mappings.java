package galnofen.android.util;

import org.json.JSONObject;

/**
 * Maps names through a JSON object of name to value (as given in envars).
 */
public class Mappings {
	private final JSONObject mappings;

	/**
	 * @param mappings the name to value object; null maps nothing
	 */
	public Mappings(JSONObject mappings) {
		this.mappings = mappings;
	}

	/**
	 * The value for the name as a string, null when it has none.
	 */
	public String map(String name) {
		if (mappings == null || name == null) {
			return null;
		}
		Object value = mappings.opt(name);
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}
}
