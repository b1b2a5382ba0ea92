/*
 * Converts values between Java and the bridge's wire form. serialize turns a value into a String,
 * int or long through toJson, and deserialize turns a string, int or long back into the type of a
 * TypeToken through fromJson. Values that are not JSON values, dates, enums, proxies, throwables,
 * collections, arrays or data types are retained in ObjectManager and sent as their address.
 * fromJson looks such an address up again, so both directions share that registry. Data types,
 * meaning Maps and the class names in DATA_TYPES, go through one shared Gson instance.
 */
package galnofen.bridgehelper;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import galnofen.google.gson.Gson;
import galnofen.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns values into what crosses the bridge and back: SDK objects (commands, messages,
 * acknowledgments, coupon info, banner ad views) as their ObjectManager address; data values (maps
 * such as CallbackContext, bundles, descriptors, addresses) as JSON through Gson; JSON as its text;
 * arrays and lists as JSON arrays; exceptions as {"type", "message"}; Date as epoch milliseconds;
 * enums as their ordinal; callback proxies as their callback id; null as null, or as 0 for an int or a long.
 */
public class SerializationHelper {
	private static final Gson GSON = new Gson();
	/**
	 * Matched by exact class name, not by subclass.
	 */
	private static final Set<String> DATA_TYPES = new HashSet<String>(Arrays.asList(
			"galnofen.android.messaging.SortDescriptor", "galnofen.android.messaging.GroupDescriptor",
			"galnofen.android.messaging.SendableAddress"));

	/**
	 * @param type String, Integer (int) or Long (long)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T serialize(Object value, Class<T> type) {
		// A null wanted as a string stays null; for a number it becomes 0, which toJson passes
		// through unchanged.
		if (value == null) {
			if (type == String.class) {
				return null;
			}
			value = 0;
		}
		Object json;
		try {
			// A string is sent as it is, not quoted as JSON; e.g. "abc" stays abc, while a
			// JSONObject becomes its JSON text.
			json = value instanceof String ? value : toJson(value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		if (type == String.class) {
			return (T) json.toString();
		}
		if (type == Integer.class || type == int.class) {
			// Only a Number result fits here, such as an ObjectManager address or an enum ordinal;
			// a JSON object or array fails the cast.
			return (T) Integer.valueOf(((Number) json).intValue());
		}
		// Any type other than String and Integer or int is treated as long.
		return (T) Long.valueOf(((Number) json).longValue());
	}

	public static <T> T deserialize(String value, TypeToken<T> type) {
		// A String target takes the text unchanged, so strings need no JSON quotes, matching
		// serialize.
		if (value == null || type.getRawType() == String.class) {
			return cast(value);
		}
		try {
			// nextValue reads one JSON value; e.g. "42" gives an Integer, which fromJson may turn
			// into an enum constant, a proxy or a retained object.
			return deserializeJson(new JSONTokener(value).nextValue(), type);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T deserialize(int value, TypeToken<T> type) {
		return deserializeJson(value, type);
	}

	public static <T> T deserialize(long value, TypeToken<T> type) {
		return deserializeJson(value, type);
	}

	private static <T> T deserializeJson(Object json, TypeToken<T> type) {
		try {
			// Any failure, including a bad cast or an enum index out of range, surfaces as
			// IllegalArgumentException naming the value and the type.
			return cast(fromJson(json, type.getType(), type.getRawType()));
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot deserialize " + json + " as " + type, e);
		}
	}

	public static String serializeThrownException(Exception exception) {
		return exceptionJson(exception).toString();
	}

	/**
	 * A bridge call's result (such as a retained object's address) as text.
	 */
	public static String serializeAsBridgeResult(Object result) {
		return serialize(result, String.class);
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object value) {
		return (T) value;
	}

	private static Object toJson(Object value) throws JSONException {
		if (value == null) {
			// JSON null, so an array keeps a slot for a null element.
			return JSONObject.NULL;
		}
		if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
				|| value instanceof Number || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).ordinal();
		}
		if (value instanceof CallbackProxy) {
			return ((CallbackProxy) value).callbackId();
		}
		if (value instanceof Throwable) {
			return exceptionJson((Throwable) value);
		}
		if (value instanceof Collection) {
			// Collections become arrays so that the array branch handles both; e.g. a List of "a"
			// and new Date(5) gives ["a",5].
			value = ((Collection<?>) value).toArray();
		}
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++) {
				array.put(toJson(Array.get(value, i)));
			}
			return array;
		}
		if (isData(value.getClass())) {
			// Gson's text is parsed back into an org.json value so it can nest inside arrays like
			// the other results.
			return new JSONTokener(GSON.toJson(value)).nextValue();
		}
		// Anything else is retained and sent as its address; the same object always gets the same
		// address.
		return ObjectManager.retainObject(value);
	}

	private static Object fromJson(Object json, Type type, Class<?> raw) throws Exception {
		if (json == null || json == JSONObject.NULL) {
			return null;
		}
		// A JSONObject target takes the parsed value as it is, with no type check.
		if (raw == JSONObject.class) {
			return json;
		}
		if (raw == String.class) {
			return json.toString();
		}
		if (raw == Date.class) {
			return new Date(((Number) json).longValue());
		}
		if (raw.isEnum()) {
			// The number is the enum's ordinal; e.g. 1 for CallbackType gives INSTANCE.
			return raw.getEnumConstants()[((Number) json).intValue()];
		}
		if (CallbackProxy.class.isAssignableFrom(raw)) {
			// getConstructor finds only public constructors, so each proxy class needs a public
			// constructor taking the callback id.
			return raw.getConstructor(int.class).newInstance(((Number) json).intValue());
		}
		if (raw.isArray()) {
			JSONArray array = (JSONArray) json;
			Object result = Array.newInstance(raw.getComponentType(), array.length());
			for (int i = 0; i < array.length(); i++) {
				// Elements use the component class as both type and raw type, so generic element
				// types are not kept.
				Array.set(result, i, fromJson(array.get(i), raw.getComponentType(), raw.getComponentType()));
			}
			return result;
		}
		if (isData(raw)) {
			return GSON.fromJson(json.toString(), type);
		}
		// Any other type is looked up as an ObjectManager address, and an unknown address gives
		// null.
		return ObjectManager.getObject(((Number) json).longValue());
	}

	private static boolean isData(Class<?> type) {
		return Map.class.isAssignableFrom(type) || DATA_TYPES.contains(type.getName());
	}

	private static JSONObject exceptionJson(Throwable exception) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", exception.getClass().getName());
			// put with a null message removes the key, so the JSON then holds only "type".
			json.put("message", exception.getMessage());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
