/*
 * Exercises GoogleServicesWrapper under Robolectric by driving it as the activity does: init then
 * onStart, followed by connects, activity results and UI calls, with the main looper idled so
 * posted work runs. Shared static state is reset by reflection before and after every test so
 * tests cannot leak into one another. This covers the GoogleApiClient and GooglePlayServicesUtil
 * static fields and the wrapper's private singleton and first-launch flag. Outcomes are read from
 * three places: the "G+State" shared preferences, messages logged under the "GMS" tag, and stdout,
 * where native-side callbacks print "[native]" lines.
 */
package com.velvovan.DCPortableGameClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.PlusOneButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;

/** The game's calls into Google Play games and Google+ (GoogleServicesWrapper), against the gms stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesWrapperTest {

	/**
	 * Collects everything printed to System.out during a test; assertions search its whole text,
	 * so lines accumulate rather than being cleared between steps.
	 */
	private final ByteArrayOutputStream mNative = new ByteArrayOutputStream();
	private PrintStream mOut;
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		// The wrapper reports to the native side, so the "game" library must be loaded before any
		// of those calls are made.
		System.loadLibrary("game");
		mOut = System.out;
		// Autoflush is on, so each println lands in the buffer at once and is visible to the next
		// assertion.
		System.setOut(new PrintStream(mNative, true));
		// Resetting here as well as in tearDown means leftovers from an earlier test class cannot
		// affect the first test.
		reset();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(mOut);
		reset();
	}

	/**
	 * Defaults: no injected connect failure, no account or person id, Play services reported as
	 * available, and a fresh wrapper that is not on its first launch.
	 */
	private static void reset() throws Exception {
		GoogleApiClient.failNextConnect = null;
		GoogleApiClient.account = null;
		GoogleApiClient.personId = null;
		GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
		newProcess(false);
	}

	/** A new wrapper, as after a restart; firstLaunch tells whether it is the process's first start. */
	private static void newProcess(boolean firstLaunch) throws Exception {
		// Nulling s_instance makes the next init build a new wrapper. s_firstLaunch decides
		// whether start-up applies first-launch handling; with auto-login off, that handling
		// clears a kept login.
		for (String name : new String[] { "s_instance", "s_firstLaunch" }) {
			Field f = GoogleServicesWrapper.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, name.equals("s_instance") ? null : firstLaunch);
		}
	}

	/** What the activity does: init in onCreate, onStart. */
	private void start() {
		GoogleServicesWrapper.init(mActivity);
		GoogleServicesWrapper.instance().onStart();
		// onStart may post its connect work to the main looper, and idling runs it before the
		// caller asserts.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences state() {
		return mActivity.getSharedPreferences("G+State", 0);
	}

	/**
	 * Reads the persisted "restore login" flag; an absent key counts as false.
	 */
	private boolean loginKept() {
		return state().getBoolean("GMS_LOGIN_STATE", false);
	}

	/**
	 * Joins every "GMS" message one per line, so a test can search for a single call or an ordered
	 * run such as "unlock first_win\nincrement ten_wins 2\n".
	 */
	private static String asked() {
		StringBuilder s = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GMS")) {
			s.append(item.msg).append('\n');
		}
		return s.toString();
	}

	private void connect() {
		GoogleServicesWrapper.connect();
		idle();
	}

	/**
	 * Pops the next activity started for result, returning null if there is none; each call
	 * consumes one entry.
	 */
	private IntentForResult started() {
		return shadowOf(mActivity).getNextStartedActivityForResult();
	}

	@Test
	public void signInKeepsLoginStateAndAutoLogin() throws Exception {
		start();
		assertFalse(GoogleServicesWrapper.isConnected());
		connect();
		assertTrue(GoogleServicesWrapper.isConnected());
		assertTrue(loginKept());
		assertTrue(mNative.toString().contains("[native] nativeOnGMSConnected"));

		// The read below defaults to true, so getting false proves the wrapper actually wrote the
		// key.
		GoogleServicesWrapper.setWillAutoLogin(false);
		assertFalse(state().getBoolean("GMS_AUTOLOGIN_ON_START", true));
		// onStop drops the connection but keeps the login, so a later start connects again.
		GoogleServicesWrapper.instance().onStop();
		assertFalse(GoogleServicesWrapper.isConnected());
		assertTrue(loginKept());
		GoogleServicesWrapper.instance().onStart();
		idle();
		assertTrue(GoogleServicesWrapper.isConnected());

		// Unlike onStop, disconnect also signs out and clears the kept login.
		GoogleServicesWrapper.disconnect();
		assertFalse(GoogleServicesWrapper.isConnected());
		assertFalse(loginKept());
		assertTrue(asked().contains("signOut"));

		// First start of the process with auto-login off: the kept login is cleared.
		state().edit().putBoolean("GMS_LOGIN_STATE", true).commit();
		// Simulates a fresh process, so start runs the first-launch rules against the preferences
		// written just above.
		newProcess(true);
		start();
		assertFalse(GoogleServicesWrapper.isConnected());
		assertFalse(loginKept());

		// With auto-login on, a kept login connects at start.
		state().edit().putBoolean("GMS_LOGIN_STATE", true).putBoolean("GMS_AUTOLOGIN_ON_START", true).commit();
		newProcess(true);
		start();
		assertTrue(GoogleServicesWrapper.isConnected());
	}

	@Test
	public void connectionFailures() {
		start();
		PendingIntent resolution = PendingIntent.getActivity(mActivity, 0, new Intent("sign-in"), PendingIntent.FLAG_IMMUTABLE);
		GoogleApiClient.failNextConnect = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution);
		connect();
		// 0x9000 is the sign-in resolution request code; the other tests show 0x9001 for
		// achievements, 0x9002 for leaderboards and 0x9003 for shares.
		assertEquals(0x9000, shadowOf(mActivity).getLastIntentSenderRequest().requestCode);
		assertFalse(GoogleServicesWrapper.isConnected());
		// Returning RESULT_OK under the same request code makes the wrapper connect again.
		GoogleServicesWrapper.instance().onActivityResult(0x9000, Activity.RESULT_OK, null);
		idle();
		assertTrue(GoogleServicesWrapper.isConnected());

		// A cancelled resolution clears the kept login.
		GoogleServicesWrapper.instance().onStop();
		GoogleApiClient.failNextConnect = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution);
		connect();
		GoogleServicesWrapper.instance().onActivityResult(0x9000, Activity.RESULT_CANCELED, null);
		idle();
		assertFalse(GoogleServicesWrapper.isConnected());
		assertFalse(loginKept());

		// Reconnect required from a games screen: a new client, and the native side is told.
		connect();
		assertTrue(GoogleServicesWrapper.isConnected());
		// The result arrives under the achievements-screen code 0x9001; RECONNECT_REQUIRED drops
		// the connection and the kept login synchronously, with no idle needed.
		GoogleServicesWrapper.instance().onActivityResult(0x9001, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
		assertFalse(GoogleServicesWrapper.isConnected());
		assertFalse(loginKept());
		assertTrue(mNative.toString().contains("[native] nativeOnGMSSuspended"));

		// No resolution: the native side is told.
		GoogleApiClient.failNextConnect = new ConnectionResult(ConnectionResult.NETWORK_ERROR, null);
		connect();
		assertFalse(GoogleServicesWrapper.isConnected());
		assertTrue(mNative.toString().contains("[native] nativeOnGMSConnectionFailed"));
		// The injected failure applies to one connect only, so this second connect succeeds
		// without resetting failNextConnect.
		connect();
		assertTrue("a later connect is made", GoogleServicesWrapper.isConnected());
	}

	@Test
	public void achievements() {
		start();
		GoogleServicesWrapper.unlockAchievement("first_win");
		GoogleServicesWrapper.incrementAchievement("ten_wins", 2);
		// After removing the connect and disconnect lines, nothing must remain, proving that
		// unlock and increment send nothing while disconnected. The two DCGSW warnings below are
		// one per dropped call.
		assertEquals("", asked().replaceAll("(?m)^(connect|disconnect).*\n", ""));
		assertEquals(2, ShadowLog.getLogsForTag("DCGSW").stream().filter(l -> l.type == android.util.Log.WARN).count());

		// Shown once the connection the call starts is made.
		GoogleServicesWrapper.showAchievements();
		// showAchievements first starts a connection; the screen is launched only once idling lets
		// that connection complete.
		assertNull(started());
		idle();
		IntentForResult shown = started();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
		assertEquals(0x9001, shown.requestCode);

		GoogleServicesWrapper.unlockAchievement("first_win");
		GoogleServicesWrapper.incrementAchievement("ten_wins", 2);
		assertTrue(asked().contains("unlock first_win\nincrement ten_wins 2\n"));
	}

	@Test
	public void leaderboards() {
		start();
		// A score submitted while disconnected is dropped, not queued; the assertion further down
		// checks that 10 never reached the client.
		GoogleServicesWrapper.submitScore("weekly", 10);
		GoogleServicesWrapper.showLeaderboard("weekly");
		assertNull(started());
		idle();
		IntentForResult shown = started();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", shown.intent.getAction());
		assertEquals("weekly", shown.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
		assertEquals(0x9002, shown.requestCode);
		GoogleServicesWrapper.submitScore("weekly", 42);
		assertFalse(asked().contains("submitScore weekly 10"));
		assertTrue(asked().contains("submitScore weekly 42"));

		// After onStop, showAllLeaderboards reconnects by itself and then opens the screen.
		GoogleServicesWrapper.instance().onStop();
		GoogleServicesWrapper.showAllLeaderboards();
		idle();
		shown = started();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", shown.intent.getAction());
		assertEquals(0x9002, shown.requestCode);
	}

	@Test
	public void share() throws Exception {
		start();
		// Registers a resolvable Google+ ACTION_SEND activity for text/plain, so the wrapper finds
		// a share target.
		ResolveInfo plus = new ResolveInfo();
		plus.activityInfo = new ActivityInfo();
		plus.activityInfo.packageName = "com.google.android.apps.plus";
		plus.activityInfo.name = "ShareActivity";
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus").setType("text/plain"), plus);

		GoogleServicesWrapper.share("text/plain", "Beat my score", "https://example.com/game", null);
		Intent sent = started().intent;
		assertEquals("Beat my score", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://example.com/game", sent.getStringExtra("com.google.android.apps.plus.CONTENT_URL"));

		// The photo goes through the cache and the share provider, and is deleted when the share returns.
		byte[] photo = { 1, 2, 3, 4 };
		// With photo bytes, the wrapper writes them to a cache file and shares a content URI from
		// the app's share provider instead of text.
		GoogleServicesWrapper.share("image/png", "", "", photo);
		IntentForResult shared = started();
		assertEquals(0x9003, shared.requestCode);
		Uri uri = shared.intent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.velvovan.DCPortableGameClient.share", uri.getAuthority());
		// Left open: Robolectric closes a ParcelFileDescriptor through java.io internals that JDK 17+ keeps closed.
		assertArrayEquals(photo, mActivity.getContentResolver().openInputStream(uri).readAllBytes());
		// A ".." segment under photo/ must not resolve to a file; the provider answers with
		// FileNotFoundException.
		assertThrows(java.io.FileNotFoundException.class, () -> mActivity.getContentResolver()
				.openInputStream(Uri.parse("content://com.velvovan.DCPortableGameClient.share/photo/..")));
		// The cache file is named after the URI's last path segment, which lets the test check it
		// is deleted once result 0x9003 comes back.
		File file = new File(mActivity.getCacheDir(), uri.getLastPathSegment());
		GoogleServicesWrapper.instance().onActivityResult(0x9003, Activity.RESULT_OK, null);
		assertFalse(file.exists());

		// An empty MIME type makes share throw rather than start anything.
		assertThrows(RuntimeException.class, () -> GoogleServicesWrapper.share("", "text", null, null));

		// Without Play services the error dialog shows instead.
		GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
		// With availability not SUCCESS, share shows the Play services error dialog and starts no
		// activity.
		GoogleServicesWrapper.share("text/plain", "Beat my score", null, null);
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(started());
	}

	@Test
	public void plusOneButtonAndAccount() {
		// The real game activity is used because the +1 button is added to its main_layout.
		DCPortableGameClient game = Robolectric.buildActivity(DCPortableGameClient.class).setup().get();
		idle();
		// The game's C++ side adds the button (hidden) through the activity, then shows it where it likes.
		game.initGooglePlusOneButton("br", 1, 2, 3, 4);
		RelativeLayout main = game.findViewById(game.getResources().getIdentifier("main_layout", "id", game.getPackageName()));
		View button = main.getChildAt(main.getChildCount() - 1);
		assertTrue(button instanceof PlusOneButton);
		assertEquals(View.INVISIBLE, button.getVisibility());
		// Encodes which parent-alignment rules are set as four characters in the order left, top,
		// right, bottom. For example "tl" gives "1100", "br" gives "0011", and "center" sets none,
		// giving "0000".
		int[] rules = { RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM };
		String[] aligns = { "tl", "tr", "bl", "br", "center" };
		String[] expected = { "1100", "0110", "1001", "0011", "0000" };
		for (int i = 0; i < aligns.length; i++) {
			GoogleServicesWrapper.showAppPlusOneButton(aligns[i], 5, 6, 7, 8);
			idle();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
			StringBuilder set = new StringBuilder();
			for (int rule : rules) {
				set.append(lp.getRule(rule) != 0 ? '1' : '0');
			}
			assertEquals(aligns[i], expected[i], set.toString());
			// The second numeric argument, 6, becomes the top margin for every alignment,
			// including "center".
			assertEquals(6, lp.topMargin);
			assertEquals(View.VISIBLE, button.getVisibility());
		}
		GoogleServicesWrapper.hideAppPlusOneButton();
		idle();
		assertEquals(View.INVISIBLE, button.getVisibility());

		GoogleApiClient.account = "player@example.com";
		GoogleApiClient.personId = "1170";
		// Before connecting, the account name is null and the profile id is "", even though the
		// client already has both values set.
		assertNull(GoogleServicesWrapper.getCurrentAccountName());
		assertEquals("", GoogleServicesWrapper.getProfileId());
		connect();
		assertEquals("player@example.com", GoogleServicesWrapper.getCurrentAccountName());
		assertEquals("1170", GoogleServicesWrapper.getProfileId());

		// available() follows GooglePlayServicesUtil.availability directly and needs no
		// connection.
		assertTrue(GoogleServicesWrapper.available());
		GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
		assertFalse(GoogleServicesWrapper.available());
	}
}
