package galnofen.android.impl.modules;

import galnofen.android.impl.BaseCommand;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.module.BaseModule;
import galnofen.android.tinyid.impl.TinyIdCreateApiHandler;
import galnofen.android.tinyid.impl.TinyIdFindApiHandler;

import org.json.JSONObject;

/**
 * Tiny ids: registers the API handlers and finds their callbacks.
 */
public class TinyIdModule extends BaseModule {

	@Override
	public void boot(GalnofenInternal internal) {
		super.boot(internal);
		services.getApiHandlerRegistry().registerApiHandler(new TinyIdCreateApiHandler(this));
		services.getApiHandlerRegistry().registerApiHandler(new TinyIdFindApiHandler(this));
	}

	/**
	 * The callback of the command whose call carried that cargo, null when there is none.
	 */
	public <T> T getCallbackByCargo(Class<T> type, JSONObject cargo) {
		return BaseCommand.getCallbackByCargo(type, cargo);
	}

	/**
	 * The given callback and, with invokeAllCallbacks or when it is null, those added with
	 * Callbacks.add.
	 */
	public <T> T getCallback(Class<T> type, T callback, boolean invokeAllCallbacks) {
		return BaseCommand.getCallback(type, callback, invokeAllCallbacks);
	}
}
