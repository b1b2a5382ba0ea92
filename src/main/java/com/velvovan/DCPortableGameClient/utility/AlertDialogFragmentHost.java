package com.velvovan.DCPortableGameClient.utility;

/**
 * Shows an alert, replacing any alert already shown.
 */
public interface AlertDialogFragmentHost {
	void showAlertDialog(AlertDialogFragment alert);
}
