package galnofen.android.pushnotification.impl.api.handlers;

import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.util.Logger;

/**
 * Marks the setPushToken task finished once the server has the token; after a failure it stays
 * unfinished, and PushNotificationModule sends the token again at the next boot.
 */
public class SetPushTokenApiHandler extends BaseApiHandler {
	private static final Logger LOGGER = new Logger(SetPushTokenApiHandler.class);

	@Override
	public String getApiMethod() {
		return "setPushToken";
	}

	@Override
	public void handleResponse(Api api, ApiPayload apiPayload) {
		GalnofenInternal.getInstance().getGalnofenServices().getCheckList().finishTask(getApiMethod());
	}

	@Override
	public void handleFailure(Api api, ApiPayload apiPayload) {
		LOGGER.w("setPushToken failed: " + apiPayload.getPayload());
	}
}
