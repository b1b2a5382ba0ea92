package galnofen.android.virtualstore.impl.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds "product" messages: a grant of a quantity of a store product, routed like the server's
 * messages to the handler registered for that type.
 */
public class ProductMessageFactory {
	private static final String TYPE = "product";

	/**
	 * @param transactionId the store transaction the grant comes from, or null when it comes
	 *                      from elsewhere (then left out)
	 * @param source        who grants it (an ad network, the store)
	 */
	public static JSONObject createProductMessageJson(String productId, int quantity, String transactionId,
			String source) {
		try {
			return new JSONObject().put("type", TYPE).put("productId", productId).put("quantity", quantity)
					.putOpt("transactionId", transactionId).put("source", source);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
