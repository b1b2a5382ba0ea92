/*
 * Keeps the Context it is given; VelteViaImpl.onCreate builds it with the application context and
 * asks it about the network and Wi-Fi.
 */
package com.veltevia.ads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Storage and network state, read on each call.
 */
public class DeviceStatus
{
	private Context _context;

	public DeviceStatus(Context context)
	{
		_context = context;
	}

	public boolean isSDCardAvaliable()
	{
		// Only the fully mounted state counts, so read-only or removed storage gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public boolean isNetworkAvaliable()
	{
		// With no active network the info is null, which gives false.
		NetworkInfo info = ((ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected()
	{
		NetworkInfo info = ((ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only a connected active network of the Wi-Fi type gives true, so connected mobile data
		// gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
