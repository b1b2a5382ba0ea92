package galnofen.android.network;

/**
 * The device's network state as the SDK sees it.
 */
public class NetworkStatus {
	private final boolean online;

	public NetworkStatus(boolean online) {
		this.online = online;
	}

	public boolean isOnline() {
		return online;
	}
}
