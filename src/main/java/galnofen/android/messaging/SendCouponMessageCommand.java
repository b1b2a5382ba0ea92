/*
 * Builds a coupon message from the constructor's address, code, name and item bundle, plus the
 * optional text, cargo and expiry set through the chained setters. execute validates it, keeps a
 * local copy as sent, and passes a JSON copy with the target address to send. When the server
 * replies, answer reads the accepted message out of the reply. From then on the description, image
 * and time getters read from that message instead of returning null or 0. The callback gets the
 * sent message, the accepted one (null when the reply has no params) and any error.
 */
package galnofen.android.messaging;

import java.util.Date;

import galnofen.android.CallbackContext;
import galnofen.android.DeviceIdentifiers;
import galnofen.android.GalnofenException;
import galnofen.android.impl.BaseCommand;
import galnofen.android.impl.modules.CouponModule;
import galnofen.android.virtualitem.VirtualItemBundle;

import org.json.JSONObject;

/**
 * Sends a coupon to an address. The server fills in the coupon's description, image and times
 * from its code; once it has accepted the message, this command reads them too. The reply goes to
 * the SendCouponMessageCallback.
 */
public class SendCouponMessageCommand extends BaseCommand<SendCouponMessageCommand, SendCouponMessageCallback> {
	private final SendableAddress address;
	private final String couponCode;
	private final String name;
	private final VirtualItemBundle virtualItemBundle;
	private String text;
	private JSONObject cargo;
	private long expiry;
	/**
	 * Filled by execute and handed to the callback by answer.
	 */
	private CouponMessage sentMessage;
	/**
	 * Filled by answer from the reply's "message" object; the description, image and time getters
	 * read it, so they give null or 0 until a reply with params arrives.
	 */
	private CouponMessage acceptedMessage;

	public SendCouponMessageCommand(SendableAddress address, String couponCode, String name,
			VirtualItemBundle virtualItemBundle) {
		this.address = address;
		this.couponCode = couponCode;
		this.name = name;
		this.virtualItemBundle = virtualItemBundle;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return acceptedMessage == null ? null : acceptedMessage.getDescription();
	}

	public String getImage() {
		return acceptedMessage == null ? null : acceptedMessage.getImage();
	}

	public long getStartTime() {
		return acceptedMessage == null ? 0 : acceptedMessage.getStartTime();
	}

	public long getEndTime() {
		return acceptedMessage == null ? 0 : acceptedMessage.getEndTime();
	}

	public VirtualItemBundle getVirtualItemBundle() {
		return virtualItemBundle;
	}

	public SendCouponMessageCommand setText(String text) {
		this.text = text;
		return this;
	}

	public String getText() {
		return text;
	}

	public SendCouponMessageCommand setCargo(JSONObject cargo) {
		this.cargo = cargo;
		return this;
	}

	public JSONObject getCargo() {
		return cargo;
	}

	public SendCouponMessageCommand setExpiry(Date expiry) {
		// A null date maps to 0, the no-expiry value of the long overload.
		return setExpiry(expiry == null ? 0 : expiry.getTime());
	}

	/**
	 * @param expiry epoch milliseconds after which the message is no longer delivered; 0 for never
	 */
	public SendCouponMessageCommand setExpiry(long expiry) {
		this.expiry = expiry;
		return this;
	}

	public long getExpiry() {
		return expiry;
	}

	@Override
	public void validate() throws GalnofenException {
		// Both a type and an id are needed, because execute copies both into the TargetAddress of
		// the local copy.
		if (address == null || address.getType() == null || address.getId() == null) {
			throw new GalnofenException("A target address is required");
		}
		// An empty code fails the same way as a missing one.
		if (couponCode == null || couponCode.isEmpty()) {
			throw new GalnofenException("A coupon code is required");
		}
	}

	/**
	 * Sends the message and returns it as sent (without the id the server gives it).
	 */
	public CouponMessage execute() throws Exception {
		validate();
		// JSONObject.put with a null value removes the key, so unset text or cargo and a missing
		// bundle leave their keys out; expiry is always put, 0 when unset, and the bundle becomes
		// an object such as {"gem": 10}.
		JSONObject payload = new JSONObject().put("text", text).put("cargo", cargo).put("expiry", expiry)
				.put("coupon", new JSONObject().put("code", couponCode).put("name", name)
						.put("items", virtualItemBundle == null ? null : new JSONObject(virtualItemBundle)));
		// The local copy uses this device's installation id as source and has null description and
		// image and 0 times, since the server fills those in from the code.
		sentMessage = new CouponMessage(payload,
				new SourceAddress(AddressType.DEVICE, DeviceIdentifiers.getInstallationId().getId()),
				new TargetAddress(address.getType(), address.getId()), CouponModule.ACKNOWLEDGMENT_FACTORY,
				couponCode, name, null, null, 0, 0, virtualItemBundle);
		// The payload is copied through its text before "target" is added, so the payload object
		// that sentMessage was built with gets no target key.
		send(CouponModule.SEND_MESSAGE, new JSONObject(payload.toString()).put("target", CouponModule.toJson(address)));
		return sentMessage;
	}

	@Override
	protected void answer(JSONObject params, CallbackContext callbackContext, GalnofenException error)
			throws Exception {
		if (params != null) {
			// A reply with params must hold a "message" object, or getJSONObject throws and the
			// callback is not reached.
			acceptedMessage = CouponModule.toMessage(params.getJSONObject("message"));
		}
		SendCouponMessageCallback callback = getCallback(SendCouponMessageCallback.class);
		if (callback != null) {
			// acceptedMessage is passed only when this reply has params; otherwise null is passed,
			// even if an earlier reply set the field.
			callback.onSendCouponMessage(sentMessage, params == null ? null : acceptedMessage, callbackContext, error);
		}
	}
}
