package galnofen.android.impl.api;

import galnofen.android.CallbackContext;

import org.json.JSONObject;

/**
 * A reply of the server, with what the client kept of its request.
 */
public class ApiPayload {
	private final JSONObject payload;
	private final ApiParams apiParams;

	public ApiPayload(JSONObject payload, JSONObject cargo, CallbackContext callbackContext) {
		this.payload = payload;
		JSONObject params = payload.optJSONObject("params");
		apiParams = new ApiParams(params == null ? new JSONObject() : params, cargo, callbackContext);
	}

	/**
	 * The reply as the server sent it.
	 */
	public JSONObject getPayload() {
		return payload;
	}

	public ApiParams getApiParams() {
		return apiParams;
	}

	/**
	 * The reply's error, null on success.
	 */
	public ApiError getApiError() {
		JSONObject error = payload.optJSONObject("error");
		return error == null ? null : new ApiError(error.optString("code"), error.optString("message"));
	}

	public static class ApiParams {
		private final JSONObject params;
		private final JSONObject cargo;
		private final CallbackContext callbackContext;

		ApiParams(JSONObject params, JSONObject cargo, CallbackContext callbackContext) {
			this.params = params;
			this.cargo = cargo;
			this.callbackContext = callbackContext;
		}

		/**
		 * The reply's params (empty when it has none).
		 */
		public JSONObject getParams() {
			return params;
		}

		/**
		 * The request's cargo.
		 */
		public JSONObject getCargo() {
			return cargo;
		}

		public CallbackContext getCallbackContext() {
			return callbackContext;
		}
	}

	public static class ApiError {
		private final String code;
		private final String message;

		ApiError(String code, String message) {
			this.code = code;
			this.message = message;
		}

		public String getCode() {
			return code;
		}

		/**
		 * Builds the exception of that type through its (String) constructor, with the code and
		 * message of the error.
		 */
		public <T> T getException(Class<T> type) {
			try {
				return type.getConstructor(String.class).newInstance(code + ": " + message);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("Cannot build " + type.getName(), e);
			}
		}
	}
}
