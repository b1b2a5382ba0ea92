package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * The camera view shown over the game. It follows the activity's pause and resume.
 */
public class CameraBaseView {

	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);

	public static void setActivityRef(Activity activity) {
		s_ActivityRef = new WeakReference<Activity>(activity);
	}

	public static void onPause() {
		Log.d("CameraBaseView", "onPause, activity " + s_ActivityRef.get());
	}

	public static void onResume() {
		Log.d("CameraBaseView", "onResume, activity " + s_ActivityRef.get());
	}
}
