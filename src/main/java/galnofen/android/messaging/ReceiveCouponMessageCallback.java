package galnofen.android.messaging;

import galnofen.android.Callback;
import galnofen.android.messaging.impl.ReceiveMessagingCallback;

/**
 * Callback interface definition for the Coupon Message Receive event.
 * 
 * The callback is invoked when a coupon campaign message is received from backend and queued
 * for dispatch. Override this method to capture the coupon campaign message object for use.
 */
public interface ReceiveCouponMessageCallback extends ReceiveMessagingCallback, Callback {

    /**
     * The argument is the full coupon message, so its code, times and items are all available
     * here.
     */
    public void onReceiveCouponMessage(CouponMessage message);

}
