package galnofen.android.impl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import galnofen.android.CallbackContext;
import galnofen.android.GalnofenException;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK's commands. A command sends one API call; the call's cargo (kept on the client)
 * names the command, so the reply finds the command and its callback again.
 *
 * @param <T> the command's own type, returned by the setters
 * @param <C> the type of the command's callback
 */
public abstract class BaseCommand<T extends BaseCommand<T, C>, C> {
	private static final Logger LOGGER = new Logger(BaseCommand.class);
	private static final String CARGO_KEY = "command";
	private static final AtomicLong lastKey = new AtomicLong();
	private static final Map<String, BaseCommand<?, ?>> sent = new ConcurrentHashMap<String, BaseCommand<?, ?>>();

	private C callback;
	private boolean invokeAllCallbacks;
	private CallbackContext callbackContext;

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

	public T setCallback(C callback) {
		this.callback = callback;
		return self();
	}

	public C getCallback() {
		return callback;
	}

	/**
	 * With true, the reply goes to the command's callback and to those added with Callbacks.add.
	 */
	public T setInvokeAllCallbacks(boolean invokeAllCallbacks) {
		this.invokeAllCallbacks = invokeAllCallbacks;
		return self();
	}

	public boolean isInvokeAllCallbacks() {
		return invokeAllCallbacks;
	}

	public T setCallbackContext(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
		return self();
	}

	public CallbackContext getCallbackContext() {
		return callbackContext;
	}

	/**
	 * Throws when the command cannot be sent as it is.
	 */
	public void validate() throws GalnofenException {
	}

	/**
	 * Validates the command, then sends the API call.
	 */
	protected void send(String method, JSONObject params) throws GalnofenException {
		validate();
		String key = String.valueOf(lastKey.incrementAndGet());
		JSONObject cargo = new JSONObject();
		try {
			cargo.put(CARGO_KEY, key);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		sent.put(key, this);
		GalnofenInternal.getInstance().getGalnofenServices().getApiManager().execute(method, params, cargo,
				callbackContext);
	}

	/**
	 * Gives the reply to the callback: params on success, else the error. The commands whose
	 * replies go through handleReply override it.
	 */
	protected void answer(JSONObject params, CallbackContext callbackContext, GalnofenException error)
			throws Exception {
	}

	/**
	 * Hands a reply to the command named by its cargo; failed tells an error reply.
	 */
	public static void handleReply(ApiPayload apiPayload, boolean failed) {
		BaseCommand<?, ?> command = getCommandByCargo(apiPayload.getApiParams().getCargo());
		if (command == null) {
			LOGGER.e("cannot retrieve command from cargo key");
			return;
		}
		CallbackContext context = apiPayload.getApiParams().getCallbackContext();
		try {
			GalnofenException error = null;
			if (failed) {
				error = apiPayload.getApiError().getException(GalnofenException.class);
			}
			command.answer(failed ? null : apiPayload.getApiParams().getParams(), context, error);
		} catch (Exception e) {
			// An unreadable reply reaches the callback as an error.
			try {
				command.answer(null, context, ExceptionManager.newException(GalnofenException.class, e));
			} catch (Exception again) {
				LOGGER.e(again);
			}
		}
	}

	/**
	 * The command whose call carried that cargo, once: null when unknown or already answered.
	 */
	public static BaseCommand<?, ?> getCommandByCargo(JSONObject cargo) {
		return cargo == null ? null : sent.remove(cargo.optString(CARGO_KEY));
	}

	/**
	 * The callback of the command whose call carried that cargo (see {@link #getCallback(Class)}),
	 * null when there is none.
	 */
	public static <X> X getCallbackByCargo(Class<X> type, JSONObject cargo) {
		BaseCommand<?, ?> command = getCommandByCargo(cargo);
		return command == null ? null : command.getCallback(type);
	}

	/**
	 * Where this command's reply goes: its own callback; with invokeAllCallbacks, or when it has
	 * none, also those of that type added with Callbacks.add.
	 */
	protected <X> X getCallback(Class<X> type) {
		return getCallback(type, type.isInstance(callback) ? type.cast(callback) : null, invokeAllCallbacks);
	}

	/**
	 * The given callback; with invokeAllCallbacks, or when it is null, also the callbacks of that
	 * type added with Callbacks.add. Several come as one that calls each in turn; none as null.
	 */
	@SuppressWarnings("unchecked")
	public static <X> X getCallback(Class<X> type, X callback, boolean invokeAllCallbacks) {
		final List<X> callbacks = new ArrayList<X>();
		if (callback != null) {
			callbacks.add(callback);
		}
		if (callback == null || invokeAllCallbacks) {
			callbacks.addAll(GalnofenInternal.getInstance().getGalnofenServices().getCallbackCenter().getCallbacks(type));
		}
		if (callbacks.size() < 2) {
			return callbacks.isEmpty() ? null : callbacks.get(0);
		}
		return (X) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				for (X each : callbacks) {
					method.invoke(each, args);
				}
				return null;
			}
		});
	}
}
