package galnofen.android;

import galnofen.android.impl.GalnofenInternal;

import org.json.JSONObject;

/**
 * Adds the game's callbacks to the SDK.
 */
public class Callbacks {

	/**
	 * A cargo change callback added after the envars are known gets the current cargo at once.
	 */
	public static void add(Callback callback) {
		GalnofenInternal internal = GalnofenInternal.getInstance();
		internal.getGalnofenServices().getCallbackCenter().add(callback);
		JSONObject cargo = internal.getCargo();
		if (cargo != null && callback instanceof DetectEnvarsCargoChangeCallback) {
			((DetectEnvarsCargoChangeCallback) callback).onDetectEnvarsCargoChange(cargo);
		}
	}
}
