package galnofen.android.tinyid;

import galnofen.android.Callback;
import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;

/**
 * Gets the tiny id that the server made, or the error.
 */
public interface CreateTinyIdCallback extends Callback {
	void onCreateTinyId(String tinyId, CallbackContext callbackContext, GalnofenException exceptionOrNull);
}
