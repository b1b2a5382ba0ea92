package galnofen.android.core.plugin;

import android.app.Activity;
import android.os.Bundle;

import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.GalnofenServices;

import org.json.JSONObject;

/**
 * Base of every plugin: gives it its envars and the SDK's services, and empty activity lifecycle
 * calls for plugins that take only some of them.
 */
public abstract class BasePlugin {
	private JSONObject envars = new JSONObject();

	public JSONObject getEnvars() {
		return envars;
	}

	void setEnvars(JSONObject envars) {
		this.envars = envars;
	}

	public GalnofenServices getGalnofenServices() {
		return GalnofenInternal.getInstance().getGalnofenServices();
	}

	public GalnofenContext getGalnofenContext() {
		return getGalnofenServices().getGalnofenContext();
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
