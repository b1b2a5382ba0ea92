package com.velvovan.DCPortableGameClient.utility;

/**
 * Shows the loading dialog, replacing any loading dialog already shown, and dismisses it.
 */
public interface LoadingDialogFragmentHost {
	void showLoadingDialog(LoadingDialogFragment dialog);

	void dismissLoadingDialog();
}
