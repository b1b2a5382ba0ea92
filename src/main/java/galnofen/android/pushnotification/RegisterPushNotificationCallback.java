package galnofen.android.pushnotification;

import galnofen.android.Callback;
import galnofen.android.GalnofenException;

/**
 * Gets the result of a push registration: the registration id, or the error (then no id).
 */
public interface RegisterPushNotificationCallback extends Callback {
	void onRegisterPushNotification(String registrationId, PushNotificationServiceProvider provider,
			GalnofenException error);
}
