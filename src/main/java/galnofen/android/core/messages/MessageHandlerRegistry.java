/*
 * Keeps one handler per message type in a concurrent map, which MessageRouter reads.
 */
package galnofen.android.core.messages;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a message's "type" to its handler.
 */
public class MessageHandlerRegistry {
	private final ConcurrentHashMap<String, MessageHandler> handlers = new ConcurrentHashMap<String, MessageHandler>();

	public void register(String type, MessageHandler handler) {
		// A second register for the same type replaces the earlier handler.
		handlers.put(type, handler);
	}

	public MessageHandler getMessageHandler(String type) {
		return handlers.get(type);
	}
}
