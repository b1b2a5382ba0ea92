package galnofen.android.messaging;

import galnofen.android.virtualitem.VirtualItemBundle;

/**
 * Coupon messages: sending a coupon to an address, and finding the messages the server keeps.
 */
public class CouponMessages {

	public static FindCouponMessagesCommand find() {
		return new FindCouponMessagesCommand();
	}

	/**
	 * A coupon of that code, shown under that name, giving those items (null: the coupon's own).
	 */
	public static SendCouponMessageCommand send(SendableAddress address, String couponCode, String name,
			VirtualItemBundle virtualItemBundle) {
		return new SendCouponMessageCommand(address, couponCode, name, virtualItemBundle);
	}
}
