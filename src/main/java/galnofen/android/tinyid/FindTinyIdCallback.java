package galnofen.android.tinyid;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Gets the tiny id that the server found, or the error.
 */
public interface FindTinyIdCallback extends Callback {
	void onFindTinyId(String tinyId, CallbackContext callbackContext, GalnofenException exceptionOrNull);
}
