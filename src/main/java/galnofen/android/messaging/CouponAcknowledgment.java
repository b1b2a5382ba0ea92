package galnofen.android.messaging;

import org.json.JSONObject;

/**
 * The acknowledgment of a coupon message: its data (the message's id, the acknowledging side's
 * cargo, and the id and time the server gave it) and the message.
 */
public class CouponAcknowledgment {
	private final JSONObject data;
	private final CouponMessage message;

	public CouponAcknowledgment(JSONObject data, CouponMessage message) {
		this.data = data;
		this.message = message;
	}

	public JSONObject getData() {
		return data;
	}

	public CouponMessage getMessage() {
		return message;
	}
}
