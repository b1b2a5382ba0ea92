package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Facebook sign-in and sharing. The activity forwards its activity results and its end here.
 */
public class FacebookManager {

	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);

	public static void setActivityRef(Activity activity) {
		s_ActivityRef = new WeakReference<Activity>(activity);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("FacebookManager", "onActivityResult " + requestCode + " " + resultCode + " " + data + ", activity " + s_ActivityRef.get());
	}

	// The activity is going away: let it go.
	public static void onDestroy() {
		Log.d("FacebookManager", "onDestroy, activity " + s_ActivityRef.get());
		s_ActivityRef = new WeakReference<>(null);
	}
}
