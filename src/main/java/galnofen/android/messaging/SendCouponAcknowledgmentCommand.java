/*
 * Sends the acknowledgment of a coupon message that came from the server, with an optional cargo,
 * under SEND_ACKNOWLEDGMENT. execute keeps the acknowledgment it sent so that answer can report
 * it, together with the server's version, to the SendCouponAcknowledgmentCallback.
 */
package galnofen.android.messaging;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.BaseCommand;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.modules.CouponModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that a coupon message was taken; the server passes the acknowledgment on to
 * the message's sender. The reply goes to the SendCouponAcknowledgmentCallback.
 */
public class SendCouponAcknowledgmentCommand
		extends BaseCommand<SendCouponAcknowledgmentCommand, SendCouponAcknowledgmentCallback> {
	private final CouponMessage message;
	private JSONObject cargo;
	/**
	 * Set by execute and read by answer, which passes it to the callback next to the server's
	 * copy.
	 */
	private CouponAcknowledgment acknowledgment;

	public SendCouponAcknowledgmentCommand(GalnofenInternal internal, CouponMessage message) {
		this.message = message;
	}

	public SendCouponAcknowledgmentCommand setCargo(JSONObject cargo) {
		this.cargo = cargo;
		return this;
	}

	public JSONObject getCargo() {
		return cargo;
	}

	@Override
	public void validate() throws GalnofenException {
		if (message == null || message.getId() == null) {
			throw new GalnofenException("Only a message from the server can be acknowledged");
		}
	}

	/**
	 * Sends the message's acknowledgment, with the cargo, and returns it.
	 */
	public CouponAcknowledgment execute() throws GalnofenException, JSONException {
		// Called here so that a message without a server id fails before anything is changed or
		// sent.
		validate();
		// getAcknowledgment makes the acknowledgment once per message, so the cargo goes into that
		// same data object; a second execute overwrites the first cargo, and a null cargo removes
		// the key.
		acknowledgment = message.getAcknowledgment();
		acknowledgment.getData().put("cargo", cargo);
		send(CouponModule.SEND_ACKNOWLEDGMENT, acknowledgment.getData());
		return acknowledgment;
	}

	@Override
	protected void answer(JSONObject params, CallbackContext callbackContext, GalnofenException error)
			throws Exception {
		SendCouponAcknowledgmentCallback callback = getCallback(SendCouponAcknowledgmentCallback.class);
		if (callback != null) {
			// The server's acknowledgment is read from the reply's "acknowledgment" field, and is
			// null when there are no params.
			callback.onSendCouponAcknowledgment(acknowledgment,
					params == null ? null : CouponModule.toAcknowledgment(params.getJSONObject("acknowledgment")),
					callbackContext, error);
		}
	}
}
