package com.velvovan.DCPortableGameClient;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * The game's audio engine reaches Android through this bridge. It keeps the context weakly, as the
 * activity hands itself over on every launch.
 */
public class DCAudioEngineBridge {

	private static WeakReference<Context> s_ContextRef = new WeakReference<>(null);

	public static void setContext(Context context) {
		s_ContextRef = new WeakReference<Context>(context);
		Log.d("DCAudioEngineBridge", "setContext " + context);
	}
}
