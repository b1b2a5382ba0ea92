package galnofen.android.messaging;

import java.util.ArrayList;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Gets the coupon messages that the server found, or the error.
 */
public interface FindCouponMessagesCallback extends Callback {
	void onFindCouponMessages(ArrayList<CouponMessage> messages, CallbackContext callbackContext,
			GalnofenException exceptionOrNull);
}
