/*
 * Forwards onSendCouponMessage callbacks from Java to the host platform reported by Bridge. All
 * four arguments are serialized to Strings first. They are then passed, with the callback type
 * ordinal and the callback id from CallbackProxy, to a JNI native method on C++ or to a registered
 * UnityProxy on Unity.
 */
package galnofen.bridge.messaging;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.messaging.CouponMessage;
import galnofen.android.messaging.SendCouponMessageCallback;
import galnofen.bridgehelper.Bridge;
import galnofen.bridgehelper.CallbackManager;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class SendCouponMessageCallbackProxy extends CallbackProxy implements
		SendCouponMessageCallback {

	public SendCouponMessageCallbackProxy(){
		super();
	}

	public SendCouponMessageCallbackProxy(int callbackId){
		super( callbackId );
	}

	@Override
	public void onSendCouponMessage( CouponMessage sentMessage, CouponMessage receivedMessage,
			CallbackContext callbackContext,
			GalnofenException exception ) {

		LogUtil.v( "ISendCouponMessageCallbackProxy::onSendCouponMessage" );

		try {

			final String serializedSentMessage = SerializationHelper.serialize( sentMessage, String.class );
			final String serializedReceivedMessage = SerializationHelper.serialize( receivedMessage, String.class );
			final String serializedCallbackContext = SerializationHelper.serialize( callbackContext, String.class );
			final String serializedException = SerializationHelper.serialize( exception, String.class );

			// Serialization runs before this check, so on a platform other than CPP or UNITY the
			// work is done and nothing is forwarded.
			if ( Bridge.Platform.CPP == Bridge.getPlatform() ) {
				native_onSendCouponMessage( callbackType().toOrdinal(), callbackId(), 
						serializedSentMessage, serializedReceivedMessage, serializedCallbackContext, serializedException );
			} else if ( Bridge.Platform.UNITY == Bridge.getPlatform() ) {
				// The Unity proxy is fetched by this class on each call; an object of another type
				// fails the cast and is logged below.
				UnityProxy proxy = (UnityProxy) CallbackManager.getUnityProxy( SendCouponMessageCallbackProxy.class );
				proxy.onSendCouponMessage( callbackType().toOrdinal(), callbackId(),
						serializedSentMessage, serializedReceivedMessage, serializedCallbackContext, serializedException );
			}
		} catch ( final Exception e ) {
			// Failures are only logged; nothing is rethrown to the code that fired the callback.
			LogUtil.e( "Call to native proxy failed", e );
		}
	}

	/**
	 * Implemented in native code through JNI and takes only ints and Strings, which is why every
	 * object argument is serialized first.
	 */
	private static native void native_onSendCouponMessage( int callbackType, int callbackId, 
			String serializedSentMessage, String serializedReceivedMessage, String serializedCallbackContext,
			String serializedException );

	/**
	 * Its single method mirrors the native method argument for argument.
	 */
	public interface UnityProxy {

		public void onSendCouponMessage( int callbackType, int callbackId, 
				String serializedSentMessage, String serializedReceivedMessage, String serializedCallbackContext,
				String serializedException );

	}

}
