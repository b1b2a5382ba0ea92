package galnofen.android.core.plugin.callbacks;

import android.app.Activity;
import android.os.Bundle;

/**
 * Taken by plugins that follow the game activity's lifecycle (see LifecycleHooks).
 */
public interface ActivityLifecycleCallback {
	void onCreate(Activity activity, Bundle savedInstanceState);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onDestroy(Activity activity);
}
