/*
 * Lets callers outside Java reach a SendCouponAcknowledgmentCommand held in ObjectManager through
 * static methods keyed by a long object id. Each method looks the command up, casts it, calls one
 * member and returns the result as a String built by SerializationHelper. Exceptions are caught
 * and logged, so a failed call returns null, except validate, which reports the failure as a
 * serialized exception.
 */
package galnofen.bridge.messaging;

import galnofen.android.CallbackContext;
import galnofen.android.messaging.CouponAcknowledgment;
import galnofen.android.messaging.SendCouponAcknowledgmentCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class SendCouponAcknowledgmentCommandBridge {

	/**
	 * The cargo String is deserialized into a JSONObject before the lookup, so malformed input
	 * fails, is logged and yields null without touching the command.
	 */
	public static String setCargo___SendCouponAcknowledgmentCommand_JSONObject( long oid,
			String cargo ) {

		String ret = null;

		try {

			final JSONObject _cargo = SerializationHelper.deserialize(cargo, 
					new TypeToken<JSONObject>(){} );

			SendCouponAcknowledgmentCommand _obj = (SendCouponAcknowledgmentCommand) ObjectManager.getObject( oid );
			// Checked only when the JVM runs with assertions enabled; otherwise a null lookup
			// result surfaces as a NullPointerException on the next call, and the catch turns it
			// into a null result.
			assert( null != _obj );

			// What goes back to the caller is the serialized value returned by setCargo, not the
			// argument.
			final SendCouponAcknowledgmentCommand _ret = _obj.setCargo( _cargo );

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String getCargo___JSONObject( long oid ) {
		String ret = null;

		try {

			SendCouponAcknowledgmentCommand _obj = (SendCouponAcknowledgmentCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			final JSONObject _ret = _obj.getCargo();

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	/**
	 * Returns an empty String when validate completes, so callers can tell success apart from a
	 * failure that carries a serialized exception.
	 */
	public static String validate___void( long oid ) {
		String ret = null;

		try {

			SendCouponAcknowledgmentCommand _obj = (SendCouponAcknowledgmentCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			_obj.validate();

			ret = "";
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
			// Unlike the other methods, the exception itself is handed back to the caller instead
			// of being reduced to null.
			ret = SerializationHelper.serializeThrownException( e );
		}

		return ret;
	}

	public static String execute___CouponAcknowledgment( long oid ) {
		String ret = null;

		try {

			SendCouponAcknowledgmentCommand _obj = (SendCouponAcknowledgmentCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			final CouponAcknowledgment _ret = _obj.execute();

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	/**
	 * Follows the setCargo pattern: the CallbackContext is rebuilt from its String form, set on
	 * the command, and the setter's return value is serialized.
	 */
	public static String setCallbackContext___SendCouponAcknowledgmentCommand_CallbackContext( long oid,
			String callbackContext ) {

		String ret = null;

		try {

			final CallbackContext _callbackContext = SerializationHelper.deserialize(callbackContext, 
					new TypeToken<CallbackContext>(){} );

			SendCouponAcknowledgmentCommand _obj = (SendCouponAcknowledgmentCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			final SendCouponAcknowledgmentCommand _ret = _obj.setCallbackContext( _callbackContext );

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String getCallbackContext___CallbackContext( long oid ) {
		String ret = null;

		try {

			SendCouponAcknowledgmentCommand _obj = (SendCouponAcknowledgmentCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			final CallbackContext _ret = _obj.getCallbackContext();

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

}
