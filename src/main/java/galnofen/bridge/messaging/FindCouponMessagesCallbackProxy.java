/*
 * Receives the result of a coupon message search and forwards it to the host runtime. The
 * messages, context and exception are each serialized to strings. The callback's type ordinal and
 * id then go to either a native method or a Unity proxy, chosen by Bridge.getPlatform().
 */
package galnofen.bridge.messaging;

import java.util.ArrayList;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.messaging.CouponMessage;
import galnofen.android.messaging.FindCouponMessagesCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class FindCouponMessagesCallbackProxy extends CallbackProxy implements FindCouponMessagesCallback {

	/**
	 * Implemented on the native side and called only when the platform is CPP.
	 */
	private static native void native_onFindCouponMessages(int type, int id, String messages, String callbackContext, String exception);

	public FindCouponMessagesCallbackProxy(int id) {
		super (id);
	}

	public FindCouponMessagesCallbackProxy() {
		super();
	}

	@Override
	public void onFindCouponMessages(ArrayList<CouponMessage> messages, CallbackContext context, GalnofenException exception) {

		LogUtil.v("IFindCouponMessagesCallbackProxy::onFindCouponMessages");

		try {
			String serializedMessages = SerializationHelper.serialize(messages, String.class);
			String serializedContext = SerializationHelper.serialize(context, String.class);
			String serializedException = SerializationHelper.serialize(exception, String.class);

            // Platforms other than CPP and UNITY fall through both branches, so nothing is
            // forwarded.
            if (Bridge.getPlatform() == Bridge.Platform.CPP) {
                native_onFindCouponMessages(callbackType().toOrdinal(), callbackId(), serializedMessages, serializedContext, serializedException);
            }
            else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
            	// The proxy registered for this class in CallbackManager must implement
            	// UnityProxy, or the cast fails and is caught below.
            	UnityProxy proxy = (UnityProxy)CallbackManager.getUnityProxy(FindCouponMessagesCallbackProxy.class);
            	proxy.onFindCouponMessages(callbackType().toOrdinal(), callbackId(), serializedMessages, serializedContext, serializedException);
            }
		} catch (Exception e) {
			// A failure while forwarding is only logged, and the host callback then never fires.
			LogUtil.e("Call to native proxy failed", e);
		}
	}


	/**
	 * The Unity side implements this contract; it receives the same five values that the native
	 * method gets.
	 */
	public interface UnityProxy {
		public void onFindCouponMessages(int callbackType, int instanceID, String messages, String context, String e);
	}
}
