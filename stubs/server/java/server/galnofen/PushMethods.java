package server.galnofen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The Galnofen server stand-in's push methods: setPushToken (params pushService, pushToken),
 * unsetPushToken (params platform, pushToken) and setOpenReferrer (param referrer). It keeps,
 * per installId, the push service and token in {@link #PUSH_TOKENS}. Registered by GalnofenServer.
 */
public class PushMethods {
	public static final Map<String, JSONObject> PUSH_TOKENS = new ConcurrentHashMap<String, JSONObject>();

	static void register() {
		GalnofenServer.METHODS.put("setPushToken", request -> {
			JSONObject params = request.getJSONObject("params");
			if (!params.has("pushToken") || !params.has("pushService")) {
				throw new IllegalArgumentException("setPushToken needs pushService and pushToken");
			}
			PUSH_TOKENS.put(request.optString("installId"), params);
			return new JSONObject();
		});
		GalnofenServer.METHODS.put("unsetPushToken", request -> {
			JSONObject params = request.getJSONObject("params");
			JSONObject kept = PUSH_TOKENS.get(request.optString("installId"));
			// Without a token the install's token goes, whatever it is.
			if (kept != null && (!params.has("pushToken")
					|| params.getString("pushToken").equals(kept.getString("pushToken")))) {
				PUSH_TOKENS.remove(request.optString("installId"));
			}
			return new JSONObject();
		});
		GalnofenServer.METHODS.put("setOpenReferrer", request -> {
			String referrer = request.getJSONObject("params").optString("referrer", null);
			if (referrer == null) {
				throw new IllegalArgumentException("setOpenReferrer needs a referrer");
			}
			return new JSONObject();
		});
	}
}
