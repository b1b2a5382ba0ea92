package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Social sharing. It keeps the activity that shares run on.
 */
public class SocialShareConnector {

	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);

	public static void setActivity(Activity activity) {
		s_ActivityRef = new WeakReference<Activity>(activity);
		Log.d("SocialShareConnector", "setActivity " + activity);
	}
}
