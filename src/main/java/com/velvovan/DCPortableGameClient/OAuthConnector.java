package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * OAuth 1.0a sign-in with twitter and tumblr, through Scribe. The user authorises in the browser,
 * which comes back to the activity with oauth-<package in lower case>://<service>?oauth_token=..
 * &oauth_verifier=..; the activity then hands the verifier to that service's connector, which
 * trades it for the access token and keeps it.
 * The provider's address is the manifest's oauth.server_url followed by the service name, and the
 * consumer key and secret are the meta-data oauth.<service>.consumer_key and .consumer_secret.
 */
public class OAuthConnector {

	private static final String TAG = "OAuthConnector";

	public static final Map<String, OAuthConnector> instantMap = new HashMap<String, OAuthConnector>();
	static {
		instantMap.put("twitter", new OAuthConnector("twitter"));
		instantMap.put("tumblr", new OAuthConnector("tumblr"));
	}

	private static WeakReference<Activity> s_ActivityRef = new WeakReference<>(null);

	public static void setActivity(Activity activity) {
		s_ActivityRef = new WeakReference<Activity>(activity);
	}

	private final String mService;
	volatile Token mAccessToken;

	private OAuthConnector(String service) {
		mService = service;
	}

	/**
	 * The request token is the oauth_token of the callback the activity is handling. Its secret stays
	 * with the game side that asked for it, so the exchange is signed with the consumer secret alone.
	 * The exchange runs off the main thread; a failure is only logged.
	 */
	public void exchangeAccessToken(final String verifier) {
		Activity activity = s_ActivityRef.get();
		Uri callback = activity != null && activity.getIntent() != null ? activity.getIntent().getData() : null;
		if (callback == null) {
			Log.e(TAG, mService + ": no callback to exchange");
			return;
		}
		final Token requestToken = new Token(callback.getQueryParameter("oauth_token"), "");
		final OAuthService service;
		try {
			String packageName = activity.getPackageName();
			Bundle metaData = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
			service = new ServiceBuilder()
					.provider(new Provider(metaData.getString("oauth.server_url") + mService))
					.apiKey(metaData.getString("oauth." + mService + ".consumer_key"))
					.apiSecret(metaData.getString("oauth." + mService + ".consumer_secret"))
					.callback("oauth-" + packageName.toLowerCase() + "://" + mService)
					.build();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, mService + ": no settings", e);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mAccessToken = service.getAccessToken(requestToken, new Verifier(verifier));
					Log.i(TAG, mService + ": access token " + mAccessToken.getToken());
				} catch (Exception e) {
					Log.e(TAG, mService + ": access token exchange failed", e);
				}
			}
		}, TAG).start();
	}

	/**
	 * A provider's OAuth 1.0a endpoints under its base address.
	 */
	private static class Provider extends DefaultApi10a {

		private final String mBaseUrl;

		Provider(String baseUrl) {
			mBaseUrl = baseUrl;
		}

		@Override
		public String getRequestTokenEndpoint() {
			return mBaseUrl + "/oauth/request_token";
		}

		@Override
		public String getAccessTokenEndpoint() {
			return mBaseUrl + "/oauth/access_token";
		}

		@Override
		public String getAuthorizationUrl(Token requestToken) {
			return mBaseUrl + "/oauth/authorize?oauth_token=" + requestToken.getToken();
		}
	}
}
