/*
 * Registers handlers for the four coupon API methods and for the two kinds of message the server
 * pushes, and converts the server's JSON into coupons, coupon messages and acknowledgments. API
 * replies go to BaseCommand.handleReply with a failure flag, while pushed messages are parsed and
 * handed to the game's receive callbacks. The coupon commands use the static converters too, so a
 * change to the JSON layout here affects both replies and pushed messages.
 */
package galnofen.android.impl.modules;

import java.util.Iterator;

import galnofen.android.core.messages.MessageHandler;
import galnofen.android.coupon.CouponInfo;
import galnofen.android.impl.BaseCommand;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.module.BaseModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.messaging.AddressType;
import galnofen.android.messaging.CouponAcknowledgment;
import galnofen.android.messaging.CouponMessage;
import galnofen.android.messaging.ReceiveCouponAcknowledgmentCallback;
import galnofen.android.messaging.ReceiveCouponMessageCallback;
import galnofen.android.messaging.SendableAddress;
import galnofen.android.messaging.SourceAddress;
import galnofen.android.messaging.TargetAddress;
import galnofen.android.messaging.impl.assembler.AcknowledgmentFactory;
import galnofen.android.virtualitem.VirtualItemBundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coupons and coupon messages: registers the API handlers of their commands and the handlers of
 * the messages and acknowledgments that the server pushes to this device, and reads them all from
 * the server's JSON.
 * <p>A coupon is {"code", "name", "description", "image", "startTime", "endTime", "items"}; a
 * message is {"id", "time", "source", "target", "text", "cargo", "expiry", "coupon"}, an address
 * {"type", "id"}; an acknowledgment is {"id", "time", "messageId", "cargo", "message"}.</p>
 */
public class CouponModule extends BaseModule {
	private static final Logger LOGGER = new Logger(CouponModule.class);

	public static final String FIND_COUPON = "couponFind";
	public static final String SEND_MESSAGE = "couponMessageSend";
	public static final String FIND_MESSAGES = "couponMessageFind";
	public static final String SEND_ACKNOWLEDGMENT = "couponAcknowledgmentSend";

	/**
	 * A message's acknowledgment names the message by its id.
	 */
	public static final AcknowledgmentFactory<CouponMessage, CouponAcknowledgment> ACKNOWLEDGMENT_FACTORY = new AcknowledgmentFactory<CouponMessage, CouponAcknowledgment>() {
		@Override
		public CouponAcknowledgment createAcknowledgment(CouponMessage message) {
			// Only the message id is set here; SendCouponAcknowledgmentCommand later adds the
			// cargo to this same data object before sending it.
			JSONObject data = new JSONObject();
			try {
				data.put("messageId", message.getId());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return new CouponAcknowledgment(data, message);
		}
	};

	@Override
	public void boot(GalnofenInternal internal) {
		super.boot(internal);
		// Each method gets its own anonymous handler that captures the loop variable; a reply with
		// an "error" object reaches handleFailure and is passed on with the failure flag set.
		for (final String method : new String[] { FIND_COUPON, SEND_MESSAGE, FIND_MESSAGES, SEND_ACKNOWLEDGMENT }) {
			services.getApiHandlerRegistry().registerApiHandler(new BaseApiHandler() {
				@Override
				public String getApiMethod() {
					return method;
				}

				@Override
				public void handleResponse(Api api, ApiPayload apiPayload) {
					BaseCommand.handleReply(apiPayload, false);
				}

				@Override
				public void handleFailure(Api api, ApiPayload apiPayload) {
					BaseCommand.handleReply(apiPayload, true);
				}
			});
		}
		services.getMessageHandlerRegistry().register("couponMessage", new MessageHandler() {
			@Override
			public void handleMessage(JSONObject message) {
				// A null callback asks for those added with Callbacks.add, and when none is found
				// the message is not parsed at all.
				ReceiveCouponMessageCallback callback = BaseCommand.getCallback(ReceiveCouponMessageCallback.class, null, false);
				try {
					if (callback != null) {
						callback.onReceiveCouponMessage(toMessage(message.getJSONObject("message")));
					}
				} catch (Exception e) {
					LOGGER.w("Unreadable coupon message", e);
				}
			}
		});
		services.getMessageHandlerRegistry().register("couponAcknowledgment", new MessageHandler() {
			@Override
			public void handleMessage(JSONObject message) {
				ReceiveCouponAcknowledgmentCallback callback = BaseCommand.getCallback(
						ReceiveCouponAcknowledgmentCallback.class, null, false);
				try {
					if (callback != null) {
						callback.onReceiveCouponAcknowledgment(toAcknowledgment(message.getJSONObject("acknowledgment")));
					}
				} catch (Exception e) {
					LOGGER.w("Unreadable coupon acknowledgment", e);
				}
			}
		});
	}

	/**
	 * Only "code" is required: a missing or null name, description or image gives null, a missing
	 * time gives 0, and missing items give a null bundle.
	 */
	public static CouponInfo toCouponInfo(JSONObject coupon) throws JSONException {
		final String code = coupon.getString("code");
		final String name = text(coupon, "name");
		final String description = text(coupon, "description");
		final String image = text(coupon, "image");
		final long startTime = coupon.optLong("startTime");
		final long endTime = coupon.optLong("endTime");
		final VirtualItemBundle items = toBundle(coupon.optJSONObject("items"));
		return new CouponInfo() {
			public String getCode() {
				return code;
			}

			public String getName() {
				return name;
			}

			public String getDescription() {
				return description;
			}

			public String getImage() {
				return image;
			}

			public long getStartTime() {
				return startTime;
			}

			public long getEndTime() {
				return endTime;
			}

			public VirtualItemBundle getVirtualItemBundle() {
				return items;
			}
		};
	}

	/**
	 * The coupon, source and target are all required, and an address type that is not an
	 * AddressType constant, such as "USER", makes valueOf throw IllegalArgumentException.
	 */
	public static CouponMessage toMessage(JSONObject message) throws Exception {
		CouponInfo coupon = toCouponInfo(message.getJSONObject("coupon"));
		JSONObject source = message.getJSONObject("source");
		JSONObject target = message.getJSONObject("target");
		return new CouponMessage(message,
				new SourceAddress(AddressType.valueOf(source.getString("type")), source.getString("id")),
				new TargetAddress(AddressType.valueOf(target.getString("type")), target.getString("id")),
				ACKNOWLEDGMENT_FACTORY, coupon.getCode(), coupon.getName(), coupon.getDescription(), coupon.getImage(),
				coupon.getStartTime(), coupon.getEndTime(), coupon.getVirtualItemBundle());
	}

	public static CouponAcknowledgment toAcknowledgment(JSONObject acknowledgment) throws Exception {
		// The nested message is read in full, so an acknowledgment whose message lacks a coupon
		// cannot be read.
		return new CouponAcknowledgment(acknowledgment, toMessage(acknowledgment.getJSONObject("message")));
	}

	public static JSONObject toJson(SendableAddress address) throws JSONException {
		// Writes an address in the {"type", "id"} form that toMessage reads back.
		return new JSONObject().put("type", address.getType().name()).put("id", address.getId());
	}

	private static VirtualItemBundle toBundle(JSONObject items) throws JSONException {
		if (items == null) {
			return null;
		}
		VirtualItemBundle bundle = new VirtualItemBundle();
		// Each key is an item id and its value is the count, so {"gem": 5, "coin": 100} gives two
		// entries; a value that is not a number throws JSONException.
		for (Iterator<String> ids = items.keys(); ids.hasNext();) {
			String id = ids.next();
			bundle.put(id, items.getInt(id));
		}
		return bundle;
	}

	private static String text(JSONObject json, String name) {
		// isNull is true both for a missing key and for JSON null, so both give null where
		// optString alone would give an empty string: {"name": "Gift"} gives "Gift", while
		// {"name": null} gives null.
		return json.isNull(name) ? null : json.optString(name);
	}
}
