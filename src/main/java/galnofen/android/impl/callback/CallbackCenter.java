/*
 * Keeps two lists of callbacks, the game's and the system channel's, and returns those of one type
 * from either list in the order they were added.
 */
package galnofen.android.impl.callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Callback;

/**
 * Holds the game's callbacks and, on the system channel, the SDK's own.
 */
public class CallbackCenter {
	private final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
	private final List<Callback> systemCallbacks = new CopyOnWriteArrayList<Callback>();

	public void add(Callback callback) {
		callbacks.add(callback);
	}

	public void addCallbackToSystemChannel(Callback callback) {
		systemCallbacks.add(callback);
	}

	public <T> List<T> getCallbacks(Class<T> type) {
		return filter(callbacks, type);
	}

	public <T> List<T> getSystemCallbacks(Class<T> type) {
		return filter(systemCallbacks, type);
	}

	/**
	 * A callback implementing several types appears in each type's result, and one added twice
	 * appears twice; the copy-on-write lists let callbacks be added while another thread filters.
	 */
	private static <T> List<T> filter(List<Callback> list, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Callback callback : list) {
			if (type.isInstance(callback)) {
				found.add(type.cast(callback));
			}
		}
		return found;
	}
}
