package com.amazon.device.ads;

import android.util.Log;

/**
 * Stand-in for the Amazon Mobile Ads SDK's registration: keeps and reports the app key and the
 * testing and logging flags it is given.
 */
public class AdRegistration {
	public static String appKey;
	public static boolean testing;
	public static boolean logging;

	public static void setAppKey(String key) {
		Log.d("AmazonAds", "setAppKey " + key);
		appKey = key;
	}

	public static void enableTesting(boolean enable) {
		Log.d("AmazonAds", "enableTesting " + enable);
		testing = enable;
	}

	public static void enableLogging(boolean enable) {
		Log.d("AmazonAds", "enableLogging " + enable);
		logging = enable;
	}
}
