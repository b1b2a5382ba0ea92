/*
 * Forwards a received coupon acknowledgment from Java to a native or Unity listener.
 * onReceiveCouponAcknowledgment serializes the acknowledgment to a string. It passes it, with the
 * callback type ordinal and id from CallbackProxy, to the native method or the UnityProxy, chosen
 * by Bridge.getPlatform().
 */
package galnofen.bridge.messaging;

import galnofen.android.messaging.CouponAcknowledgment;
import galnofen.android.messaging.ReceiveCouponAcknowledgmentCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class ReceiveCouponAcknowledgmentCallbackProxy extends CallbackProxy implements ReceiveCouponAcknowledgmentCallback {



  public ReceiveCouponAcknowledgmentCallbackProxy() {
    super();
  }

  public ReceiveCouponAcknowledgmentCallbackProxy(int id) {
    super(id);
  }

  @Override
  public void onReceiveCouponAcknowledgment(CouponAcknowledgment ack) {
    LogUtil.v("IReceiveCouponAcknowledgmentCallbackProxy::onReceiveCouponAcknowledgment");
    try {
      String serialized_ack = SerializationHelper.serialize(ack, String.class);
      // Serialization happens first, so a serialization failure reaches neither listener. On any
      // platform other than CPP or UNITY, the string is dropped.
      if (Bridge.getPlatform() == Bridge.Platform.CPP) {
        native_onReceiveCouponAcknowledgment(callbackType().toOrdinal(), callbackId(), serialized_ack);
      }
      else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
        // The Unity listener is looked up for this class on every call. If the registered object
        // is not a UnityProxy, the cast throws and the failure is only logged.
        UnityProxy unityProxy = (UnityProxy)CallbackManager.getUnityProxy(ReceiveCouponAcknowledgmentCallbackProxy.class);
        unityProxy.onReceiveCouponAcknowledgment(callbackType().toOrdinal(), callbackId(), serialized_ack);
      }
    } catch (Exception e) {
      LogUtil.e("Call to native proxy failed", e);
    }
  }

  private static native void native_onReceiveCouponAcknowledgment(int callbackType, int callbackId, String ack);

  public static interface UnityProxy {
    public void onReceiveCouponAcknowledgment(int callbackType, int callbackId, String ack);
  }
}
