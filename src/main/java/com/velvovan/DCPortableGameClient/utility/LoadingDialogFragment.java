package com.velvovan.DCPortableGameClient.utility;

import android.support.v4.app.DialogFragment;

import java.lang.ref.WeakReference;

/**
 * The loading dialog the game shows through its host, which keeps at most one at a time.
 */
public class LoadingDialogFragment extends DialogFragment {

	private static WeakReference<LoadingDialogFragmentHost> s_HostRef = new WeakReference<>(null);

	public static void setHost(LoadingDialogFragmentHost host) {
		s_HostRef = new WeakReference<LoadingDialogFragmentHost>(host);
	}
}
