package galnofen.android;

import java.util.HashMap;

/**
 * The caller's own values, kept on the client and handed back with the result of a call. It
 * crosses the bridge as a JSON object.
 */
public class CallbackContext extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
