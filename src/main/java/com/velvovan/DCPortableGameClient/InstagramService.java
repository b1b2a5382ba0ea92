package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Instagram sharing. The activity hands itself over and forwards its activity results; the share
 * itself is started from the game side.
 */
public class InstagramService {

	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);

	public static void setActivity(Activity activity) {
		s_ActivityRef = new WeakReference<Activity>(activity);
	}

	public static void onActivityResult() {
		Log.d("InstagramService", "onActivityResult, activity " + s_ActivityRef.get());
	}
}
