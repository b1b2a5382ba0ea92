/*
 * Factory entry points that ask TinyIds for a new CreateTinyIdCommand, or a FindTinyIdCommand for
 * a given id, and return it serialized as a string; null means the call failed and the error was
 * logged.
 */
package galnofen.bridge.tinyid;

import galnofen.android.tinyid.CreateTinyIdCommand;
import galnofen.android.tinyid.FindTinyIdCommand;
import galnofen.android.tinyid.TinyIds;
import galnofen.bridgehelper.LogUtil;
import galnofen.bridgehelper.SerializationHelper;

public class TinyIdsBridge {

	public static String create___CreateTinyIdCommand() {
		String returnValue = null;
		try {
			CreateTinyIdCommand result = TinyIds.create();
			returnValue = SerializationHelper.serialize(result, String.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}

		return returnValue;
	}

	public static String find___FindTinyIdCommand_String(String tinyId) {
		String returnValue = null;
		try {
			// The tinyId is passed to TinyIds.find without checks; any exception it throws yields
			// null.
			FindTinyIdCommand result = TinyIds.find(tinyId);
			returnValue = SerializationHelper.serialize(result, String.class);
		} catch (Exception e) {
			LogUtil.e("Exception:", e);
		}

		return returnValue;
	}
}
