/*
 * Boot reads the settings, registers the getEnvars reply handler and boots the modules. It then
 * applies the envars saved by an earlier launch, listens for connectivity broadcasts, and only
 * then requests fresh envars. Both the saved and the fresh envars pass through loadEnvars, which
 * tracks the cargo and forwards the plugin section. boot and getCargo synchronise on the
 * singleton.
 */
package galnofen.android.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.DetectEnvarsCargoChangeCallback;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.impl.module.BaseModule;
import galnofen.android.impl.modules.CouponModule;
import galnofen.android.impl.modules.PushNotificationModule;
import galnofen.android.impl.modules.TinyIdModule;
import galnofen.android.impl.util.Logger;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK, booted once per process by LifecycleHooks.onCreate. At boot it reads back the envars
 * kept by the last launch and asks the server for new ones; their "cargo" goes to the cargo change
 * callbacks, their "plugins" to the plugin manager.
 */
public class GalnofenInternal {
	private static final Logger LOGGER = new Logger(GalnofenInternal.class);
	private static final String ENVARS_KEY = "envars";
	private static GalnofenInternal instance;

	private final GalnofenServices services = new GalnofenServices();
	private final List<BaseModule> modules = new ArrayList<BaseModule>();
	/**
	 * Set before the settings are read, so a boot that fails is not retried by later calls.
	 */
	private boolean booted;
	private JSONObject cargo;
	/**
	 * Null until the first connectivity broadcast, so that first broadcast always notifies the
	 * plugins.
	 */
	private Boolean online;

	public static synchronized GalnofenInternal getInstance() {
		if (instance == null) {
			instance = new GalnofenInternal();
		}
		return instance;
	}

	public GalnofenServices getGalnofenServices() {
		return services;
	}

	/**
	 * The cargo of the latest envars, null while none are known.
	 */
	public synchronized JSONObject getCargo() {
		return cargo;
	}

	public synchronized void boot(Context context) {
		if (booted) {
			return;
		}
		booted = true;
		try {
			services.getGalnofenContext().boot(context, services.getStore());
		} catch (Exception e) {
			LOGGER.w("Cannot read the SDK settings", e);
			return;
		}
		// Registered before the getEnvars request at the end of boot, so the reply finds its
		// handler.
		services.getApiHandlerRegistry().registerApiHandler(new BaseApiHandler() {
			@Override
			public String getApiMethod() {
				return "getEnvars";
			}

			@Override
			public void handleResponse(Api api, ApiPayload apiPayload) {
				JSONObject envars = apiPayload.getApiParams().getParams();
				// The reply is saved before it is applied, so the next launch starts from it.
				services.getStore().save(ENVARS_KEY, envars.toString(), GalnofenInternal.this);
				loadEnvars(envars);
			}

			@Override
			public void handleFailure(Api api, ApiPayload apiPayload) {
				LOGGER.w("getEnvars failed: " + apiPayload.getPayload());
			}
		});

		modules.add(new PushNotificationModule());
		modules.add(new TinyIdModule());
		modules.add(new CouponModule());
		for (BaseModule module : modules) {
			module.boot(this);
		}

		// Applying the saved envars first lets cargo callbacks and plugins start before the server
		// answers.
		String kept = services.getStore().get(ENVARS_KEY, this);
		if (kept != null) {
			try {
				loadEnvars(new JSONObject(kept));
			} catch (JSONException e) {
				LOGGER.w("Kept envars unreadable", e);
			}
		}
		services.getGalnofenContext().getContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onNetworkChange();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		services.getApiManager().execute("getEnvars", new JSONObject());
	}

	private void loadEnvars(JSONObject envars) {
		JSONObject newCargo = envars.optJSONObject("cargo");
		if (newCargo == null) {
			newCargo = new JSONObject();
		}
		boolean changed;
		synchronized (this) {
			// The first cargo ever seen counts as a change, and later ones are compared by their
			// JSON text. For example, if the server returns the same cargo that was read back from
			// the Store, the callbacks do not fire a second time.
			changed = cargo == null || !cargo.toString().equals(newCargo.toString());
			cargo = newCargo;
		}
		if (changed) {
			for (DetectEnvarsCargoChangeCallback callback : services.getCallbackCenter()
					.getCallbacks(DetectEnvarsCargoChangeCallback.class)) {
				callback.onDetectEnvarsCargoChange(newCargo);
			}
		}
		// This runs on every load, whether or not the cargo changed. A missing "plugins" object
		// arrives as null, which PluginManager ignores.
		services.getPluginManager().loadEnvars(envars.optJSONObject("plugins"));
	}

	/**
	 * Tells the plugins that take network changes when the device goes online or offline.
	 */
	void onNetworkChange() {
		boolean isOnline = services.getGalnofenContext().isOnline();
		// A broadcast that leaves isOnline as it was notifies nobody.
		if (online != null && online == isOnline) {
			return;
		}
		online = isOnline;
		// getPlugins also initialises plugins that have not started yet, so a network change can
		// start them.
		for (NetworkStatusChangeCallback plugin : services.getPluginManager()
				.getPlugins(NetworkStatusChangeCallback.class)) {
			plugin.onNetworkStatusChange(new NetworkStatus(isOnline));
		}
	}
}
