/*
 * Passes the result of a find-tiny-id request from Java to a native or Unity listener.
 * onFindTinyId serializes the context and exception to strings and sends them, with the tiny id,
 * callback type ordinal and callback id, to the target chosen by Bridge.getPlatform() when the
 * call happens. The ids let the receiver route the result to the handler it registered.
 */
package galnofen.bridge.tinyid;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.tinyid.FindTinyIdCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class FindTinyIdCallbackProxy extends CallbackProxy implements FindTinyIdCallback {

	public FindTinyIdCallbackProxy() {
		super();
	}

	public FindTinyIdCallbackProxy(int callbackId) {
		super(callbackId);
	}

	@Override
	public void onFindTinyId(String tinyId, final CallbackContext callbackContext, final GalnofenException throwable) {
		LogUtil.v("IFindTinyIdCallbackProxy::onFindTinyId");
		try {
			String callbackContextStr = SerializationHelper.serialize(callbackContext, String.class);
			String throwableStr = SerializationHelper.serialize(throwable, String.class);
			// When the platform is neither CPP nor UNITY the result is dropped after the log line.
			if (Bridge.getPlatform() == Bridge.Platform.CPP) {
				native_onFindTinyId(this.callbackType().toOrdinal(), this.callbackId(),tinyId,callbackContextStr,throwableStr );
			} else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
				((UnityProxy)CallbackManager.getUnityProxy(FindTinyIdCallbackProxy.class)).onFindTinyId( this.callbackType().toOrdinal(), this.callbackId(),tinyId,callbackContextStr,throwableStr );
			}

		} catch (Exception e) {
			// Any exception on the way out is logged and not rethrown to the Java caller of
			// onFindTinyId.
			LogUtil.e("Call to native proxy failed", e);
		}
	}
	
	/**
	 * The Unity-side receiver, fetched from CallbackManager by this proxy's class.
	 */
	public static interface UnityProxy {
		public void onFindTinyId(int callbackType, final int callbackId, String tinyId, final String callbackContext, final String throwable);
	}

	/**
	 * Native counterpart of UnityProxy.onFindTinyId; an unlinked method throws an Error, which the
	 * catch of Exception does not stop.
	 */
	private static native void native_onFindTinyId(final int callbackType, final int callbackId, String tinyId, final String callbackContext, final String throwable); 
}
