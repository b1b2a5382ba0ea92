package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Api: names an API a GoogleApiClient is built with. */
public final class Api {

	final String mName;

	public Api(String name) {
		mName = name;
	}
}
