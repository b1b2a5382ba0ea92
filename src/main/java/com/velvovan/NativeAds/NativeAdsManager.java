package com.velvovan.NativeAds;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Native ads drawn by the game. It keeps the activity they show on and follows its resume.
 */
public class NativeAdsManager {

	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);

	public static void setActivityRef(Activity activity) {
		s_ActivityRef = new WeakReference<Activity>(activity);
	}

	public static void onResume() {
		Log.d("NativeAdsManager", "onResume, activity " + s_ActivityRef.get());
	}
}
