package galnofen.android.impl.api;

/**
 * One call of a server API method.
 */
public class Api {
	private final String method;

	public Api(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}
}
