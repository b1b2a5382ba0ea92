/*
 * Delivers a received coupon message to a native or Unity listener. onReceiveCouponMessage
 * serializes the message to a string. It sends it, with the callback type ordinal and id from
 * CallbackProxy, to the native method or the registered UnityProxy, depending on
 * Bridge.getPlatform().
 */
package galnofen.bridge.messaging;

import galnofen.android.messaging.CouponMessage;
import galnofen.android.messaging.ReceiveCouponMessageCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class ReceiveCouponMessageCallbackProxy extends CallbackProxy implements ReceiveCouponMessageCallback {



  public ReceiveCouponMessageCallbackProxy() {
    super();
  }

  public ReceiveCouponMessageCallbackProxy(int id) {
    super(id);
  }

  @Override
  public void onReceiveCouponMessage(CouponMessage message) {
    LogUtil.v("IReceiveCouponMessageCallbackProxy::onReceiveCouponMessage");
    try {
      String serialized_message = SerializationHelper.serialize(message, String.class);
      // On platforms other than CPP and UNITY, the serialized message is discarded and no listener
      // runs.
      if (Bridge.getPlatform() == Bridge.Platform.CPP) {
        native_onReceiveCouponMessage(callbackType().toOrdinal(), callbackId(), serialized_message);
      }
      else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
        // The listener is fetched per call. A registered object that does not implement UnityProxy
        // fails the cast, and the error is only logged.
        UnityProxy unityProxy = (UnityProxy)CallbackManager.getUnityProxy(ReceiveCouponMessageCallbackProxy.class);
        unityProxy.onReceiveCouponMessage(callbackType().toOrdinal(), callbackId(), serialized_message);
      }
    } catch (Exception e) {
      LogUtil.e("Call to native proxy failed", e);
    }
  }

  private static native void native_onReceiveCouponMessage(int callbackType, int callbackId, String message);

  public static interface UnityProxy {
    public void onReceiveCouponMessage(int callbackType, int callbackId, String message);
  }
}
