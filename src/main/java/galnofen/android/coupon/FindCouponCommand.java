/*
 * Coupons.find creates this command for one code. execute sends it through BaseCommand.send, which
 * calls validate first. BaseCommand.handleReply later calls answer, which turns the reply into a
 * CouponInfo for the callback.
 */
package galnofen.android.coupon;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.BaseCommand;
import galnofen.android.impl.modules.CouponModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the coupon of a code; the reply goes to the FindCouponCallback.
 */
public class FindCouponCommand extends BaseCommand<FindCouponCommand, FindCouponCallback> {
	private final String couponCode;

	public FindCouponCommand(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getCouponCode() {
		return couponCode;
	}

	@Override
	public void validate() throws GalnofenException {
		// Null and empty codes are refused before any call is sent.
		if (couponCode == null || couponCode.isEmpty()) {
			throw new GalnofenException("A coupon code is required");
		}
	}

	public void execute() throws GalnofenException, JSONException {
		send(CouponModule.FIND_COUPON, new JSONObject().put("code", couponCode));
	}

	@Override
	protected void answer(JSONObject params, CallbackContext callbackContext, GalnofenException error)
			throws JSONException {
		FindCouponCallback callback = getCallback(FindCouponCallback.class);
		if (callback != null) {
			// On failure params is null, so the callback gets a null coupon and the error. A reply
			// without "coupon" throws here, and handleReply then calls answer again with that
			// exception wrapped.
			callback.onFindCoupon(couponCode, params == null ? null : CouponModule.toCouponInfo(params.getJSONObject("coupon")),
					callbackContext, error);
		}
	}
}
