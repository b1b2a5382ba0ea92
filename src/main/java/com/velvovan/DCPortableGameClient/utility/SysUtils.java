package com.velvovan.DCPortableGameClient.utility;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import java.lang.ref.WeakReference;

/**
 * System helpers for the game, on the activity that hosts it.
 */
public class SysUtils {

	private static WeakReference<Activity> s_HostActivityRef = new WeakReference<>(null);

	public static void setHostActivity(Activity activity) {
		s_HostActivityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * True when the app is built debuggable. Without a host activity it is false.
	 */
	public static boolean getDebuggableFlag() {
		Activity activity = s_HostActivityRef.get();
		return activity != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
