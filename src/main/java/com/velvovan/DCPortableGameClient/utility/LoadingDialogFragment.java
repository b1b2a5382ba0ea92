package com.velvovan.DCPortableGameClient.utility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * The loading dialog the game shows through its host, which keeps at most one at a time.
 */
public class LoadingDialogFragment extends DialogFragment {

	private static WeakReference<LoadingDialogFragmentHost> s_HostRef = new WeakReference<>(null);

	public static void setHost(LoadingDialogFragmentHost host) {
		s_HostRef = new WeakReference<LoadingDialogFragmentHost>(host);
	}

	/**
	 * Called by the game, from any thread: a loading dialog with a spinner and this message.
	 */
	public static void showLoading(final String message) {
		Bundle args = new Bundle();
		args.putString("message", message);
		final LoadingDialogFragment dialog = new LoadingDialogFragment();
		dialog.setArguments(args);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LoadingDialogFragmentHost host = s_HostRef.get();
				if (host == null) {
					Log.w("LoadingDialogFragment", "No host to show the loading dialog " + message);
				} else {
					host.showLoadingDialog(dialog);
				}
			}
		});
	}

	/**
	 * Called by the game, from any thread.
	 */
	public static void dismissLoading() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LoadingDialogFragmentHost host = s_HostRef.get();
				if (host == null) {
					Log.w("LoadingDialogFragment", "No host to dismiss the loading dialog");
				} else {
					host.dismissLoadingDialog();
				}
			}
		});
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getArguments().getString("message"));
		return dialog;
	}
}
