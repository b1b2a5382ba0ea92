package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google+'s Plus entry point (not served; needs the Play services app): the current
 * person is the one the GoogleApiClient stand-in signed in, while connected.
 */
public final class Plus {

	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();

	public static final class People {

		public Person getCurrentPerson(GoogleApiClient client) {
			Log.i("GMS", "getCurrentPerson");
			if (!client.isConnected() || GoogleApiClient.personId == null) {
				return null;
			}
			return new Person(GoogleApiClient.personId);
		}
	}

	public static final class Person {

		private final String mId;

		Person(String id) {
			mId = id;
		}

		public String getId() {
			return mId;
		}
	}
}
