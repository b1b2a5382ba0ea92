/*
 * Builds the query string for ad server batch requests from the app ID, the user's age and gender,
 * and an optional language, picks the log server domain, and starts a background lookup of the
 * Google advertising ID. When that lookup finishes, onPostExecute hands the result to setAdInfo.
 * setAdInfo appends the ID and the limit-ad-tracking flag to the query string shared with
 * ServerRequestManagerBase, then calls removeForcedWait. URLs built before the lookup completes
 * carry no ID parameters.
 */
package com.veltevia.ads.managers;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

public class AdServerRequestManager extends ServerRequestManagerBase {
	protected static final String VERSION = "9.4.0.0";
	protected String _appID;
	protected int _usersAge;
	protected int _usersGender;
	protected String _usersLanguage;

	protected GetAdIDTask _aidTask;

	public AdServerRequestManager(String appID, int usersAge, int usersGender, String usersLanguage, String msUrl) {

		_appID = appID;
		_usersAge = usersAge;
		_usersGender = usersGender;
		_usersLanguage = usersLanguage;
		String batchQueryString = "/batch?v="+VERSION+"&a="+appID+"&d="+usersGender+"&e="+usersAge;
		// The l parameter is added only for a non-null, non-empty language, so it may be absent.
		if(usersLanguage != null && ! usersLanguage.equals("")) {
			batchQueryString += "&l="+usersLanguage;
		}
		_batchRequestDomainURL = msUrl;
		_batchRequestQueryString = batchQueryString;

		// The match ignores case; only this exact URL sends log requests to a separate host, and
		// any other URL serves both kinds.
		if(msUrl.equalsIgnoreCase("http://batch.adhost.example")) {
			_logServerRequestDomainURL = "http://log.adhost.example";
		} else {
			_logServerRequestDomainURL = msUrl;
		}

		// Starting the lookup here lets it overlap with the first queued requests; batches created
		// meanwhile get the base class's nonzero forced-wait time.
		_aidTask = new GetAdIDTask();
		_aidTask.execute();
	}

	/**
	 * Called on the main thread, where the batches live, once the background lookup is done. Null
	 * info changes nothing; otherwise the ID and flag are appended, and pending batches are
	 * released from their forced wait.
	 */
	protected void setAdInfo(AdvertisingIdClient.Info adInfo) {

		if(adInfo != null) {
			_batchRequestQueryString += ("&i="+adInfo.getId());
			String isLAT = adInfo.isLimitAdTrackingEnabled() ? "1" : "0";
			_batchRequestQueryString += ("&x="+isLAT);
			removeForcedWait();
		}
	}

	class GetAdIDTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Written on the background thread and read in onPostExecute; stays null when Play
		 * services does not report SUCCESS or a caught exception occurs.
		 */
		private AdvertisingIdClient.Info _adInfo;

		@Override
		protected Integer doInBackground(String... params) {
	        try {

	        	// getAdvertisingIdInfo is called only when Play services reports SUCCESS; any
	        	// other status leaves _adInfo null without logging.
	        	int googlePlayAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(VelteViaImpl.applicationContext);
	        	if(googlePlayAvailable == ConnectionResult.SUCCESS) {

	        		_adInfo = AdvertisingIdClient.getAdvertisingIdInfo(VelteViaImpl.applicationContext);
	        	}
            } catch (IOException e) {
            	Log.e("VelteVia", "Error getting user Advertising ID", e);
            } catch (GooglePlayServicesNotAvailableException e) {
            	Log.e("VelteVia", "Error getting user Advertising ID", e);
            } catch (IllegalStateException e) {
            	Log.e("VelteVia", "Error getting user Advertising ID", e);
			} catch (GooglePlayServicesRepairableException e) {
            	Log.e("VelteVia", "Error getting user Advertising ID", e);
			}

	        _aidTask = null;
			// The result is always 0 and is ignored; the outcome travels in _adInfo.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs after failures too, passing null through.
			setAdInfo(_adInfo);
		}

	}

}
