package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.veltevia.ads.managers.VelteViaImpl;

import java.lang.ref.WeakReference;

/**
 * The game activity's door to the VelteVia SDK: loaded by name and called through static methods,
 * so a build without VelteVia just leaves it out.
 */
public class VelteViaWrapper {

	private static String s_appId;
	private static WeakReference<Activity> s_activity = new WeakReference<Activity>(null);

	public static void setVelteViaAppId(String appId) {
		s_appId = appId;
	}

	public static void setActivityRef(Activity activity) {
		s_activity = new WeakReference<Activity>(activity);
	}

	/**
	 * Needs setActivityRef first. The install ID is not sent: the ad server knows the device by its
	 * advertising ID.
	 */
	public static void onCreate(String appId, String installId, String options) {
		VelteViaImpl.getInstance().onCreate(s_activity.get(), appId != null ? appId : s_appId, options);
	}

	public static void onStart() {
		// nothing to do: the ad server requests start in onCreate
	}

	public static void onStop() {
		VelteViaImpl.getInstance().onStop();
	}

	public static void onPause() {
		VelteViaImpl.getInstance().onPause(s_activity.get());
	}

	public static void onResume() {
		VelteViaImpl.getInstance().onResume();
	}

	public static void onDestroy() {
		VelteViaImpl.getInstance().onDestroy();
	}

	public static void onSaveInstanceState(Bundle outState) {
		VelteViaImpl.getInstance().onSaveInstanceState(outState);
	}

	public static void onRestoreInstanceState(Bundle savedState, ViewGroup superView) {
		VelteViaImpl.getInstance().onRestoreInstanceState(savedState, superView);
	}
}
