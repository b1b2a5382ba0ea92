package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

/**
 * Gets the game's named events with their arguments.
 */
public interface AppEventCallback {
	void onEvent(String eventName, Map<String, String> args, Activity activity);
}
