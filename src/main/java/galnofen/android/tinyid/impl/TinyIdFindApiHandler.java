package galnofen.android.tinyid.impl;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.modules.TinyIdModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.tinyid.FindTinyIdCallback;
import galnofen.android.tinyid.TinyIdException;

import org.json.JSONObject;

/**
 * API handler for Find TinyId API.
 */
public class TinyIdFindApiHandler extends BaseApiHandler {

    private static Logger LOGGER = new Logger(TinyIdFindApiHandler.class);

    private final TinyIdModule module;

    /**
     * Constructor
     * 
     * @param module
     */
    public TinyIdFindApiHandler(TinyIdModule module) {
        this.module = module;
    }

    @Override
    public String getApiMethod() {
        // This name must match the API method this handler answers for.
        return "tinyIdFind";
    }

    @Override
    public void handleResponse(Api api, ApiPayload apiPayload) {
        CallbackContext callbackContext = apiPayload.getApiParams().getCallbackContext();
        // Tries the cargo-bound callback first, then falls back to the module-level callback
        // below.
        FindTinyIdCallback tinyIdFindCallback = module.getCallbackByCargo(FindTinyIdCallback.class,
                apiPayload.getApiParams().getCargo());
        // Make sure callback is found
        if (tinyIdFindCallback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            try {
                // A failed fallback lookup is only logged. A null callback means the result is
                // silently dropped.
                tinyIdFindCallback = module.getCallback(FindTinyIdCallback.class, null, false);
            } catch (Exception e) {
                LOGGER.e("cannot retrieve callback");
            }
        }
        if (tinyIdFindCallback != null) {
            try {
                // Params are read inside the try, so any failure while reading params or "tinyId"
                // reaches the callback as a null id plus a wrapped GalnofenException.
                JSONObject params = apiPayload.getApiParams().getParams();
                tinyIdFindCallback.onFindTinyId(params.getString("tinyId"), callbackContext, null);
            } catch (Exception e) {
                tinyIdFindCallback.onFindTinyId(null, callbackContext, ExceptionManager.newException(
                        GalnofenException.class, e));
            }
        }
    }

    @Override
    public void handleFailure(Api api, ApiPayload apiPayload) {
        CallbackContext callbackContext = apiPayload.getApiParams().getCallbackContext();
        FindTinyIdCallback tinyIdCallback = module.getCallbackByCargo(FindTinyIdCallback.class,
                apiPayload.getApiParams().getCargo());
        // Make sure callback is found
        if (tinyIdCallback == null) {
            LOGGER.e("cannot retrieve callback from cargo key");
            try {
                tinyIdCallback = module.getCallback(FindTinyIdCallback.class, null, false);
            } catch (Exception e) {
                LOGGER.e("cannot retrieve callback");
            }
        }
        // Make sure callback is properly created
        if (tinyIdCallback != null) {
            try {
                // If the error cannot be turned into a TinyIdException, the callback still fires
                // once, with a wrapped GalnofenException instead.
                TinyIdException exception = apiPayload.getApiError().getException(TinyIdException.class);
                tinyIdCallback.onFindTinyId(null, callbackContext, exception);
            } catch (Exception e) {
                tinyIdCallback.onFindTinyId(null, callbackContext, ExceptionManager.newException(GalnofenException.class, e));
            }
        }
    }
}
