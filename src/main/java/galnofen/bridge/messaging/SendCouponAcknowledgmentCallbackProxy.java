/*
 * Reports the outcome of sending a coupon acknowledgment to a native or Unity listener.
 * onSendCouponAcknowledgment serializes the command, the response, the callback context and the
 * error to four strings. It forwards them with the callback type ordinal and id from CallbackProxy
 * to the native method or the UnityProxy, chosen by Bridge.getPlatform().
 */
package galnofen.bridge.messaging;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.messaging.CouponAcknowledgment;
import galnofen.android.messaging.SendCouponAcknowledgmentCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class SendCouponAcknowledgmentCallbackProxy extends CallbackProxy implements SendCouponAcknowledgmentCallback {



  public SendCouponAcknowledgmentCallbackProxy() {
    super();
  }

  public SendCouponAcknowledgmentCallbackProxy(int id) {
    super(id);
  }

  @Override
  public void onSendCouponAcknowledgment(CouponAcknowledgment command, CouponAcknowledgment response, CallbackContext callbackContext, GalnofenException error) {
    LogUtil.v("ISendCouponAcknowledgmentCallbackProxy::onSendCouponAcknowledgment");
    try {
      // All four values are serialized before the platform check, so a failure on any one of them
      // skips delivery entirely and is only logged.
      String serialized_command = SerializationHelper.serialize(command, String.class);
      String serialized_response = SerializationHelper.serialize(response, String.class);
      String serialized_callbackContext = SerializationHelper.serialize(callbackContext, String.class);
      String serialized_error = SerializationHelper.serialize(error, String.class);
      // Both targets receive the six arguments in the same order: type, id, command, response,
      // context, error.
      if (Bridge.getPlatform() == Bridge.Platform.CPP) {
        native_onSendCouponAcknowledgment(callbackType().toOrdinal(), callbackId(), serialized_command, serialized_response, serialized_callbackContext, serialized_error);
      }
      else if (Bridge.getPlatform() == Bridge.Platform.UNITY) {
        // The Unity listener is looked up per call. If it does not implement UnityProxy, the cast
        // fails and the catch below logs it.
        UnityProxy unityProxy = (UnityProxy)CallbackManager.getUnityProxy(SendCouponAcknowledgmentCallbackProxy.class);
        unityProxy.onSendCouponAcknowledgment(callbackType().toOrdinal(), callbackId(), serialized_command, serialized_response, serialized_callbackContext, serialized_error);
      }
    } catch (Exception e) {
      LogUtil.e("Call to native proxy failed", e);
    }
  }

  private static native void native_onSendCouponAcknowledgment(int callbackType, int callbackId, String command, String response, String callbackContext, String error);

  public static interface UnityProxy {
    public void onSendCouponAcknowledgment(int callbackType, int callbackId, String command, String response, String callbackContext, String error);
  }
}
