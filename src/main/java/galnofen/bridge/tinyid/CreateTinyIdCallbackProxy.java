/*
 * Passes the result of a create-tiny-id request from Java to a native or Unity listener.
 * onCreateTinyId turns the context and exception into strings with SerializationHelper and sends
 * them with the tiny id, the callback's type ordinal and its callback id, so the receiver can
 * match the result to its own handler. Bridge.getPlatform() is read on each call to pick the
 * target.
 */
package galnofen.bridge.tinyid;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.tinyid.CreateTinyIdCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class CreateTinyIdCallbackProxy extends CallbackProxy implements CreateTinyIdCallback {

	public CreateTinyIdCallbackProxy() {
		super();
	}

	public CreateTinyIdCallbackProxy(int callbackId) {
		super(callbackId);
	}

	@Override
	public void onCreateTinyId(String tinyId, final CallbackContext callbackContext, final GalnofenException throwable) {
		LogUtil.v("ICreateTinyIdCallbackProxy::onCreateTinyId");
		try {
			String callbackContextStr = SerializationHelper.serialize(callbackContext, String.class);
			String throwableStr = SerializationHelper.serialize(throwable, String.class);
			// Platforms other than CPP and UNITY get nothing; the call is only logged.
			if (Bridge.getPlatform() == Bridge.Platform.CPP) {
				native_onCreateTinyId(this.callbackType().toOrdinal(), this.callbackId(),tinyId,callbackContextStr,throwableStr );
			} else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
				((UnityProxy)CallbackManager.getUnityProxy(CreateTinyIdCallbackProxy.class)).onCreateTinyId( this.callbackType().toOrdinal(), this.callbackId(),tinyId,callbackContextStr,throwableStr );
			}

		} catch (Exception e) {
			// Failures in serializing or in the native or Unity call are logged and swallowed, so
			// whoever fired the callback never sees them.
			LogUtil.e("Call to native proxy failed", e);
		}
	}
	
	/**
	 * Looked up per proxy class through CallbackManager, and receives the same arguments as the
	 * native method.
	 */
	public static interface UnityProxy {
		public void onCreateTinyId(int callbackType, final int callbackId, String tinyId, final String callbackContext, final String throwable);
	}

	/**
	 * Implemented in native code; if it is not linked, the UnsatisfiedLinkError is an Error and
	 * escapes the catch of Exception.
	 */
	private static native void native_onCreateTinyId(final int callbackType, final int callbackId, String tinyId, final String callbackContext, final String throwable); 
}
