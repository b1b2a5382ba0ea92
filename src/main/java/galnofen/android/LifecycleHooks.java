/*
 * Every step except onDestroy marks the activity as current in the SDK's lifecycle handler. Only
 * onCreate, onResume, onPause and onDestroy reach the plugins; the other steps only mark the
 * activity.
 */
package galnofen.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.impl.GalnofenInternal;

/**
 * The game activity's lifecycle, forwarded to the SDK. onCreate boots the SDK once per process;
 * every call keeps the current activity, and the calls the plugins take reach them.
 */
public class LifecycleHooks {

	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		setCurrent(activity);
		GalnofenInternal.getInstance().boot(activity);
		// The plugins are looked up after boot, so the list comes from the booted SDK.
		for (ActivityLifecycleCallback plugin : plugins()) {
			plugin.onCreate(activity, savedInstanceState);
		}
	}

	public static void onRestart(Activity activity) {
		setCurrent(activity);
	}

	public static void onStart(Activity activity) {
		setCurrent(activity);
	}

	public static void onResume(Activity activity) {
		setCurrent(activity);
		for (ActivityLifecycleCallback plugin : plugins()) {
			plugin.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		setCurrent(activity);
		for (ActivityLifecycleCallback plugin : plugins()) {
			plugin.onPause(activity);
		}
	}

	public static void onStop(Activity activity) {
		setCurrent(activity);
	}

	public static void onDestroy(Activity activity) {
		// Plugins see onDestroy while the activity is still current; the handler is told to clear
		// it only afterwards.
		for (ActivityLifecycleCallback plugin : plugins()) {
			plugin.onDestroy(activity);
		}
		GalnofenInternal.getInstance().getGalnofenServices().getActivityLifecycleHandler().clearCurrentActivity(activity);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		setCurrent(activity);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The result itself goes no further than marking the activity current.
		setCurrent(activity);
	}

	private static void setCurrent(Activity activity) {
		GalnofenInternal.getInstance().getGalnofenServices().getActivityLifecycleHandler().setCurrentActivity(activity);
	}

	/**
	 * The list is fetched again on each call rather than kept here.
	 */
	private static List<ActivityLifecycleCallback> plugins() {
		return GalnofenInternal.getInstance().getGalnofenServices().getPluginManager()
				.getPlugins(ActivityLifecycleCallback.class);
	}
}
