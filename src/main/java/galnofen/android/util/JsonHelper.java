package galnofen.android.util;

import org.json.JSONObject;

/**
 * Reads values nested in JSON objects.
 */
public class JsonHelper {

	/**
	 * The value found by following the keys from the object, each but the last naming an inner
	 * object; a missing key or object gives a node without value.
	 */
	public static JsonNode traverse(JSONObject object, String... keys) {
		Object value = object;
		for (String key : keys) {
			value = value instanceof JSONObject ? ((JSONObject) value).opt(key) : null;
		}
		return new JsonNode(value);
	}

	/**
	 * A value found by traverse, possibly none.
	 */
	public static class JsonNode {
		private final Object value;

		JsonNode(Object value) {
			this.value = value;
		}

		/**
		 * The value as a string, or the default when there is none (or it is JSON null).
		 */
		public String asString(String defaultValue) {
			return value == null || value == JSONObject.NULL ? defaultValue : value.toString();
		}
	}
}
