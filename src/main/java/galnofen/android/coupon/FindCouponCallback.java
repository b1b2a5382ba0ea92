package galnofen.android.coupon;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Gets the coupon that the server found for a code, or the error.
 */
public interface FindCouponCallback extends Callback {
	void onFindCoupon(String couponCode, CouponInfo couponInfo, CallbackContext callbackContext,
			GalnofenException exceptionOrNull);
}
