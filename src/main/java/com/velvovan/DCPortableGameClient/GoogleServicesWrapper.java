/*
 * A single process-wide instance wraps a GoogleApiClient set up with the Games and Plus APIs.
 * Static entry points check that instance and pass each call to a matching underscored instance
 * method. Login state is kept in the "G+State" preferences: GMS_LOGIN_STATE is set on connect and
 * cleared on sign-out or a failed reconnect, and GMS_AUTOLOGIN_ON_START is read once at
 * construction. The owning activity must forward onStart, onStop and onActivityResult here.
 * Connection outcomes go to three native callbacks, and screen requests made while disconnected
 * are queued and replayed once connected.
 */
package com.velvovan.DCPortableGameClient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class GoogleServicesWrapper implements 
								GoogleApiClient.ConnectionCallbacks, 
								GoogleApiClient.OnConnectionFailedListener 
						{
	
	/**
	 * Created only by init. Every static entry point checks it for null and then does nothing or
	 * returns a default value.
	 */
	private static GoogleServicesWrapper s_instance = null;
	/**
	 * Static, so it is true only for the first onStart in the process. onStart clears it at the
	 * end of every call.
	 */
	private static boolean s_firstLaunch = true;
	
	
	// Performed on App Start
	static public void init(final Activity activity) {
		// Only the first call builds the instance, so later calls with a different activity are
		// ignored and mActivity stays the first one.
		if (s_instance == null) {
			s_instance = new GoogleServicesWrapper(activity);
		}
	}
	
	static public GoogleServicesWrapper instance() {
		return s_instance;
	}
	
	/*******************************
	 * G+ PlusOne Specific Methods
	 *******************************/
	static public void showAppPlusOneButton(String align, int pad_l, int pad_t, int pad_r, int pad_b) {
		// The cast requires the activity given to init to be a DCPortableGameClient. Any other
		// activity throws ClassCastException here.
		if (s_instance != null && s_instance.mActivity != null) {
			((DCPortableGameClient)(s_instance.mActivity)).showAppPlusOneButton(align, pad_l, pad_t, pad_r, pad_b);
		}
	}
	static public void hideAppPlusOneButton() {
		if (s_instance != null && s_instance.mActivity != null) {
			((DCPortableGameClient)(s_instance.mActivity)).hideAppPlusOneButton();
		}
	}
	
	
	/*********************************
	 * GMS Specific Methods - Public
	 *********************************/
	
	static public boolean available() {
		if (s_instance != null && s_instance.mActivity != null) {
			// google_plus_installed is fixed at true and only logged, so the result depends only
			// on this check returning SUCCESS.
			int check = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_instance.mActivity);
			boolean google_plus_installed = true;
			Log.d(LOG_TAG, "Available:" + check);
			Log.d(LOG_TAG, "Google+ installed?: " + google_plus_installed);
			return check == ConnectionResult.SUCCESS; 
		} 
		return false;
	}

	static public void connect() {
		if (s_instance != null) {
			Log.i(LOG_TAG, "Connect!");
			s_instance._connect();
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
	}
	
	static public void setWillAutoLogin(final boolean willAutoLogin) {
		if (s_instance != null && s_instance.mActivity != null) {
			// Updates both the in-memory flag and the stored flag. The stored value is read only
			// by the constructor, so in this process the in-memory flag decides what onStart does.
			s_instance.mWillAutoLogin = willAutoLogin;
			// commit() writes synchronously, so the flag is on disk before returning.
			SharedPreferences settings = s_instance.mActivity.getSharedPreferences("G+State", Context.MODE_PRIVATE);
			settings.edit().putBoolean("GMS_AUTOLOGIN_ON_START", willAutoLogin).commit();
		}
	}
	
	static public void disconnect() {
		if (s_instance != null) {
			Log.i(LOG_TAG, "Disconnect!");
			// Passing true signs out of Games and clears the stored login state, unlike the false
			// used by onStop.
			s_instance._disconnect(true);
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
	}
	
	static public String getCurrentAccountName() {
		String account_name = null;
		if (s_instance != null) {
			// The result is null when there is no instance or when the account lookup throws
			// SecurityException.
			account_name = s_instance._getCurrentAccountName();
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
		return account_name;
	}
	
	static public String getProfileId() {
		String profile_id = null;
		if (s_instance != null) {
			// Returns null when there is no instance, but "" from the instance method when not
			// connected, so callers see two different empty values.
			profile_id = s_instance._getProfileId();
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
		return profile_id;
	}
	
	static public boolean isConnected() {
		boolean connected = false;
		if (s_instance != null) {
			connected = s_instance._isConnected();
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
		return connected;
	}	
	
	static public void unlockAchievement(final String achievement_id) {
		if (s_instance != null) {
			s_instance._unlockAchievement(achievement_id);
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
	}
	
	static public void incrementAchievement(final String achievement_id, int numSteps) {
		if (s_instance != null) {
			s_instance._incrementAchievement(achievement_id, numSteps);
		} else {
			Log.i(LOG_TAG, "Static Instance Not Registered");
		}
	}
	
	static public void showAchievements() {
		if (s_instance != null) {
			s_instance._showAchievements();
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
	}

	static public void submitScore(final String leaderboard_id, final long score) {
		if (s_instance != null) {
			// A score submitted while disconnected is dropped. Unlike the show methods, it is not
			// queued for replay after connecting.
			s_instance._submitScore(leaderboard_id, score);
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
	}
	
	static public void showLeaderboard(final String leaderboard_id) {
		if (s_instance != null) {
			Log.i(LOG_TAG, "showLeaderboard");
			s_instance._showLeaderboard(leaderboard_id);
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
	}

	static public void showAllLeaderboards() {
		if (s_instance != null) {
			Log.i(LOG_TAG, "showLeaderboard");
			s_instance._showAllLeaderboards();
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");
		}
	}
	
	static public void share(
			final String mimeType, 
			final String text, 
			final String contentURL,
			final byte photo[]) {
		if (s_instance != null) {
			s_instance._share(mimeType, text, contentURL, photo);
		} else {
			Log.e(LOG_TAG, "Static Instance Not Registered");			
		}
	}
	
	/*********************************
	 * GMS Specific Methods - Private
	 *********************************/

	private GoogleServicesWrapper(final Activity activity) {
		mActivity = activity;
		// Stored login state defaults to false and auto-login defaults to true when the keys are
		// absent. The client is built here but not connected; a connection starts from onStart or
		// _connect.
		SharedPreferences settings = mActivity.getSharedPreferences("G+State", Context.MODE_PRIVATE);
		mDefaultLoginState = settings.getBoolean("GMS_LOGIN_STATE", false);
		mWillAutoLogin = settings.getBoolean("GMS_AUTOLOGIN_ON_START", true);
		
		GoogleApiClient.Builder builder = 
				new GoogleApiClient.Builder(activity, this, this);
		builder.addApi(Games.API)
				.addApi(Plus.API)
				.addScope(Games.SCOPE_GAMES)				
				.addScope(Plus.SCOPE_PLUS_LOGIN);
		mGAPIClient = builder.build();
	}
	
	public boolean _isConnected() {
		return mGAPIClient != null && mGAPIClient.isConnected();
	}
	
	public void onStart() {
		Log.i(LOG_TAG, "On Start.");
		// A non-null mConnectionResult means a resolution screen is still open. Starting a connect
		// now would overlap with the result that onActivityResult will handle.
		if (mConnectionResult != null) {
			Log.i(LOG_TAG, "Waiting for OnActivityResult, do nothing.");
		} else if (mDefaultLoginState && !mIsConnecting) {
			// Example: the stored login is true, this is the first start in the process, and
			// auto-login is off. The stored login is cleared and no connect happens. A later
			// onStart then sees mDefaultLoginState false and stays disconnected.
			if (s_firstLaunch && !mWillAutoLogin) {
				Log.i(LOG_TAG, "Default Login State is false");
				mDefaultLoginState = false;
				if (s_instance != null && s_instance.mActivity != null) {
					SharedPreferences settings = mActivity.getSharedPreferences("G+State", Context.MODE_PRIVATE);
					settings.edit().putBoolean("GMS_LOGIN_STATE", false).commit();
				}
			} else {
				Log.i(LOG_TAG, "Default Login");
				_connect();
			}
		} else if (mDefaultLoginState) {
			Log.i(LOG_TAG, "Default Login State is true");
		} else {
			Log.i(LOG_TAG, "Default Login State is false");
		}
		s_firstLaunch = false;
	}
	
	public void onStop() {
		Log.i(LOG_TAG, "On Stop");
		// A non-explicit disconnect leaves GMS_LOGIN_STATE true, so the next onStart reconnects
		// automatically.
		_disconnect(false);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "onActivityResult RequestCode:" + Integer.toHexString(requestCode) + " resultCode:" + Integer.toHexString(resultCode));
		if (requestCode == GoogleServicesWrapper.REQUEST_CODE_RESOLVE_ERR) {
			if (resultCode == Activity.RESULT_OK) {
				mConnectionResult = null;
				
				Log.i(LOG_TAG, "onActivityResult Received. Continuing with GMS connection");
				// Calls the client directly instead of _connect, because mIsConnecting is still
				// true from the attempt that needed resolution.
				mGAPIClient.connect();				
			} else {
				// A cancelled or failed resolution clears every connection flag and the stored
				// login, so later starts do not retry automatically.
				mConnectionResult = null;
				mIsConnecting = false;
				mDefaultLoginState = false;
				SharedPreferences settings = mActivity.getSharedPreferences("G+State", Context.MODE_PRIVATE);
				settings.edit().putBoolean("GMS_LOGIN_STATE", false).commit();
				_disconnect(true);
			}
		} else if (requestCode == REQUEST_SHARE) {
			// The temp photo is deleted whatever the resultCode is, once the share activity
			// returns.
			if (mPendingPhoto != null) {
				Log.i("SharePhotoProvider", "Deleting File: " + mPendingPhoto.getPath());
				mPendingPhoto.delete();
				mPendingPhoto = null;
			}
		} else if (requestCode == GoogleServicesWrapper.REQUEST_ACHIEVEMENTS || 
				requestCode == GoogleServicesWrapper.REQUEST_LEADERBOARD) {
			if (resultCode == com.google.android.gms.games.GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				mConnectionResult = null;
				mIsConnecting = false;
				mDefaultLoginState = false;
				SharedPreferences settings = mActivity.getSharedPreferences("G+State", Context.MODE_PRIVATE);
				settings.edit().putBoolean("GMS_LOGIN_STATE", false).commit();
				// Reconnect required: rebuild the client for a fresh connection
				
				GoogleApiClient.Builder builder = 
						new GoogleApiClient.Builder(mActivity, this, this);
				builder.addApi(Games.API)
						.addApi(Plus.API)
						.addScope(Games.SCOPE_GAMES)				
						.addScope(Plus.SCOPE_PLUS_LOGIN);
				// The old client is disconnected and replaced, not reconnected. Any field or caller
				// that kept the previous client keeps a stale one.
				mGAPIClient.disconnect();
				mGAPIClient = builder.build();
				
				// Reports the reconnect as a suspension to native code. No new connect starts
				// here; mIsConnecting is cleared, so the next _connect goes ahead.
				onConnectionSuspended(0);
			}
		}
	}
	
	/**
	 * mIsConnecting blocks a second connect while one is in flight. It is cleared in onConnected,
	 * when a resolution is cancelled or a reconnect is required, and when a connection fails with no
	 * resolution.
	 */
	public void _connect() {
		// A second call while an attempt is in flight is ignored, so a pending action set just
		// before it still waits on the first attempt.
		if (!mIsConnecting) {
			mIsConnecting = true;
			mGAPIClient.connect();
		}
	}
	
	public void _disconnect(boolean explicit) {
		// When the client is not connected, neither branch runs, so the stored login state stays
		// unchanged even for an explicit disconnect.
		if (!explicit && mGAPIClient.isConnected()) {
			mGAPIClient.disconnect();
		} else if (explicit && mGAPIClient.isConnected()) {
			Games.signOut(mGAPIClient);
			mGAPIClient.disconnect();
			mDefaultLoginState = false;
			SharedPreferences settings = mActivity.getSharedPreferences("G+State", Context.MODE_PRIVATE);
			settings.edit().putBoolean("GMS_LOGIN_STATE", false).commit();
		}
	}
	
	public String _getCurrentAccountName() {
		String accountName = null;
		try {
			// No connection check is made here; whether this works while disconnected depends on
			// the Games library.
			accountName = Games.getCurrentAccountName(mGAPIClient);
		} catch (SecurityException e) {
			Log.e(LOG_TAG, "App does not have the GET_ACCOUNTS permission");
		}
		return accountName;		
	}
	
	public String _getProfileId() {
		// getCurrentPerson is called twice: once to test for null and again to read the id.
		if (mGAPIClient != null && mGAPIClient.isConnected() && Plus.PeopleApi.getCurrentPerson(mGAPIClient) != null) {
			return Plus.PeopleApi.getCurrentPerson(mGAPIClient).getId();
		}
		return "";
	}
	
	public void _unlockAchievement(final String achievement_id) {
		if (mGAPIClient.isConnected()) {
			Games.Achievements.unlock(mGAPIClient, achievement_id);
		} else {
			Log.w(LOG_TAG, "Login Google+ to unlock achievement");
		}
	}
	
	public void _incrementAchievement(final String achievement_id, final int numSteps) {
		if (mGAPIClient.isConnected()) {
			Games.Achievements.increment(mGAPIClient, achievement_id, numSteps);
		} else {
			Log.w(LOG_TAG, "Login Google+ to increment achievement");
		}
	}		
	
	public void _showAchievements() {
		if (!mGAPIClient.isConnected()) {
			// There is only one pending slot. Calling showAchievements and then showLeaderboard
			// before connecting shows only the leaderboard.
			mPendingAction = ACTION_SHOW_ACHIEVEMENTS;
			_connect();
		} else {
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGAPIClient), REQUEST_ACHIEVEMENTS);
		}
	}

	public void _submitScore(final String leaderboard_id, final long score) {
		if (mGAPIClient.isConnected()) {
			Games.Leaderboards.submitScore(mGAPIClient, leaderboard_id, score);
		}
	}
		 
	public void _showLeaderboard(final String leaderboard_id) {
		if (!mGAPIClient.isConnected()) {
			mPendingAction = ACTION_SHOW_LEADERBOARD;
			mPendingLeaderboardId = leaderboard_id;
			_connect();
		} else {
			mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGAPIClient, leaderboard_id), REQUEST_LEADERBOARD);			
		}
	}	

	public void _showAllLeaderboards() {
		if (!mGAPIClient.isConnected()) {
			mPendingAction = ACTION_SHOW_ALLLEADERBOARD;
			_connect();
		} else {
			mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGAPIClient), REQUEST_LEADERBOARD);			
		}
	}	
	 
	public Context getContext() {
		return mActivity;
	}

	/********************************
	 * Interface.ConnectionCallbacks
	 ********************************/ 
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(LOG_TAG, "Connected");
		// Clearing mIsConnecting first lets the replayed show methods below call _connect again if
		// needed.
		mIsConnecting = false;
		SharedPreferences settings = getContext().getSharedPreferences("G+State", Context.MODE_PRIVATE);
		mDefaultLoginState = true;
		settings.edit().putBoolean("GMS_LOGIN_STATE", true).commit();

		// Native code is told about the connection before any queued screen is opened.
		nativeOnGMSConnected();
		
		// Run any pending operations
		switch (mPendingAction) {
		case ACTION_SHOW_ACHIEVEMENTS:
			_showAchievements();
			break;
		case ACTION_SHOW_ALLLEADERBOARD:
			_showAllLeaderboards();
			break;
		case ACTION_SHOW_LEADERBOARD:
			_showLeaderboard(mPendingLeaderboardId);
			break;
		default:
			break;
		}
		// Reset only on success. After a failed connect, the queued action survives and replays on
		// the next successful connection.
		mPendingAction = 0;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(LOG_TAG, "Connection Suspended");		
		
		nativeOnGMSSuspended();
	}

	/********************************
	 * Interface.OnConnectionFailed
	 ********************************/
	 
	@Override
	public void onConnectionFailed(ConnectionResult result) {		
		// Only a resolvable failure opens a resolution screen, and its result comes back through
		// onActivityResult. An unresolvable failure is reported to native code and clears
		// mIsConnecting, so a later connect is made.
		if (result.hasResolution()) 
		{
			// Kept so that onStart does not start a competing connect while the resolution screen
			// is showing.
			mConnectionResult = result;
			try {
				result.startResolutionForResult(mActivity, GoogleServicesWrapper.REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.
				mGAPIClient.connect();
			}
		}
		else
		{ 
			// Clearing the flag lets the next _connect call start a fresh attempt.
			mIsConnecting = false;
			nativeOnGMSConnectionFailed();
		}
	}
	
	

	
	/*************************************
	 * Sharing Related Methods
	 *************************************/

	public void _share(
			final String mimeType, 
			final String text, 
			final String contentURL,
			final byte photo[]) {
		
		// Check Google Availability Again
		final int check = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		// A non-SUCCESS code shows the library's error dialog on the UI thread, and nothing is
		// shared.
		if (check != ConnectionResult.SUCCESS) {
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					Dialog d = GooglePlayServicesUtil.getErrorDialog(check, mActivity, REQUEST_CHECKAPP);
					d.show();		
				}
			});
		} else if (canShare()) {
			PlusShare.Builder builder = new PlusShare.Builder(mActivity);
			
			if (mimeType != null && mimeType.length() > 0) {
				builder.setType(mimeType);
			}
			else
			{
				// Reached only after Play Services and canShare have both passed, so a missing
				// mime type throws only on devices that could share.
				throw new RuntimeException("Mime type is required");
			}
			
			if (text != null && text.length() > 0) {
				builder.setText(text); // Message
			}
			if ( contentURL != null && contentURL.length() > 0) {
				builder.setContentUrl(Uri.parse(contentURL)); // Share the link
			}

			if (photo != null) {
				try {
					Random rnd = new Random();
					// Save the image to a cache directory
					File tmpFile = File.createTempFile("plusphoto" + Integer.toString(rnd.nextInt()), null, mActivity.getCacheDir());
					Log.i("SharePhotoProvider", "Creating:" + tmpFile.getPath());
					FileOutputStream fos = new FileOutputStream(tmpFile);				
					fos.write(photo);
					fos.flush();
					fos.close();
					
					// Held so that onActivityResult can delete the file when the REQUEST_SHARE
					// result arrives.
					mPendingPhoto = tmpFile;
					// Add the photo
					builder.setStream(
					// Share the saved cache image through the app's share content provider
							Uri.parse("content://" + mActivity.getPackageName() + ".share/photo/" + tmpFile.getName()));
				} catch(IOException e) {
					// After a write failure the share still goes ahead, carrying only the text and
					// link.
					e.printStackTrace();
				}
			}
			Intent shareIntent = builder.getIntent();
			try {
				// A failed launch is only printed. No REQUEST_SHARE result follows, so the temp
				// photo is not deleted by onActivityResult.
				mActivity.startActivityForResult(shareIntent, REQUEST_SHARE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public boolean _canShare() {
		// Builds a probe share intent with placeholder text. Sharing counts as possible when the
		// package manager resolves some activity for it.
		PlusShare.Builder builder = new PlusShare.Builder(mActivity);
		builder.setText("xxx");
		builder.setType("text/plain");
		Intent i = builder.getIntent();
		return mActivity.getPackageManager().resolveActivity(i, 0) != null;
	}
	public static boolean canShare() {
		if (s_instance != null) {
			return s_instance._canShare();
		} 
		return false;
	}
	
	/*************************************
	 * Native Call Backs
	 *************************************/
	private native void nativeOnGMSConnected();	
	private native void nativeOnGMSSuspended();
	private native void nativeOnGMSConnectionFailed();

	
	/*************************************
	 * Private Members
	 *************************************/

	private Context mContext;
	/**
	 * The activity given to init. It serves as the context for preferences, dialogs, the cache
	 * directory and result-returning launches.
	 */
	private Activity mActivity;

	// GMS Login Related
	private GoogleApiClient mGAPIClient;

	/**
	 * Non-null only while a resolution screen started by onConnectionFailed is pending.
	 * onActivityResult and the reconnect-required path set it back to null.
	 */
	private ConnectionResult mConnectionResult;
	private boolean mIsConnecting;	
	/**
	 * Mirrors the stored GMS_LOGIN_STATE. onStart connects automatically only when it is true.
	 */
	private boolean mDefaultLoginState;
	private boolean mWillAutoLogin;
	/**
	 * Holds one ACTION_ code, or 0 for none. For the single-leaderboard action,
	 * mPendingLeaderboardId supplies the id.
	 */
	private int mPendingAction;
	private String mPendingLeaderboardId;

	// Share Related
	private File mPendingPhoto;
	
	/*************************************
	 * Constants
	 *************************************/	
	private static final int REQUEST_CODE_RESOLVE_ERR = 0x9000;
	
	/**
	 * Request codes are distinct so that onActivityResult can route results. REQUEST_CHECKAPP is
	 * passed to the error dialog but has no branch in onActivityResult.
	 */
	private static final int REQUEST_CHECKAPP = 0x9004;
	private static final int REQUEST_ACHIEVEMENTS = 0x9001;
	private static final int REQUEST_LEADERBOARD = 0x9002;
	private static final int REQUEST_SHARE = 0x9003;
	
	/**
	 * Values for mPendingAction. 0 matches none of these and means no queued action.
	 */
	private static final int ACTION_SHOW_ACHIEVEMENTS = 0x8000;
	private static final int ACTION_SHOW_LEADERBOARD = 0x8001;	
	private static final int ACTION_SHOW_ALLLEADERBOARD = 0x8002;
	private static final String LOG_TAG = "DCGSW";
}
