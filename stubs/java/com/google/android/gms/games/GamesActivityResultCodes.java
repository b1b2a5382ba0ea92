package com.google.android.gms.games;

/** Stand-in for Google Play games' result codes of the games screens. */
public final class GamesActivityResultCodes {

	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
