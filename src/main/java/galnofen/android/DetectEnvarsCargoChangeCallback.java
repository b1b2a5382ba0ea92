package galnofen.android;

import org.json.JSONObject;

/**
 * Gets the cargo of the envars when it changes.
 */
public interface DetectEnvarsCargoChangeCallback extends Callback {
	void onDetectEnvarsCargoChange(JSONObject cargo);
}
