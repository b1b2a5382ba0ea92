package galnofen.bridgehelper;

/**
 * Base of the proxies that pass SDK callbacks on to the game. A proxy made with the game's callback
 * id answers that one callback; one made without answers the game's general callback.
 */
public class CallbackProxy {

	public enum CallbackType {
		GENERAL, INSTANCE;

		public int toOrdinal() {
			return ordinal();
		}
	}

	private final int callbackId;
	private final CallbackType callbackType;

	public CallbackProxy() {
		callbackId = 0;
		callbackType = CallbackType.GENERAL;
	}

	public CallbackProxy(int callbackId) {
		this.callbackId = callbackId;
		callbackType = CallbackType.INSTANCE;
	}

	public int callbackId() {
		return callbackId;
	}

	public CallbackType callbackType() {
		return callbackType;
	}
}
