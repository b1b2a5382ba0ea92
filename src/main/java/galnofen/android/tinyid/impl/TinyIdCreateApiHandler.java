/*
 * Routes replies of the "tinyIdCreate" API call to a CreateTinyIdCallback held by the
 * TinyIdModule. Both handleResponse and handleFailure first look up the callback stored under the
 * request's cargo, then fall back to a lookup by callback type alone. If neither lookup finds one,
 * the reply is dropped after logging. On success the "tinyId" string from the reply params goes to
 * the callback with a null exception. On failure the id is always null and an exception is passed.
 */
package galnofen.android.tinyid.impl;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiHandler;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.modules.TinyIdModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.tinyid.CreateTinyIdCallback;
import galnofen.android.tinyid.TinyIdException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API handler for Create TinyId API.
 */
public class TinyIdCreateApiHandler extends BaseApiHandler implements ApiHandler {

    private static Logger LOGGER = new Logger(TinyIdCreateApiHandler.class);

    /**
     * Source of both callback lookups, fixed at construction.
     */
    private final TinyIdModule module;

    /**
     * Constructor
     * 
     * @param module
     */
    public TinyIdCreateApiHandler(TinyIdModule module) {
        this.module = module;
    }

    @Override
    public String getApiMethod() {
        return "tinyIdCreate";
    }

    @Override
    public void handleResponse(Api api, ApiPayload apiPayload) {
        CallbackContext callbackContext = apiPayload.getApiParams().getCallbackContext();
        // The cargo from the request params is the key that links this reply to the callback given
        // when the call was made.
        CreateTinyIdCallback tinyIdCreateCallback = module.getCallbackByCargo(CreateTinyIdCallback.class,
                apiPayload.getApiParams().getCargo());
        // Make sure callback is found
        if (tinyIdCreateCallback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            try {
                // Fallback lookup by type only; if it throws, the error is logged and the callback
                // stays null.
                tinyIdCreateCallback = module.getCallback(CreateTinyIdCallback.class, null, false);
            } catch (Exception e) {
                LOGGER.e("cannot retrieve callback");
            }
        }
        // Without a callback nothing is delivered, so the result is lost apart from the log lines
        // above.
        if (tinyIdCreateCallback != null) {
            JSONObject params = apiPayload.getApiParams().getParams();
            try {
                // org.json getString throws JSONException when "tinyId" is absent. For example,
                // params {"x":1} lead to a call with a null id and a wrapped GalnofenException.
                tinyIdCreateCallback.onCreateTinyId(params.getString("tinyId"), callbackContext, null);
            } catch (JSONException e) {
                tinyIdCreateCallback.onCreateTinyId(null, callbackContext, ExceptionManager.newException(
                        GalnofenException.class, e));
            }
        }
    }

    @Override
    public void handleFailure(Api api, ApiPayload apiPayload) {
        CallbackContext callbackContext = apiPayload.getApiParams().getCallbackContext();
        // Same two-step lookup as in handleResponse.
        CreateTinyIdCallback tinyIdCreateCallback = module.getCallbackByCargo(CreateTinyIdCallback.class,
                apiPayload.getApiParams().getCargo());
        // Make sure callback is found
        if (tinyIdCreateCallback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            try {
                tinyIdCreateCallback = module.getCallback(CreateTinyIdCallback.class, null, false);
            } catch (Exception e) {
                LOGGER.e("cannot retrieve callback");
            }
        }
        if (tinyIdCreateCallback != null) {
            try {
                // Converts the API error into a TinyIdException. If that conversion throws, for
                // example when there is no error object, the callback still gets a null id and a
                // wrapped GalnofenException.
                TinyIdException exception = apiPayload.getApiError().getException(TinyIdException.class);
                tinyIdCreateCallback.onCreateTinyId(null, callbackContext, exception);
            } catch (Exception e) {
                // This catch is also reached if onCreateTinyId above throws, in which case the
                // callback runs a second time with the wrapped exception.
                tinyIdCreateCallback.onCreateTinyId(null, callbackContext, ExceptionManager.newException(
                        GalnofenException.class, e));
            }
        }
    }
}
