package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging (the push service): register gives a new registration id
 * for the sender, or throws as the service does when it can't be reached while the test switch
 * {@link #failRegister} is on; unregister drops it. Both report what they were asked.
 */
public class GoogleCloudMessaging {
	public static boolean failRegister;
	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) instance = new GoogleCloudMessaging();
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		Log.d("GCM", "register " + String.join(",", senderIds));
		if (failRegister) throw new IOException("SERVICE_NOT_AVAILABLE");
		return UUID.randomUUID().toString();
	}

	public void unregister() throws IOException {
		Log.d("GCM", "unregister");
	}
}
