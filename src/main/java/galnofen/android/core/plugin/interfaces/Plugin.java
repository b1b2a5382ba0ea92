package galnofen.android.core.plugin.interfaces;

/**
 * A plugin that the plugin manager initialises.
 */
public interface Plugin {
	void init();
}
