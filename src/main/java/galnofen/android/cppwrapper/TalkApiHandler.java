package galnofen.android.cppwrapper;

import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;

/**
 * Routes results of the "talk" API to native code through GalnofenWrapper. It is registered once,
 * on the first executeGalnofenApi call.
 */
public class TalkApiHandler extends BaseApiHandler implements ApiHandler {

    @Override
    public String getApiMethod() {
        return "talk";
    }

    @Override
    public void handleFailure(Api api, ApiPayload apiPayload) {
        GalnofenWrapper.onGalnofenApiFailed(api, apiPayload);
    }

    @Override
    public void handleResponse(Api api, ApiPayload apiPayload) {
        GalnofenWrapper.onGalnofenApiSuccess(api, apiPayload);
    }

}
