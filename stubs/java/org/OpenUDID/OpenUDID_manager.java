package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Small working replacement for OpenUDID: sync makes a random id the first time and keeps it in
 * SharedPreferences, so getOpenUDID returns the same id on every launch (null before sync).
 */
public class OpenUDID_manager {
	private static final String PREFERENCES = "openudid_prefs";
	private static final String KEY = "openudid";
	private static String openUDID;

	public static synchronized void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = preferences.getString(KEY, null);
		if (id == null) {
			byte[] bytes = new byte[8];
			new SecureRandom().nextBytes(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02x", b));
			}
			id = hex.toString();
			preferences.edit().putString(KEY, id).commit();
		}
		openUDID = id;
	}

	public static synchronized String getOpenUDID() {
		return openUDID;
	}
}
