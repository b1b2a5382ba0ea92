package com.velvovan.DCPortableGameClient;

/**
 * The game's native libraries, loaded in this order by the activity.
 */
public class NativeLibraries {
	public static final String[] LIBRARIES = { "game" };
}
