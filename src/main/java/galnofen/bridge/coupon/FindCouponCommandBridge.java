/*
 * Exposes FindCouponCommand to native callers by object id. Setters take serialized input, apply
 * it to the command, and return the command serialized as a String. A callback id becomes a
 * FindCouponCallbackProxy, and a context string becomes a CallbackContext. Getters serialize their
 * results. validate returns "" on success, or a serialized exception when it fails. All other
 * methods log any exception and return null, 0 or false; execute logs only.
 */
package galnofen.bridge.coupon;

import galnofen.android.CallbackContext;
import galnofen.android.coupon.FindCouponCallback;
import galnofen.android.coupon.FindCouponCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.google.gson.reflect.TypeToken;

public class FindCouponCommandBridge {
	
public static java.lang.String getCouponCode___String(long objectId) {
    try {
        FindCouponCommand object = (FindCouponCommand)ObjectManager.getObject(objectId);
        assert object != null;
        return object.getCouponCode();
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
				
public static java.lang.String setCallback___FindCouponCommand_FindCouponCallback(long objectId, int callbackId) {
    try {
        java.lang.String _result;
        FindCouponCallbackProxy _callbackProxy;
        // The int id becomes a FindCouponCallbackProxy, which later forwards the find result back
        // across the bridge through native_onFindCoupon or the Unity proxy.
        _callbackProxy = SerializationHelper.deserialize(callbackId, new TypeToken<FindCouponCallbackProxy>(){});
        
    		FindCouponCommand object = (FindCouponCommand)ObjectManager.getObject(objectId);
    		assert object != null;
        // The command returned by setCallback is serialized back as the String result. A null
        // result means the call failed.
        FindCouponCommand _ret = object.setCallback(_callbackProxy);
        _result = SerializationHelper.serialize(_ret, String.class);
        return _result;
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
				
public static int getCallback___FindCouponCallback(long objectId) {
    try {
        int _result;
        FindCouponCommand object = (FindCouponCommand)ObjectManager.getObject(objectId);
        assert object != null;
        FindCouponCallback _ret = object.getCallback();
        // The callback is serialized to an int. Because a failure also returns 0, a 0 result does
        // not say which of the two happened.
        _result = SerializationHelper.serialize(_ret, int.class).intValue();
        return _result;
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return 0;
    }
}
				
public static java.lang.String setInvokeAllCallbacks___FindCouponCommand_boolean(long objectId, boolean invoke) {
    try {
        java.lang.String _result;
        
    		FindCouponCommand object = (FindCouponCommand)ObjectManager.getObject(objectId);
    		assert object != null;
        FindCouponCommand _ret = object.setInvokeAllCallbacks(invoke);
        _result = SerializationHelper.serialize(_ret, String.class);
        return _result;
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
				
public static boolean isInvokeAllCallbacks___boolean(long objectId) {
    try {
        boolean _result;
        FindCouponCommand object = (FindCouponCommand)ObjectManager.getObject(objectId);
        assert object != null;
        _result = object.isInvokeAllCallbacks();
        return _result;
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        // false is also the failure value, so a failed lookup reads the same as "not set".
        return false;
    }
}
				
public static java.lang.String validate___void(long objectId) {
    try {
        java.lang.String _result;
        FindCouponCommand object = (FindCouponCommand)ObjectManager.getObject(objectId);
        assert object != null;
        object.validate();
        // An empty string means validation passed. If validate throws, the catch returns the
        // serialized exception instead, so any non-empty result is an error.
        _result = "";
        return _result;
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return SerializationHelper.serializeThrownException(ex);
    }
}
				
public static void execute___Void(long objectId) {
    try {
        FindCouponCommand object = (FindCouponCommand)ObjectManager.getObject(objectId);
        assert object != null;
        // The result, if any, arrives through the callback set earlier. A failure here is only
        // logged, and the native caller gets no return value.
        object.execute();
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        
    }
}
				
public static java.lang.String setCallbackContext___FindCouponCommand_CallbackContext(long objectId, java.lang.String context) {
    try {
        java.lang.String _result;
        CallbackContext _context;
        // The TypeToken keeps the target type for deserializing the context string. A bad string
        // throws, and the method returns null before the command is touched.
        _context = SerializationHelper.deserialize(context, new TypeToken<CallbackContext>(){});
        
    		FindCouponCommand object = (FindCouponCommand)ObjectManager.getObject(objectId);
    		assert object != null;
        FindCouponCommand _ret = object.setCallbackContext(_context);
        _result = SerializationHelper.serialize(_ret, String.class);
        return _result;
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
				
public static java.lang.String getCallbackContext___CallbackContext(long objectId) {
    try {
        java.lang.String _result;
        FindCouponCommand object = (FindCouponCommand)ObjectManager.getObject(objectId);
        assert object != null;
        CallbackContext _ret = object.getCallbackContext();
        _result = SerializationHelper.serialize(_ret, String.class);
        return _result;
    }
    catch (Exception ex) {
        LogUtil.e("Exception:", ex);
        return null;
    }
}
						

}
