package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * The video player shown over the game. It follows the activity's pause and resume.
 */
public class VideoPlayerView {

	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);

	public static void setActivityRef(Activity activity) {
		s_ActivityRef = new WeakReference<Activity>(activity);
	}

	public static void onPause() {
		Log.d("VideoPlayerView", "onPause, activity " + s_ActivityRef.get());
	}

	public static void onResume() {
		Log.d("VideoPlayerView", "onResume, activity " + s_ActivityRef.get());
	}
}
