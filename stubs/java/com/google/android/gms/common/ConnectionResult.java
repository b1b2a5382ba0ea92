package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (Play services are not served and need the
 * Play services app): the result codes the game checks.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
