package galnofen.android.pushnotification;

/**
 * The push services a registration id can come from; the id names it to the game server.
 */
public enum PushNotificationServiceProvider {
	GCM("gcm");

	private final String id;

	PushNotificationServiceProvider(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
