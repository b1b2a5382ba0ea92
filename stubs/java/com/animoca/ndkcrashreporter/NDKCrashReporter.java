package com.animoca.ndkcrashreporter;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the NDK crash reporter (native crash reports): reports what it is asked through
 * System.out.
 */
public class NDKCrashReporter {

	public static void init(Context context, JSONObject envars) {
		System.out.println("[ndkcrashreporter] init " + envars);
	}

	public static void setMetadata(String userId, String customDeviceId) {
		System.out.println("[ndkcrashreporter] setMetadata " + userId + " " + customDeviceId);
	}

	public static void setOnlineStatus(boolean online) {
		System.out.println("[ndkcrashreporter] setOnlineStatus " + online);
	}
}
