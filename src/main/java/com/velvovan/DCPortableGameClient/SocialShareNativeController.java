/*
 * Keeps a weak hold on the activity handed over and only logs each forwarded activity result along
 * with that activity.
 */
package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * The system share sheet. The activity forwards its activity results here.
 */
public class SocialShareNativeController {

	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);

	public static void setActivityRef(Activity activity) {
		// Each call replaces the reference, so only the latest activity is held, and it is held
		// weakly.
		s_ActivityRef = new WeakReference<Activity>(activity);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SocialShareNativeController", "onActivityResult " + requestCode + " " + resultCode + " " + data + ", activity " + s_ActivityRef.get());
	}
}
