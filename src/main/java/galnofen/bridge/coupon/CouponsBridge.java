/*
 * Starts a coupon lookup for native callers: Coupons.find builds a FindCouponCommand for the given
 * code, and that command is returned serialized as a String. Exceptions are logged and give null.
 */
package galnofen.bridge.coupon;

import galnofen.android.coupon.Coupons;
import galnofen.android.coupon.FindCouponCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class CouponsBridge {
	
public static java.lang.String find___FindCouponCommand_String(java.lang.String couponCode) {
    try {
        java.lang.String _result;
        FindCouponCommand _ret = Coupons.find(couponCode);
        _result = SerializationHelper.serialize(_ret, String.class);
        return _result;
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
		

}
