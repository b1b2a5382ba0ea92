package galnofen.android.core.messages;

import org.json.JSONObject;

/**
 * Handles the server's messages of one type.
 */
public interface MessageHandler {
	void handleMessage(JSONObject message);
}
