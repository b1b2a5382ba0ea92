/*
 * Holds the application context, the manifest settings and the install id, all filled in by boot,
 * which GalnofenInternal calls. Until boot runs, the getters return null and isOnline fails on the
 * null context.
 */
package galnofen.android.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.UUID;

import galnofen.android.impl.services.Store;

/**
 * The application context, the settings from the manifest meta-data (galnofen.server_url,
 * galnofen.app_id) and the installation's id.
 */
public class GalnofenContext {
	private Context context;
	private String serverUrl;
	private String appId;
	private DeviceId deviceId;

	void boot(Context context, Store store) throws PackageManager.NameNotFoundException {
		// Only the application context is kept, so no activity passed in is held.
		this.context = context.getApplicationContext();
		Bundle metaData = this.context.getPackageManager()
				.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		// A manifest without meta-data leaves metaData null, and these reads then throw out of
		// boot.
		serverUrl = metaData.getString("galnofen.server_url");
		appId = metaData.getString("galnofen.app_id");
		String installId = store.get("installId", this);
		// The id is made only when the Store has none, so later launches read back the saved
		// value.
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			store.save("installId", installId, this);
		}
		deviceId = new DeviceId(installId);
	}

	public Context getContext() {
		return context;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public String getAppId() {
		return appId;
	}

	public DeviceId getDeviceId() {
		return deviceId;
	}

	public boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		// No active network counts as offline.
		return network != null && network.isConnected();
	}
}
