package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Runtime permissions. The activity hands over the results of its permission requests.
 */
public class PermissionManager {

	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);

	public static void setActivityRef(Activity activity) {
		s_ActivityRef = new WeakReference<Activity>(activity);
	}

	// Reports each permission the user granted or denied.
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			Log.d("PermissionManager", "request " + requestCode + ": " + permissions[i]
					+ (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied") + ", activity " + s_ActivityRef.get());
		}
	}
}
