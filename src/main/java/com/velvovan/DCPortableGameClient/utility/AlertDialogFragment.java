package com.velvovan.DCPortableGameClient.utility;

import android.support.v4.app.DialogFragment;

import java.lang.ref.WeakReference;

/**
 * An alert the game shows through its host, which keeps at most one at a time.
 */
public class AlertDialogFragment extends DialogFragment {

	private static WeakReference<AlertDialogFragmentHost> s_HostRef = new WeakReference<>(null);

	public static void setHost(AlertDialogFragmentHost host) {
		s_HostRef = new WeakReference<AlertDialogFragmentHost>(host);
	}
}
