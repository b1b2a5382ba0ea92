package galnofen.android.core.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.core.plugin.annotations.Plugin;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.util.Logger;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;

import org.json.JSONObject;

/**
 * Creates the plugins the envars name: key "foo" names class galnofen.android.plugins.FooPlugin.
 * A preload plugin is initialised when it is created, the others on the first getPlugins call
 * that returns them.
 */
public class PluginManager {
	private static final Logger LOGGER = new Logger(PluginManager.class);

	private final GalnofenContext galnofenContext;
	private final Map<String, BasePlugin> plugins = new LinkedHashMap<String, BasePlugin>();
	private final Map<BasePlugin, Boolean> started = new HashMap<BasePlugin, Boolean>();

	public PluginManager(GalnofenContext galnofenContext) {
		this.galnofenContext = galnofenContext;
	}

	/**
	 * Takes the "plugins" object of the envars: creates the plugins of new keys and gives changed
	 * envars to the plugins that have them.
	 */
	public synchronized void loadEnvars(JSONObject pluginEnvars) {
		if (pluginEnvars == null) {
			return;
		}
		for (Iterator<String> keys = pluginEnvars.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONObject envars = pluginEnvars.optJSONObject(key);
			if (envars == null) {
				envars = new JSONObject();
			}
			BasePlugin plugin = plugins.get(key);
			if (plugin == null) {
				createPlugin(key, envars);
			} else if (!plugin.getEnvars().toString().equals(envars.toString())) {
				plugin.setEnvars(envars);
				if (plugin instanceof EnvarsLifecycleCallback) {
					((EnvarsLifecycleCallback) plugin).onEnvarsUpdate();
				}
			}
		}
	}

	private void createPlugin(String key, JSONObject envars) {
		String className = "galnofen.android.plugins." + Character.toUpperCase(key.charAt(0)) + key.substring(1)
				+ "Plugin";
		BasePlugin plugin;
		try {
			plugin = (BasePlugin) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			LOGGER.w("No plugin " + className + " for envars key " + key, e);
			return;
		}
		plugin.setEnvars(envars);
		plugins.put(key, plugin);
		if (plugin instanceof EnvarsLifecycleCallback) {
			((EnvarsLifecycleCallback) plugin).onEnvarsLoad();
		}
		Plugin annotation = plugin.getClass().getAnnotation(Plugin.class);
		if (annotation != null && annotation.preload()) {
			init(plugin);
		}
		if (plugin instanceof NetworkStatusChangeCallback) {
			((NetworkStatusChangeCallback) plugin).onNetworkStatusChange(new NetworkStatus(galnofenContext.isOnline()));
		}
	}

	/**
	 * False when the plugin's init threw, then and on every later call.
	 */
	private boolean init(BasePlugin plugin) {
		if (!started.containsKey(plugin)) {
			started.put(plugin, Boolean.FALSE);
			try {
				if (plugin instanceof galnofen.android.core.plugin.interfaces.Plugin) {
					((galnofen.android.core.plugin.interfaces.Plugin) plugin).init();
				}
				started.put(plugin, Boolean.TRUE);
			} catch (RuntimeException e) {
				LOGGER.w("Plugin " + plugin.getClass().getName() + " did not start", e);
			}
		}
		return started.get(plugin);
	}

	/**
	 * The created plugins of that type that started, each initialised first if it was not yet.
	 */
	public synchronized <T> List<T> getPlugins(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (BasePlugin plugin : plugins.values()) {
			if (type.isInstance(plugin) && init(plugin)) {
				found.add(type.cast(plugin));
			}
		}
		return found;
	}
}
