package com.velvovan.DCPortableGameClient.PushNotification;

import android.content.Context;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.modules.PushNotificationModule;

/**
 * The game's push notifications, loaded by name by the activity: init registers the device with
 * the push service through the SDK's PushNotificationModule, which sends the registration id to
 * the game server.
 */
public class PushNotificationManager {

	public static void init(Context context) {
		// The activity has booted the SDK already; boot does nothing then.
		GalnofenInternal.getInstance().boot(context);
		GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter()
				.getSystemCallbacks(PushNotificationModule.class).get(0).register();
	}
}
