package galnofen.android.util;

import android.util.Log;

/**
 * Logs printf style, tagged with the class it is made for.
 */
public class Logger {
	private final String tag;

	public Logger(Class<?> type) {
		tag = type.getSimpleName();
	}

	public void d(String format, Object... args) {
		Log.d(tag, String.format(format, args));
	}

	public void w(String format, Object... args) {
		Log.w(tag, String.format(format, args));
	}

}
