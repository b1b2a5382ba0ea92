/*
 * Exposes CouponInfo getters to native callers that hold an object id. Each static method fetches
 * the object from ObjectManager, casts it to CouponInfo and returns one field. The virtual item
 * bundle is serialized to a String. Any exception, such as a failed cast or a null object, is
 * logged and replaced by a default: null for strings, 0L for times.
 */
package galnofen.bridge.coupon;

import galnofen.android.coupon.CouponInfo;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;

public class CouponInfoBridge {
	
public static java.lang.String getCode___String(long objectId) {
    try {
        CouponInfo object = (CouponInfo)ObjectManager.getObject(objectId);
        // When assertions are disabled, a null object is not stopped here; the call below then
        // throws NullPointerException, which the catch turns into a null return.
        assert object != null;
        return object.getCode();
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
				
public static java.lang.String getName___String(long objectId) {
    try {
        CouponInfo object = (CouponInfo)ObjectManager.getObject(objectId);
        assert object != null;
        return object.getName();
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
				
public static java.lang.String getDescription___String(long objectId) {
    try {
        CouponInfo object = (CouponInfo)ObjectManager.getObject(objectId);
        assert object != null;
        return object.getDescription();
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
				
public static java.lang.String getImage___String(long objectId) {
    try {
        CouponInfo object = (CouponInfo)ObjectManager.getObject(objectId);
        assert object != null;
        return object.getImage();
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
				
public static long getStartTime___long(long objectId) {
    try {
        CouponInfo object = (CouponInfo)ObjectManager.getObject(objectId);
        assert object != null;
        return object.getStartTime();
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        // A failure returns 0L, which callers cannot tell apart from a stored start time of zero.
        return 0L;
    }
}
				
public static long getEndTime___long(long objectId) {
    try {
        CouponInfo object = (CouponInfo)ObjectManager.getObject(objectId);
        assert object != null;
        return object.getEndTime();
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return 0L;
    }
}
				
public static java.lang.String getVirtualItemBundle___VirtualItemBundle(long objectId) {
    try {
        CouponInfo object = (CouponInfo)ObjectManager.getObject(objectId);
        assert object != null;
        // The bundle is serialized to a String, because only strings and primitives are returned
        // across the bridge.
        return SerializationHelper.serialize(object.getVirtualItemBundle(), String.class);
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
						

}
