/*
 * Writes bridge log lines at verbose, debug and error level under one fixed tag; the error level
 * also logs the exception's stack trace.
 */
package galnofen.bridgehelper;

import android.util.Log;

/**
 * The bridge's log.
 */
public class LogUtil {
	private static final String TAG = "GalnofenBridge";

	public static void v(String message) {
		Log.v(TAG, message);
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void e(String message, Exception error) {
		Log.e(TAG, message, error);
	}
}
