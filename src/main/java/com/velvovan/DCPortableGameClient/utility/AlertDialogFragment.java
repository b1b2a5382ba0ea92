package com.velvovan.DCPortableGameClient.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * An alert the game shows through its host, which keeps at most one at a time.
 */
public class AlertDialogFragment extends DialogFragment {

	private static WeakReference<AlertDialogFragmentHost> s_HostRef = new WeakReference<>(null);

	public static void setHost(AlertDialogFragmentHost host) {
		s_HostRef = new WeakReference<AlertDialogFragmentHost>(host);
	}

	/**
	 * Called by the game, from any thread: an alert with this title and message and an OK button.
	 */
	public static void showAlert(final String title, final String message) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		final AlertDialogFragment alert = new AlertDialogFragment();
		alert.setArguments(args);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertDialogFragmentHost host = s_HostRef.get();
				if (host == null) {
					Log.w("AlertDialogFragment", "No host to show the alert " + title + ": " + message);
				} else {
					host.showAlertDialog(alert);
				}
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
