/*
 * Test plugin whose every hook appends a fixed word to the static EVENTS list, with the current
 * envars added for load and update, so a test can read which hooks the plugin manager called and
 * in what order.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.annotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;

/** Test plugin (envars key "probe", not preloaded) that records the calls it gets. */
@Plugin(version = "1.0")
public class ProbePlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin,
		ActivityLifecycleCallback, EnvarsLifecycleCallback {
	/**
	 * Static and copy-on-write: shared by every instance and readable while hooks add; tests clear
	 * it before use.
	 */
	public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	@Override
	public void init() {
		EVENTS.add("init");
	}

	@Override
	public void onEnvarsLoad() {
		EVENTS.add("load " + getEnvars());
	}

	@Override
	public void onEnvarsUpdate() {
		EVENTS.add("update " + getEnvars());
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		EVENTS.add("create");
	}

	@Override
	public void onResume(Activity activity) {
		EVENTS.add("resume");
	}

	@Override
	public void onDestroy(Activity activity) {
		EVENTS.add("destroy");
	}
}
