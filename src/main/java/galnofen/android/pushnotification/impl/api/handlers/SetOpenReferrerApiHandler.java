/*
 * Handles the server's reply to setOpenReferrer only by logging it: a debug line on success and a
 * warning with the payload on failure, with no state changed.
 */
package galnofen.android.pushnotification.impl.api.handlers;

import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.util.Logger;

/**
 * Logs the reply to setOpenReferrer.
 */
public class SetOpenReferrerApiHandler extends BaseApiHandler {
	private static final Logger LOGGER = new Logger(SetOpenReferrerApiHandler.class);

	@Override
	public String getApiMethod() {
		// The API method name whose replies are routed to this handler.
		return "setOpenReferrer";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		LOGGER.d("Open referrer set");
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		LOGGER.w("setOpenReferrer failed: " + apiPayload.getPayload());
	}
}
