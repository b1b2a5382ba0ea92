package galnofen.android.core.plugin.callbacks;

/**
 * Taken by plugins that read their envars: onEnvarsLoad when the plugin gets them first,
 * onEnvarsUpdate when they change later.
 */
public interface EnvarsLifecycleCallback {
	void onEnvarsLoad();

	void onEnvarsUpdate();
}
