package galnofen.android.impl;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the game's current activity, weakly.
 */
public class ActivityLifecycleHandler {
	private WeakReference<Activity> current = new WeakReference<Activity>(null);

	public Activity getCurrentActivity() {
		return current.get();
	}

	public void setCurrentActivity(Activity activity) {
		current = new WeakReference<Activity>(activity);
	}

	/**
	 * Forgets the activity if it is the current one.
	 */
	public void clearCurrentActivity(Activity activity) {
		if (current.get() == activity) {
			current = new WeakReference<Activity>(null);
		}
	}
}
