/*
 * Static entry points that let native or Unity code drive a FindTinyIdCommand stored in
 * ObjectManager under a long id. Each method looks the command up, calls one command method and
 * returns the result, serialized where it is an object; setters return the serialized command for
 * chaining. Setting a callback wraps the caller's callback id in a FindTinyIdCallbackProxy,
 * through which onFindTinyId reaches the other side. Any exception is logged and replaced by a
 * default return value, except in validate, which returns it.
 */
package galnofen.bridge.tinyid;

import galnofen.android.CallbackContext;
import galnofen.android.tinyid.FindTinyIdCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.google.gson.reflect.TypeToken;

public class FindTinyIdCommandBridge {

	/**
	 * The id is already a String, so it is returned as is without SerializationHelper; null on
	 * failure.
	 */
	public static String getTinyId___String(long commandId) {
		String returnValue = null;
		try {

			FindTinyIdCommand command = (FindTinyIdCommand) ObjectManager.getObject(commandId);
			// With assertions disabled, an unknown id fails on the next call instead, and the
			// catch returns null.
			assert (command != null);

			returnValue = command.getTinyId();
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}

		return returnValue;
	}

	public static String setCallback___FindTinyIdCommand_FindTinyIdCallback(long commandId,
			int callbackId) {
		String returnValue = null;
		try {
			// The proxy keeps the caller's integer callback id and hands it back with every
			// onFindTinyId result.
			FindTinyIdCallbackProxy proxy = SerializationHelper.deserialize(callbackId, new TypeToken<FindTinyIdCallbackProxy>() {});

			FindTinyIdCommand command = (FindTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			galnofen.android.tinyid.FindTinyIdCommand result = command.setCallback(proxy);
			returnValue = SerializationHelper.serialize(result, String.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}

		return returnValue;
	}

	public static int getCallback___FindTinyIdCallback(long commandId) {
		int returnValue = 0;
		try {
			FindTinyIdCommand command = (FindTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			galnofen.android.tinyid.FindTinyIdCallback callback = command.getCallback();

			// Returned as an int id, matching what setCallback takes; 0 stands for any failure.
			returnValue = SerializationHelper.serialize(callback, int.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}

		return returnValue;
	}

	public static String setInvokeAllCallbacks___FindTinyIdCommand_boolean(final long commandId,  boolean invokeAllCallbacks) {
		String returnValue = null;
		try {
			FindTinyIdCommand command = (FindTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			galnofen.android.tinyid.FindTinyIdCommand result = command.setInvokeAllCallbacks(invokeAllCallbacks);
			returnValue = SerializationHelper.serialize(result, String.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}
		
		return returnValue;
	}

	public static boolean isInvokeAllCallbacks___boolean(final long objectId) {
		// False is both a real answer and the failure value.
		boolean returnValue = false;
		try {
			FindTinyIdCommand command = (FindTinyIdCommand) ObjectManager.getObject(objectId);
			assert (command != null);

			returnValue = command.isInvokeAllCallbacks();
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}
		
		return returnValue;
	}

	public static void execute___Void(long commandId) {
		try {
			FindTinyIdCommand command = (FindTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			// Exceptions from execute are logged only; the caller gets no signal.
			command.execute();
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}
	}

	public static String setCallbackContext___FindTinyIdCommand_CallbackContext(final long commandId, String callbackContext) {
		String returnValue = null;
		try {

			// Deserialized before the lookup, so a bad context string fails the call even for a
			// valid id.
			CallbackContext callbackContextObj = SerializationHelper.deserialize(callbackContext, new TypeToken<CallbackContext>() {});

			FindTinyIdCommand command = (FindTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			FindTinyIdCommand result = command.setCallbackContext(callbackContextObj);
			returnValue = SerializationHelper.serialize(result, String.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}
		return returnValue;
	}

	public static String getCallbackContext___CallbackContext(final long commandId) {
		String returnValue = null;
		try {
			FindTinyIdCommand command = (FindTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			CallbackContext callbackContext = command.getCallbackContext();
			returnValue = SerializationHelper.serialize(callbackContext, String.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}
		return returnValue;
	}

	/**
	 * An empty string signals success; on failure the serialized exception is returned instead of
	 * null, so the caller can report why validation failed.
	 */
	public static String validate___void(final long objectId) {
		String returnValue = null;
		try {
			FindTinyIdCommand command = (FindTinyIdCommand) ObjectManager.getObject(objectId);
			assert (command != null);
			command.validate();
			returnValue = "";  // return value for success
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
			returnValue = SerializationHelper.serializeThrownException(e);
		}
		return returnValue;
	}
}
