/*
 * Creates each SDK service once, when the GalnofenInternal singleton is built, and wires them
 * together. Store, CheckList, ApiManager and PluginManager all share the one GalnofenContext, and
 * ApiManager also gets the API and message handler registries. Fields initialise in declaration
 * order, so each dependency exists before the service that takes it is constructed. At that point
 * the context holds no settings yet; GalnofenInternal.boot fills it in later.
 */
package galnofen.android.impl;

import galnofen.android.core.messages.MessageHandlerRegistry;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.impl.api.ApiHandlerRegistry;
import galnofen.android.impl.api.ApiManager;
import galnofen.android.impl.callback.CallbackCenter;
import galnofen.android.impl.services.CheckList;
import galnofen.android.impl.services.Store;

/**
 * The SDK's services, one of each per process.
 */
public class GalnofenServices {
	private final GalnofenContext galnofenContext = new GalnofenContext();
	private final Store store = new Store(galnofenContext);
	private final CheckList checkList = new CheckList(galnofenContext);
	private final CallbackCenter callbackCenter = new CallbackCenter();
	private final ApiHandlerRegistry apiHandlerRegistry = new ApiHandlerRegistry();
	private final MessageHandlerRegistry messageHandlerRegistry = new MessageHandlerRegistry();
	/**
	 * ApiManager is declared after both registries, since its constructor takes them.
	 */
	private final ApiManager apiManager = new ApiManager(galnofenContext, apiHandlerRegistry, messageHandlerRegistry);
	private final ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler();
	private final PluginManager pluginManager = new PluginManager(galnofenContext);

	public GalnofenContext getGalnofenContext() {
		return galnofenContext;
	}

	public Store getStore() {
		return store;
	}

	public CheckList getCheckList() {
		return checkList;
	}

	public CallbackCenter getCallbackCenter() {
		return callbackCenter;
	}

	public ApiHandlerRegistry getApiHandlerRegistry() {
		return apiHandlerRegistry;
	}

	public MessageHandlerRegistry getMessageHandlerRegistry() {
		return messageHandlerRegistry;
	}

	public ApiManager getApiManager() {
		return apiManager;
	}

	public ActivityLifecycleHandler getActivityLifecycleHandler() {
		return activityLifecycleHandler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
