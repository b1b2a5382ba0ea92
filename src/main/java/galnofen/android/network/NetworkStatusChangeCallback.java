package galnofen.android.network;

/**
 * Taken by plugins that want to know when the device goes online or offline.
 */
public interface NetworkStatusChangeCallback {
	void onNetworkStatusChange(NetworkStatus status);
}
