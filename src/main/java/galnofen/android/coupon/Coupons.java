package galnofen.android.coupon;

/**
 * Coupons, found on the server by code.
 */
public class Coupons {

	public static FindCouponCommand find(String couponCode) {
		return new FindCouponCommand(couponCode);
	}
}
