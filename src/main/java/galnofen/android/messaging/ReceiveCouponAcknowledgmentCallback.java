package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.messaging.impl.ReceiveMessagingCallback;

/**
 * Callback interface definition of Coupon Acknowledgement Receive event. 
 * 
 * The callback is invoked when coupon acknowledgement  is received from backend and queued
 * for dispatch. Override this method to capture the coupon acknowledgement object for use.
 * 
 *
 */
public interface ReceiveCouponAcknowledgmentCallback extends ReceiveMessagingCallback, Callback {

    /**
     * The argument has the concrete CouponAcknowledgment type, so implementers need no cast.
     */
    public void onReceiveCouponAcknowledgment(CouponAcknowledgment acknowledgment);
    
}
