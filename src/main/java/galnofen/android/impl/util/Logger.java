package galnofen.android.impl.util;

import android.util.Log;

/**
 * The SDK's logger, tagged with the class it is made for.
 */
public class Logger {
	private final String tag;

	public Logger(Class<?> type) {
		tag = type.getSimpleName();
	}

	public void d(String message) {
		Log.d(tag, message);
	}

	public void w(String message) {
		Log.w(tag, message);
	}

	public void w(String message, Throwable error) {
		Log.w(tag, message, error);
	}

	public void e(String message) {
		Log.e(tag, message);
	}

	public void e(Throwable error) {
		Log.e(tag, String.valueOf(error.getMessage()), error);
	}
}
