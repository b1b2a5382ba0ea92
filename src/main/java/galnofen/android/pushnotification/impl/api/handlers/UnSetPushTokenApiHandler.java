/*
 * Handles the reply to unsetPushToken by logging only: a debug line when the server accepts, a
 * warning with the reply payload when it fails, with no state changed in either case.
 */
package galnofen.android.pushnotification.impl.api.handlers;

import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.util.Logger;

/**
 * Logs the reply to unsetPushToken.
 */
public class UnSetPushTokenApiHandler extends BaseApiHandler {
	private static final Logger LOGGER = new Logger(UnSetPushTokenApiHandler.class);

	@Override
	public String getApiMethod() {
		// Names the API call whose replies come here.
		return "unsetPushToken";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		LOGGER.d("Push token unset");
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		LOGGER.w("unsetPushToken failed: " + apiPayload.getPayload());
	}
}
