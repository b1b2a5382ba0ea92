/*
 * Lets callers outside Java reach a SendCouponMessageCommand stored in ObjectManager through
 * static methods that take the object id first. String and long getters return their values as
 * they are. Object values such as cargo, callback context, the virtual item bundle and the command
 * returned by a setter go through SerializationHelper. Every method catches and logs exceptions
 * and returns null for String results or 0 for long results. The exception is validate, which
 * returns the serialized exception instead.
 */
package galnofen.bridge.messaging;

import java.util.Date;

import galnofen.android.CallbackContext;
import galnofen.android.messaging.CouponMessage;
import galnofen.android.messaging.SendCouponMessageCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class SendCouponMessageCommandBridge {

	/**
	 * Returned without serialization, unlike the object-valued getters further down.
	 */
	public static String getCouponCode___String( long oid ) {
		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			ret = _obj.getCouponCode();
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String getName___String( long oid ) {
		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			ret = _obj.getName();
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String getDescription___String( long oid ) {
		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			ret = _obj.getDescription();
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String getImage___String( long oid ) {
		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			ret = _obj.getImage();
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	/**
	 * A failed lookup or call also yields 0, so callers cannot tell it apart from a stored start
	 * time of 0.
	 */
	public static long getStartTime___long( long oid ) {
		long ret = 0;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			ret = _obj.getStartTime();
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static long getEndTime___long( long oid ) {
		long ret = 0;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			ret = _obj.getEndTime();
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	/**
	 * Serialized here because the method returns a String and the bundle is an object.
	 */
	public static String getVirtualItemBundle___VirtualItemBundle( long oid ) {
		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			ret = SerializationHelper.serialize( _obj.getVirtualItemBundle(), String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String setText___SendCouponMessageCommand_String( long oid,
			String text ) {

		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			// The text is passed through unchanged; only the setter's return value is serialized.
			final SendCouponMessageCommand _ret = _obj.setText( text );

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String getText___String( long oid ) {
		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			ret = _obj.getText();
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String setCargo___SendCouponMessageCommand_JSONObject( long oid,
			String cargo ) {

		String ret = null;

		try {

			// Cargo is deserialized before the lookup, so bad JSON fails first and leaves the
			// command unchanged.
			final JSONObject _cargo = SerializationHelper.deserialize(cargo, 
					new TypeToken<JSONObject>(){} );

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			final SendCouponMessageCommand _ret = _obj.setCargo( _cargo );

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String getCargo___JSONObject( long oid ) {
		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			final JSONObject _ret = _obj.getCargo();

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	/**
	 * Takes the expiry as a long, which SerializationHelper turns into a Date before the Date
	 * overload of setExpiry is called.
	 */
	public static String setExpiry___SendCouponMessageCommand_Date( long oid,
			long expiry ) {

		String ret = null;

		try {

			final Date _expiry = SerializationHelper.deserialize(expiry, 
					new TypeToken<Date>(){} );

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			final SendCouponMessageCommand _ret = _obj.setExpiry( _expiry );

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	/**
	 * Passes the same long straight to the long overload of setExpiry without any conversion.
	 */
	public static String setExpiry___SendCouponMessageCommand_long( long oid,
			long expiry ) {

		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			final SendCouponMessageCommand _ret = _obj.setExpiry( expiry );

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	/**
	 * Returns 0 both for a stored expiry of 0 and for any failure.
	 */
	public static long getExpiry___long( long oid ) {
		long ret = 0;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			ret = _obj.getExpiry();
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	/**
	 * An empty String means validate passed; otherwise the result is the serialized exception, so
	 * the caller can see why validation failed.
	 */
	public static String validate___void( long oid ) {
		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			_obj.validate();

			ret = "";
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
			ret = SerializationHelper.serializeThrownException( e );
		}

		return ret;
	}

	/**
	 * The CouponMessage from execute is serialized. If execute throws, the error is only logged
	 * and null is returned, so the exception detail that validate passes back is not available
	 * here.
	 */
	public static String execute___CouponMessage( long oid ) {
		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			final CouponMessage _ret = _obj.execute();

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String setCallbackContext___SendCouponMessageCommand_CallbackContext( long oid,
			String callbackContext ) {

		String ret = null;

		try {

			// The callback context arrives serialized and is rebuilt with a TypeToken before the
			// command is looked up.
			final CallbackContext _callbackContext = SerializationHelper.deserialize(callbackContext, 
					new TypeToken<CallbackContext>(){} );

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			final SendCouponMessageCommand _ret = _obj.setCallbackContext( _callbackContext );

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

	public static String getCallbackContext___CallbackContext( long oid ) {
		String ret = null;

		try {

			SendCouponMessageCommand _obj = (SendCouponMessageCommand) ObjectManager.getObject( oid );
			assert( null != _obj );

			// The stored CallbackContext is serialized, so callers receive the same String form
			// that the setter accepts.
			final CallbackContext _ret = _obj.getCallbackContext();

			ret = SerializationHelper.serialize( _ret, String.class );
		} catch ( final Exception e ) {
			LogUtil.e( "Exception:", e );
		}

		return ret;
	}

}
