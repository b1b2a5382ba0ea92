package galnofen.android.impl.api;

/**
 * Gets the replies of one API method, on the main thread.
 */
public interface ApiHandler {
	String getApiMethod();

	void handleResponse(Api api, ApiPayload apiPayload);

	void handleFailure(Api api, ApiPayload apiPayload);
}
