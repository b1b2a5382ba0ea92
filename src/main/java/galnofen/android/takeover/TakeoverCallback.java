package galnofen.android.takeover;

import galnofen.android.takeover.exception.TakeoverException;

/**
 * Gets the result of a takeover request.
 */
public interface TakeoverCallback {
	void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response);

	void onTakeoverFail(TakeoverEvent event, TakeoverException exception);

	void onTakeoverDismiss(TakeoverEvent event);
}
