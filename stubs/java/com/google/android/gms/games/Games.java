/*
 * Calls here only log under "GMS": unlike Play games, signOut, unlock, increment and submitScore
 * reach no server and change no player state.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Play games' Games entry point (not served; needs the Play services app):
 * logs under the tag "GMS" what it is asked, and gives the intents of the games screens.
 */
public final class Games {

	private static final String TAG = "GMS";

	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	/**
	 * Returns nothing, where the real signOut returns a PendingResult.
	 */
	public static void signOut(GoogleApiClient client) {
		Log.i(TAG, "signOut");
	}

	public static String getCurrentAccountName(GoogleApiClient client) {
		Log.i(TAG, "getCurrentAccountName");
		return client.isConnected() ? GoogleApiClient.account : null;
	}

	public static final class AchievementsApi {

		public void unlock(GoogleApiClient client, String id) {
			Log.i(TAG, "unlock " + id);
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			Log.i(TAG, "increment " + id + " " + numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	public static final class LeaderboardsApi {

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.i(TAG, "submitScore " + leaderboardId + " " + score);
		}

		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
					.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	}
}
