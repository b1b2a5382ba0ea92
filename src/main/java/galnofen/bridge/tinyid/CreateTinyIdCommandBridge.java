/*
 * Static entry points that let native or Unity code drive a CreateTinyIdCommand stored in
 * ObjectManager under a long id. Each method looks the command up, calls one command method and
 * hands the result back, serialized where it is an object; setters return the serialized command
 * so the caller can chain. The callback set here is a CreateTinyIdCallbackProxy built from the
 * caller's callback id, which is how onCreateTinyId reaches the other side. Errors are logged and
 * become a default return value instead of being thrown across the bridge.
 */
package galnofen.bridge.tinyid;

import galnofen.android.CallbackContext;
import galnofen.android.tinyid.CreateTinyIdCommand;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.google.gson.reflect.TypeToken;

public class CreateTinyIdCommandBridge {

	public static String setCallback___CreateTinyIdCommand_CreateTinyIdCallback(long commandId,
			int callbackId) {
		String returnValue = null;
		try {
			// The proxy is rebuilt from the caller's integer callback id, and that id is what it
			// passes back when onCreateTinyId fires.
			CreateTinyIdCallbackProxy proxy = SerializationHelper.deserialize(callbackId, new TypeToken<CreateTinyIdCallbackProxy>() {});

			CreateTinyIdCommand command = (CreateTinyIdCommand) ObjectManager.getObject(commandId);
			// The assert only runs with assertions enabled; otherwise an unknown id gives a null
			// command, the next call throws NullPointerException, and the catch leaves null as the
			// result.
			assert (command != null);

			galnofen.android.tinyid.CreateTinyIdCommand result = command.setCallback(proxy);
			returnValue = SerializationHelper.serialize(result, String.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}

		// Null means either a failure or a null result from setCallback; the return value alone
		// cannot tell them apart.
		return returnValue;
	}

	public static int getCallback___CreateTinyIdCallback(long commandId) {
		int returnValue = 0;
		try {
			CreateTinyIdCommand command = (CreateTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			galnofen.android.tinyid.CreateTinyIdCallback callback = command.getCallback();

			// The callback is serialized to an int, the same kind of id that setCallback takes; 0
			// is returned on any failure.
			returnValue = SerializationHelper.serialize(callback, int.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}

		return returnValue;
	}

	public static String setInvokeAllCallbacks___CreateTinyIdCommand_boolean(final long commandId,  boolean invokeAllCallbacks) {
		String returnValue = null;
		try {
			CreateTinyIdCommand command = (CreateTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			galnofen.android.tinyid.CreateTinyIdCommand result = command.setInvokeAllCallbacks(invokeAllCallbacks);
			returnValue = SerializationHelper.serialize(result, String.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}
		
		return returnValue;
	}

	public static boolean isInvokeAllCallbacks___boolean(final long objectId) {
		// False doubles as the failure value, so a lookup error reads the same as a command that
		// does not invoke all callbacks.
		boolean returnValue = false;
		try {
			CreateTinyIdCommand command = (CreateTinyIdCommand) ObjectManager.getObject(objectId);
			assert (command != null);

			returnValue = command.isInvokeAllCallbacks();
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}
		
		return returnValue;
	}

	/**
	 * Nothing is returned, so an exception from execute reaches the caller only as a log entry.
	 */
	public static void execute___Void(long commandId) {
		try {
			CreateTinyIdCommand command = (CreateTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			command.execute();
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}
	}

	public static String setCallbackContext___CreateTinyIdCommand_CallbackContext(final long commandId, String callbackContext) {
		String returnValue = null;
		try {

			// The context is deserialized before the command lookup, so a malformed context string
			// fails the call even when the id is valid.
			CallbackContext callbackContextObj = SerializationHelper.deserialize(callbackContext, new TypeToken<CallbackContext>() {});

			CreateTinyIdCommand command = (CreateTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			CreateTinyIdCommand result = command.setCallbackContext(callbackContextObj);
			returnValue = SerializationHelper.serialize(result, String.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}
		return returnValue;
	}

	public static String getCallbackContext___CallbackContext(final long commandId) {
		String returnValue = null;
		try {
			CreateTinyIdCommand command = (CreateTinyIdCommand) ObjectManager.getObject(commandId);
			assert (command != null);

			CallbackContext callbackContext = command.getCallbackContext();
			returnValue = SerializationHelper.serialize(callbackContext, String.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}
		return returnValue;
	}

	/**
	 * Unlike the other methods, failure is reported in the return value: an empty string means the
	 * command validated, any other string is the serialized exception.
	 */
	public static String validate___void(final long objectId) {
		String returnValue = null;
		try {
			CreateTinyIdCommand command = (CreateTinyIdCommand) ObjectManager.getObject(objectId);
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
