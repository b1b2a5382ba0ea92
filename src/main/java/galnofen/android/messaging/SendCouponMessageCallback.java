package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.messaging.impl.SendMessagingCallback;

/**
 * Callback interface definition for the Coupon Send Message event.
 * 
 * The callback is invoked when an attempt to send a coupon campaign message
 * is completed. Your callback is called with the message that was sent, the
 * message that was received or null, and any error.
 *
 */
public interface SendCouponMessageCallback extends SendMessagingCallback, Callback {

    /**
     * As the interface comment says, couponMessageReceived may be null and exceptionOrNull carries
     * any error. Check both before use.
     */
    public void onSendCouponMessage(CouponMessage sentMessage, CouponMessage couponMessageReceived,
    		CallbackContext callbackContext, GalnofenException exceptionOrNull);
}
