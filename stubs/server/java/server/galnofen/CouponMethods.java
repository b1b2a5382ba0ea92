package server.galnofen;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Galnofen game server's tiny id, coupon and coupon message methods, added to
 * {@link GalnofenServer#METHODS}. Tiny ids and messages live in memory; coupons come from
 * stubs/server/data/galnofen/coupons.json. A message is delivered to its target's installation,
 * and later its acknowledgment to the message's source (see {@link GalnofenServer#deliver}).
 */
public class CouponMethods {
	private static final Map<String, String> TINY_IDS = new ConcurrentHashMap<String, String>();
	private static final List<JSONObject> STORE = new CopyOnWriteArrayList<JSONObject>();
	private static final AtomicLong LAST_ID = new AtomicLong();
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register() {
		GalnofenServer.METHODS.put("tinyIdCreate", CouponMethods::createTinyId);
		GalnofenServer.METHODS.put("tinyIdFind", CouponMethods::findTinyId);
		GalnofenServer.METHODS.put("couponFind",
				request -> new JSONObject().put("coupon", coupon(request.getJSONObject("params").optString("code"))));
		GalnofenServer.METHODS.put("couponMessageSend", CouponMethods::sendMessage);
		GalnofenServer.METHODS.put("couponMessageFind", CouponMethods::findMessages);
		GalnofenServer.METHODS.put("couponAcknowledgmentSend", CouponMethods::sendAcknowledgment);
	}

	/**
	 * A new tiny id (6 characters of [0-9a-z]) for the calling installation.
	 */
	private static JSONObject createTinyId(JSONObject request) throws Exception {
		StringBuilder tinyId;
		do {
			tinyId = new StringBuilder();
			while (tinyId.length() < 6) {
				tinyId.append(Character.forDigit(RANDOM.nextInt(36), 36));
			}
		} while (TINY_IDS.putIfAbsent(tinyId.toString(), request.optString("installId")) != null);
		return new JSONObject().put("tinyId", tinyId.toString());
	}

	private static JSONObject findTinyId(JSONObject request) throws Exception {
		String tinyId = request.getJSONObject("params").optString("tinyId");
		if (!TINY_IDS.containsKey(tinyId)) {
			throw new IllegalArgumentException("No tiny id " + tinyId);
		}
		return new JSONObject().put("tinyId", tinyId);
	}

	private static JSONObject coupon(String code) throws Exception {
		JSONArray coupons = new JSONObject(new String(Files.readAllBytes(Paths.get(
				"stubs/server/data/galnofen/coupons.json")), StandardCharsets.UTF_8)).getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			if (coupons.getJSONObject(i).getString("code").equals(code)) {
				return coupons.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("No coupon " + code);
	}

	/**
	 * Keeps the message, with the coupon of its code (the name and items sent replace the
	 * coupon's own), an id, the time and the sender's address.
	 */
	private static JSONObject sendMessage(JSONObject request) throws Exception {
		JSONObject params = request.getJSONObject("params");
		JSONObject target = params.getJSONObject("target");
		if (!"DEVICE".equals(target.optString("type")) || target.optString("id").isEmpty()) {
			throw new IllegalArgumentException("Bad target " + target);
		}
		JSONObject sent = params.getJSONObject("coupon");
		JSONObject coupon = coupon(sent.optString("code"));
		coupon.put("name", sent.isNull("name") ? coupon.opt("name") : sent.get("name"));
		coupon.put("items", sent.isNull("items") ? coupon.opt("items") : sent.get("items"));
		long now = System.currentTimeMillis();
		JSONObject message = new JSONObject(params.toString()).put("coupon", coupon)
				.put("id", "m" + LAST_ID.incrementAndGet()).put("time", now)
				.put("source", new JSONObject().put("type", "DEVICE").put("id", request.optString("installId")));
		STORE.add(message);
		if (message.optLong("expiry") == 0 || message.optLong("expiry") > now) {
			GalnofenServer.deliver(target.optString("id"), new JSONObject().put("type", "couponMessage").put("message", message));
		}
		return new JSONObject().put("message", message);
	}

	private static JSONObject findMessages(JSONObject request) throws Exception {
		JSONObject params = request.getJSONObject("params");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject message : STORE) {
			long time = message.getLong("time");
			if (in(params.optJSONArray("messageIds"), message.getString("id"))
					&& time >= params.optLong("startDate", Long.MIN_VALUE) && time <= params.optLong("endDate", Long.MAX_VALUE)
					&& matches(message.getJSONObject("source"), params.optJSONArray("sourceTypes"), params.optJSONObject("sourceIds"))
					&& matches(message.getJSONObject("target"), params.optJSONArray("targetTypes"), params.optJSONObject("targetIds"))) {
				found.add(message);
			}
		}
		JSONObject sortBy = params.optJSONObject("sortBy");
		if (sortBy != null) {
			String field = sortBy.getString("field");
			Comparator<JSONObject> order = (a, b) -> compare(value(a, field), value(b, field));
			found.sort(sortBy.optBoolean("ascending", true) ? order : order.reversed());
		}
		JSONObject groupBy = params.optJSONObject("groupBy");
		if (groupBy != null) {
			Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
			for (JSONObject message : found) {
				groups.putIfAbsent(String.valueOf(value(message, groupBy.getString("field"))), message);
			}
			found = new ArrayList<JSONObject>(groups.values());
		}
		int from = Math.min(params.optInt("offset"), found.size());
		int limit = params.optInt("limit");
		found = found.subList(from, limit == 0 ? found.size() : Math.min(found.size(), from + limit));
		return new JSONObject().put("messages", new JSONArray(found));
	}

	private static boolean in(JSONArray values, String value) {
		for (int i = 0; values != null && i < values.length(); i++) {
			if (values.optString(i).equals(value)) {
				return true;
			}
		}
		return values == null;
	}

	private static boolean matches(JSONObject address, JSONArray types, JSONObject ids) {
		String type = address.optString("type");
		return in(types, type) && in(ids == null ? null : ids.optJSONArray(type), address.optString("id"));
	}

	/**
	 * The value at a dotted path such as "coupon.code", null when there is none.
	 */
	private static Object value(JSONObject json, String path) {
		Object value = json;
		for (String name : path.split("\\.")) {
			value = value instanceof JSONObject ? ((JSONObject) value).opt(name) : null;
		}
		return value;
	}

	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	/**
	 * Acknowledges a kept message; the acknowledgment goes to the message's sender.
	 */
	private static JSONObject sendAcknowledgment(JSONObject request) throws Exception {
		JSONObject params = request.getJSONObject("params");
		String messageId = params.optString("messageId");
		for (JSONObject message : STORE) {
			if (message.getString("id").equals(messageId)) {
				JSONObject acknowledgment = new JSONObject(params.toString()).put("id", "a" + LAST_ID.incrementAndGet())
						.put("time", System.currentTimeMillis()).put("message", message);
				GalnofenServer.deliver(message.getJSONObject("source").optString("id"),
						new JSONObject().put("type", "couponAcknowledgment").put("acknowledgment", acknowledgment));
				return new JSONObject().put("acknowledgment", acknowledgment);
			}
		}
		throw new IllegalArgumentException("No message " + messageId);
	}
}
