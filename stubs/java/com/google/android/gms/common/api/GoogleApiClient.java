package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient (sign-in needs the Play services app, which
 * is not here). connect() answers on the main looper: onConnected, signed in as {@link #account},
 * or onConnectionFailed with {@link #failNextConnect} when a test has set it (used once).
 * Every call is logged under the tag "GMS".
 */
public class GoogleApiClient {

	static final String TAG = "GMS";

	/** Test-only: the next connect() fails with this result (with or without a resolution). */
	public static ConnectionResult failNextConnect;
	/** Test-only: the signed-in account name and Google+ person id. */
	public static String account;
	public static String personId;

	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private final String mDescription;
	private boolean mConnected;
	private boolean mConnecting;

	GoogleApiClient(Builder b) {
		mCallbacks = b.mCallbacks;
		mFailedListener = b.mFailedListener;
		mDescription = b.mWhat.toString();
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void connect() {
		Log.i(TAG, "connect " + mDescription);
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		final ConnectionResult failure = failNextConnect;
		failNextConnect = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return; // disconnected meanwhile
				}
				mConnecting = false;
				if (failure != null) {
					mFailedListener.onConnectionFailed(failure);
				} else {
					mConnected = true;
					mCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		Log.i(TAG, "disconnect");
		mConnected = false;
		mConnecting = false;
	}

	public static final class Builder {

		final ConnectionCallbacks mCallbacks;
		final OnConnectionFailedListener mFailedListener;
		final List<String> mWhat = new ArrayList<String>();

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
			mCallbacks = callbacks;
			mFailedListener = listener;
		}

		public Builder addApi(Api api) {
			mWhat.add(api.mName);
			return this;
		}

		public Builder addScope(Scope scope) {
			mWhat.add(scope.mUri);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
