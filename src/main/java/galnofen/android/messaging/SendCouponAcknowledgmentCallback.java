/*
 * Declares the callback for the result of sending a coupon acknowledgment: it receives the
 * acknowledgment that was sent, the acknowledgment returned, the caller's context and an exception
 * slot.
 */
package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.messaging.impl.SendMessagingCallback;

/**
 * Callback interface definition for the Coupon Acknowledgement Send event.
 *
 */
public interface SendCouponAcknowledgmentCallback extends SendMessagingCallback, Callback {

    public void onSendCouponAcknowledgment(CouponAcknowledgment sentAcknowledgment, CouponAcknowledgment acknowledgmentReceived,
    		CallbackContext callbackContext, GalnofenException exceptionOrNull);
}
