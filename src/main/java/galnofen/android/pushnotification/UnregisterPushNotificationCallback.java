package galnofen.android.pushnotification;

import galnofen.android.Callback;
import galnofen.android.GalnofenException;

/**
 * Gets the result of a push unregistration, with the registration id that was dropped.
 */
public interface UnregisterPushNotificationCallback extends Callback {
	void onUnregisterPushNotification(String registrationId, PushNotificationServiceProvider provider,
			GalnofenException error);
}
