package galnofen.android.core.plugin.interfaces;

/**
 * A plugin that fetches messages (such as rewards) from its own service and routes them.
 */
public interface MessagesPlugin {
	void checkMessages();
}
