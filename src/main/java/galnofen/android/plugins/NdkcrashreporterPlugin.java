package galnofen.android.plugins;

import com.animoca.ndkcrashreporter.NDKCrashReporter;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.annotations.Plugin;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;

@Plugin(preload=true, version="1.0")
public class NdkcrashreporterPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin, NetworkStatusChangeCallback {
	/**
	 * @see galnofen.android.core.plugin.interfaces.Plugin#init()
	 */
	@Override
	public void init() {
		// Gives the native reporter the Android context and this plugin's envars.
		NDKCrashReporter.init(getGalnofenContext().getContext(), this.getEnvars());
	}

	/**
	 * Passes the current online status on to NDKCrashReporter.
	 * 
	 * @param status A Galnofen object of the network status.
	 */
	public void onNetworkStatusChange(NetworkStatus status) {
		// Only the online flag is forwarded. Other network status details are not passed on.
		NDKCrashReporter.setOnlineStatus(status.isOnline());
	}
}
