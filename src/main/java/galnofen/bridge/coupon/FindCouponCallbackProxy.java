/*
 * Forwards a FindCouponCallback result from Java to the bridged platform. onFindCoupon serializes
 * the coupon info, context and exception to strings. It then calls the JNI method
 * native_onFindCoupon when the platform is CPP, or the UnityProxy registered with CallbackManager
 * when it is UNITY. Both calls pass the callback type ordinal and this proxy's callback id. Any
 * other platform receives nothing. Failures, including serialization errors, are logged and never
 * reach the caller of onFindCoupon.
 */
package galnofen.bridge.coupon;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.coupon.CouponInfo;
import galnofen.android.coupon.FindCouponCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class FindCouponCallbackProxy extends CallbackProxy implements FindCouponCallback {
    
    public FindCouponCallbackProxy() { super(); }
    
    public FindCouponCallbackProxy(int callbackId) { super(callbackId); }
    

    /**
     * Implemented on the Unity side; the proxy looks it up by FindCouponCallbackProxy.class at
     * each call.
     */
    public interface UnityProxy {
		
        void onFindCoupon(int type, int id, java.lang.String couponCode, java.lang.String couponInfo, java.lang.String callbackContext, java.lang.String galnofenException);
		
    }
    
    public void onFindCoupon(java.lang.String couponCode, CouponInfo couponInfo, CallbackContext callbackContext, GalnofenException galnofenException) {
    	LogUtil.v("IFindCouponCallbackProxy::onFindCoupon");
        
        try {
            java.lang.String _couponInfo;
            _couponInfo = SerializationHelper.serialize(couponInfo, String.class);
            java.lang.String _callbackContext;
            _callbackContext = SerializationHelper.serialize(callbackContext, String.class);
            java.lang.String _galnofenException;
            _galnofenException = SerializationHelper.serialize(galnofenException, String.class);
            // The platform is checked on every call, not once at construction.
            if (Bridge.getPlatform() == Bridge.Platform.CPP) {
                native_onFindCoupon(callbackType().toOrdinal(), callbackId(), couponCode, _couponInfo, _callbackContext, _galnofenException);
            }
            else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
                UnityProxy proxy = (UnityProxy) CallbackManager.getUnityProxy(FindCouponCallbackProxy.class);
                proxy.onFindCoupon(callbackType().toOrdinal(), callbackId(), couponCode, _couponInfo, _callbackContext, _galnofenException);
            }
        }
        catch (Exception ex) {
            LogUtil.e("Call to native proxy failed", ex);
        }
    }
	
    /**
     * Implemented in native code through JNI; it is static, so the callback id passed in is the
     * only link to a specific callback.
     */
    private static native void native_onFindCoupon(int callbackType, int id, java.lang.String couponCode, java.lang.String couponInfo, java.lang.String callbackContext, java.lang.String galnofenException);
            
}
