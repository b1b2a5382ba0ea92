/*
 * Reads and writes strings in the "galnofen" SharedPreferences file, naming each key after its
 * owner's class so two classes can use the same key.
 */
package galnofen.android.impl.services;

import android.content.Context;
import android.content.SharedPreferences;

import galnofen.android.impl.GalnofenContext;

/**
 * Keeps strings across launches (SharedPreferences), each key under its owner's class.
 */
public class Store {
	static final String PREFERENCES = "galnofen";

	private final GalnofenContext galnofenContext;

	public Store(GalnofenContext galnofenContext) {
		this.galnofenContext = galnofenContext;
	}

	public String get(String key, Object owner) {
		return preferences(galnofenContext).getString(name(key, owner), null);
	}

	public void save(String key, String value, Object owner) {
		preferences(galnofenContext).edit().putString(name(key, owner), value).apply();
	}

	/**
	 * The name is the owner's runtime class name, a dot and the key; a null owner throws
	 * NullPointerException.
	 */
	private static String name(String key, Object owner) {
		return owner.getClass().getName() + "." + key;
	}

	/**
	 * CheckList opens this same file for its "task." keys; apply writes to disk in the background.
	 */
	static SharedPreferences preferences(GalnofenContext galnofenContext) {
		return galnofenContext.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
