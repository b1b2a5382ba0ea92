/*
 * Dispatches a server message to the handler registered for its "type" field, and logs and drops
 * any message that has no handler.
 */
package galnofen.android.core.messages;

import galnofen.android.impl.util.Logger;

import org.json.JSONObject;

/**
 * Hands a message to the handler registered for its "type".
 */
public class MessageRouter {
	private static final Logger LOGGER = new Logger(MessageRouter.class);

	public static void routeMessage(JSONObject message, MessageHandlerRegistry registry) {
		// optString gives a default instead of throwing when "type" is missing, so such a message
		// is still looked up.
		String type = message.optString("type");
		MessageHandler handler = registry.getMessageHandler(type);
		if (handler == null) {
			LOGGER.w("No handler for message type " + type);
			return;
		}
		handler.handleMessage(message);
	}
}
