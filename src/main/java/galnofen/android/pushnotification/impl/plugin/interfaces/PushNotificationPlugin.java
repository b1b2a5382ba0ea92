package galnofen.android.pushnotification.impl.plugin.interfaces;

/**
 * A plugin that registers with a push service. It reports the results to the
 * RegisterPushNotificationCallback and UnregisterPushNotificationCallback of the SDK's system
 * channel.
 */
public interface PushNotificationPlugin {
	void register();

	void unregister();

	/**
	 * The current registration id, null while not registered.
	 */
	String getRegistrationId();
}
