/*
 * Robolectric tests of the game's main activity, DCPortableGameClient. Each test launches it
 * through launch, which sets the requested orientation before setup and then runs pending
 * main-looper tasks. Modules report through the Android log, so many checks read ShadowLog through
 * logs, which filters by tag, trims the activity suffix and clears the log for the next check. The
 * tests cover launch setup, starting VelteVia from the cargo, lifecycle fan-out to modules, OAuth
 * callbacks, sensor orientation, dialogs, permissions, keys, immersive mode, the main-thread
 * helper and banner placement. Some start local test servers or swap static fields, and put the
 * fields back in finally.
 */
package com.velvovan.DCPortableGameClient;

import static android.content.pm.ActivityInfo.*;
import static galnofen.android.GalnofenSdkTest.await;
import static galnofen.android.GalnofenSdkTest.swap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velvovan.DCPortableGameClient.utility.AlertDialogFragment;
import com.velvovan.DCPortableGameClient.utility.LoadingDialogFragment;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import galnofen.android.DeviceIdentifiers;
import galnofen.android.bannerad.BannerAdSize;
import galnofen.android.cppwrapper.GalnofenWrapper;
import galnofen.android.impl.GalnofenInternal;
import galnofen.bridgehelper.ObjectManager;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.bridgehelper.bannerad.BannerAdView;
import server.galnofen.GalnofenServer;
import server.oauth.OAuthServer;
import server.veltevia.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DCPortableGameClientTest {

	/**
	 * URI of the auto-rotate setting, used both to find the activity's content observer and to
	 * notify it.
	 */
	private static final Uri AUTO_ROTATE = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
	/**
	 * The flags immersive mode sets. Checks mask the view's visibility with them, so other flags
	 * do not matter.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	@Before
	public void setUp() {
		// Each test's calls to logs then see only the lines logged during that test.
		ShadowLog.clear();
	}

	// Robolectric leaves the manifest's screenOrientation out: the test sets it as Android would.
	private static ActivityController<DCPortableGameClient> launch(int orientation) {
		ActivityController<DCPortableGameClient> controller = Robolectric.buildActivity(DCPortableGameClient.class);
		// Set on the activity before setup, so onCreate already sees the requested orientation.
		controller.get().setRequestedOrientation(orientation);
		controller.setup();
		idle();
		return controller;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setAutoRotate(Activity activity, int on) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on);
		// notifyChange fires the registered observer, so the next assertion sees the orientation
		// pinned or released.
		activity.getContentResolver().notifyChange(AUTO_ROTATE, null);
	}

	// "tag message" of the log lines with these tags, since the last call.
	private static List<String> logs(String... tags) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (Arrays.asList(tags).contains(item.tag)) {
				// Drops ", activity " and everything after it, so "x, activity Foo@1a2b" becomes
				// "x" and lines do not depend on the activity's string form.
				lines.add(item.tag + " " + item.msg.replaceAll(", activity .*", ""));
			}
		}
		ShadowLog.clear();
		return lines;
	}

	private static View mainLayout(Activity activity) {
		return activity.findViewById(R.id.main_layout);
	}

	@Test
	public void launchRunsOnCreateToItsEnd() {
		DCPortableGameClient activity = launch(SCREEN_ORIENTATION_SENSOR_LANDSCAPE).get();

		// The auto-rotate observer is registered and ran once: auto-rotate is off, so the sensor
		// orientation is pinned.
		assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(AUTO_ROTATE).size());
		// Auto-rotate is off at launch, so SENSOR_LANDSCAPE is pinned to LANDSCAPE.
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertNotNull(GalnofenWrapper.getOpenUDID());
		// Some permission request was made during onCreate. Which ones is checked in
		// grantAllRequestsMissingPermissionsAndResultsReachPermissionManager.
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
		assertSame(activity, DCPortableGameClient.getActivity());
		assertSame(activity, GalnofenInternal.getInstance().getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
		assertEquals(RelativeLayout.class, mainLayout(activity).getClass());
		assertTrue(activity.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertTrue(activity.findViewById(R.id.textField) instanceof Cocos2dxEditText);
		assertEquals(IMMERSIVE, mainLayout(activity).getSystemUiVisibility() & IMMERSIVE);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotNull(GoogleServicesWrapper.instance());
	}

	// Launch, second part: the push module starts, and the cargo kept by the first launch turns
	// VelteVia on at the next. The SDK is booted afresh here (the process's one is put back).
	@Test
	public void secondLaunchStartsVelteViaFromTheCargo() throws Exception {
		GalnofenServer.start();
		AdServer.start();
		// The Galnofen singleton is set to null and the cargo replaced by an empty one, so this
		// test boots the SDK afresh. swap returns the value it replaced, and the finally block
		// puts those values back.
		Object[] kept = { swap(GalnofenInternal.class, "instance", null),
				swap(GalnofenWrapper.class, "s_Cargo", new AtomicReference<JSONObject>()) };
		try {
			ActivityController<DCPortableGameClient> controller = launch(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			assertTrue(logs("DCPortableGameClient", "VelteVia").contains("DCPortableGameClient Push Notification Module is Ready"));
			// Waits until the first launch has written the veltevia cargo entry; recreating before
			// then would run onCreate without it.
			await(() -> GalnofenWrapper.getCargo().has("veltevia"));
			controller.recreate();
			idle();
			String installId = DeviceIdentifiers.getInstallationId().getId();
			// The app ID comes from the cargo, and the install ID from DeviceIdentifiers.
			assertTrue(logs("VelteVia").contains("VelteVia onCreate: dcgt-demo-veltevia " + installId));
			controller.pause().stop().destroy();
		} finally {
			swap(GalnofenInternal.class, "instance", kept[0]);
			swap(GalnofenWrapper.class, "s_Cargo", kept[1]);
		}
	}

	@Test
	public void lifecycleReachesModulesInOrderAndScreenOffKeepsGlViewPaused() {
		ActivityController<DCPortableGameClient> controller = launch(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		DCPortableGameClient activity = controller.get();
		String[] tags = { "Cocos2dxGLSurfaceView", "NativeAdsManager", "CameraBaseView", "VideoPlayerView",
				"InstagramService", "MediaPicker", "SocialShareNativeController", "FacebookManager" };
		// Clears the lines logged during launch.
		logs();

		controller.pause();
		// The first pause reaches the GL, camera and video views. NativeAdsManager logs only on
		// resume.
		assertEquals(Arrays.asList("Cocos2dxGLSurfaceView onPause", "CameraBaseView onPause", "VideoPlayerView onPause"), logs(tags));

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"));
		// The intent arrives while the activity is paused. It survives the screen-off resume and
		// is cleared by the screen-on resume below.
		controller.newIntent(intent);
		assertSame(intent, activity.getIntent());

		// Screen off: the GL view stays paused, the intent is kept, and the next pause leaves the GL view alone.
		PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		shadowOf(power).setIsScreenOn(false);
		// With the screen off, the GL view is left out of this pause, because it stayed paused
		// since the last one.
		controller.resume().pause();
		assertEquals(Arrays.asList("CameraBaseView onPause", "VideoPlayerView onPause"), logs(tags));
		assertSame(intent, activity.getIntent());

		shadowOf(power).setIsScreenOn(true);
		controller.resume();
		assertEquals(Arrays.asList("Cocos2dxGLSurfaceView onResume", "NativeAdsManager onResume", "CameraBaseView onResume",
				"VideoPlayerView onResume"), logs(tags));
		// The screen-on resume handled the intent and cleared it.
		assertNull(activity.getIntent());

		activity.onActivityResult(7, Activity.RESULT_OK, null);
		// Request code 7 and RESULT_OK, which is -1, appear in the lines as "7 -1 null".
		assertEquals(Arrays.asList("InstagramService onActivityResult", "MediaPicker onActivityResult 7 -1 null",
				"SocialShareNativeController onActivityResult 7 -1 null", "FacebookManager onActivityResult 7 -1 null"), logs(tags));

		controller.saveInstanceState(new Bundle()).pause().stop().destroy();
		assertEquals(Arrays.asList("Cocos2dxGLSurfaceView onPause", "CameraBaseView onPause", "VideoPlayerView onPause",
				"FacebookManager onDestroy"), logs(tags));
		// Destroy unregisters the auto-rotate observer and clears the lifecycle handler's current
		// activity.
		assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(AUTO_ROTATE).isEmpty());
		assertNull(GalnofenInternal.getInstance().getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
	}

	private static void callback(ActivityController<DCPortableGameClient> controller, String uri) {
		// Delivers a callback link the way a returning browser would: pause, new intent, then
		// resume.
		controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).resume();
	}

	private static OAuthConnector connector(String service) {
		return OAuthConnector.instantMap.get(service);
	}

	@Test
	public void oauthCallbackExchangesTheVerifierAtItsService() throws Exception {
		OAuthServer.start();
		ActivityController<DCPortableGameClient> controller = launch(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		String scheme = "oauth-com.velvovan.dcportablegameclient://";
		// Cleared, so the polling loop below can tell when each exchange has stored a token.
		connector("twitter").mAccessToken = null;
		connector("tumblr").mAccessToken = null;

		callback(controller, scheme + "twitter?oauth_token=request-t&oauth_verifier=verifier-t");
		callback(controller, scheme + "tumblr?oauth_token=request-u&oauth_verifier=verifier-u");
		// Polls for up to 100 × 100 ms, that is 10 s, because the exchange completes off the
		// calling thread.
		for (int i = 0; i < 100 && (connector("twitter").mAccessToken == null || connector("tumblr").mAccessToken == null); i++) {
			Thread.sleep(100);
		}
		assertFalse(connector("twitter").mAccessToken.getSecret().isEmpty());
		// Each service's exchange produced its own token.
		assertNotEquals(connector("twitter").mAccessToken, connector("tumblr").mAccessToken);

		connector("twitter").mAccessToken = null;
		// Three callbacks that must not set the twitter token: one without a verifier, one with
		// another scheme, and one for another service.
		callback(controller, scheme + "twitter?oauth_token=request-t");
		callback(controller, "oauth-other://twitter?oauth_token=request-t&oauth_verifier=verifier-t");
		callback(controller, scheme + "facebook?oauth_token=request-t&oauth_verifier=verifier-t");
		Thread.sleep(500);
		// After half a second, the twitter token is still null.
		assertNull(connector("twitter").mAccessToken);
	}

	@Test
	public void sensorChangesMapIntoTheLaunchFamilyOnlyWithAutoRotate() {
		// Auto-rotate is switched on before launch, so the sensor orientation is not pinned.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		DCPortableGameClient activity = launch(SCREEN_ORIENTATION_SENSOR_LANDSCAPE).get();
		assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		OrientationManager sensor = OrientationManager.getInstance();

		sensor.onOrientationChanged(2); // portrait
		// A portrait reading requests LANDSCAPE, the landscape orientation of the launch family.
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// Once per change: portrait held requests nothing more.
		activity.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		sensor.onOrientationChanged(12);
		// Readings of 2 and 12 are both portrait, so the second requests nothing new.
		assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		sensor.onOrientationChanged(170); // reverse portrait
		assertEquals(SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
		// The same family again requests nothing.
		activity.setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		sensor.onOrientationChanged(100); // reverse landscape
		// A reverse-landscape reading is already in the family and is left as it is.
		assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

		// Auto-rotate off pins the sensor orientation, and the sensor no longer counts.
		setAutoRotate(activity, 0);
		// Turning auto-rotate off pins the orientation at once, and after that sensor readings are
		// ignored.
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		sensor.onOrientationChanged(100);
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		setAutoRotate(activity, 1);
		// Turning auto-rotate on again releases the pin.
		assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

		// A portrait launch maps landscape readings into its own family: 280 gives PORTRAIT and
		// 100 gives REVERSE_PORTRAIT.
		activity = launch(SCREEN_ORIENTATION_SENSOR_PORTRAIT).get();
		sensor.onOrientationChanged(280); // landscape
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		sensor.onOrientationChanged(100);
		assertEquals(SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
		setAutoRotate(activity, 0);
	}

	// The game's side shows an alert and a loading dialog, from any thread.
	@Test
	public void dialogsShowTheirTextReplaceTheirPredecessorsAndDismiss() {
		// Alerts and loading dialogs each live under a fixed fragment tag, "DIALOG" and "LOADING",
		// so a new one replaces the fragment under its tag.
		FragmentManager fragments = launch(SCREEN_ORIENTATION_SENSOR_LANDSCAPE).get().getSupportFragmentManager();
		AlertDialogFragment.showAlert("Welcome", "Hello");
		idle();
		Fragment first = fragments.findFragmentByTag("DIALOG");
		AlertDialogFragment.showAlert("Reward", "50 gems");
		idle();
		// The first alert's fragment was removed when the second was shown.
		assertFalse(first.isAdded());
		AlertDialog alert = (AlertDialog) ((DialogFragment) fragments.findFragmentByTag("DIALOG")).getDialog();
		assertTrue(alert.isShowing());
		assertEquals("Reward 50 gems", shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());
		assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		LoadingDialogFragment.showLoading("Loading level");
		idle();
		Fragment loading = fragments.findFragmentByTag("LOADING");
		LoadingDialogFragment.showLoading("Saving");
		idle();
		assertFalse(loading.isAdded());
		ProgressDialog progress = (ProgressDialog) ((DialogFragment) fragments.findFragmentByTag("LOADING")).getDialog();
		// The loading dialog is an indeterminate progress spinner.
		assertTrue(progress.isShowing() && progress.isIndeterminate());
		assertEquals("Saving", shadowOf(progress).getMessage());
		LoadingDialogFragment.dismissLoading();
		idle();
		// Dismissing removes the loading fragment entirely.
		assertNull(fragments.findFragmentByTag("LOADING"));

		// Without a host the call is only logged.
		LoadingDialogFragment.setHost(null);
		LoadingDialogFragment.showLoading("Nowhere");
		idle();
		assertEquals(Arrays.asList("LoadingDialogFragment No host to show the loading dialog Nowhere"), logs("LoadingDialogFragment"));
	}

	@Test
	public void grantAllRequestsMissingPermissionsAndResultsReachPermissionManager() {
		// INTERNET is granted up front, so it is left out of the request, while the three missing
		// permissions are asked for in one call.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		DCPortableGameClient activity = launch(SCREEN_ORIENTATION_SENSOR_LANDSCAPE).get();
		String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Arrays.asList(android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.CAMERA), Arrays.asList(requested));
		logs();
		// -1 is PackageManager.PERMISSION_DENIED, which PermissionManager logs as "denied".
		activity.onRequestPermissionsResult(0, new String[] { android.Manifest.permission.CAMERA }, new int[] { -1 });
		assertEquals(Arrays.asList("PermissionManager request 0: android.permission.CAMERA denied"), logs("PermissionManager"));
	}

	@Test
	public void keysImmersiveModeAndMainThreadActOnTheLiveActivity() throws Exception {
		DCPortableGameClient activity = launch(SCREEN_ORIENTATION_SENSOR_LANDSCAPE).get();
		logs();
		activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// The key is passed on to the GL view with its key code.
		assertEquals(Arrays.asList("Cocos2dxGLSurfaceView onKeyDown " + KeyEvent.KEYCODE_A), logs("Cocos2dxGLSurfaceView"));

		View main = mainLayout(activity);
		main.setSystemUiVisibility(0);
		// The call restores the flags at once. Clearing them again and idling 3 s shows that a
		// delayed restore also runs.
		activity.restoreImmersiveModeDelayed();
		assertEquals(IMMERSIVE, main.getSystemUiVisibility() & IMMERSIVE);
		main.setSystemUiVisibility(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(IMMERSIVE, main.getSystemUiVisibility() & IMMERSIVE);

		// Robolectric's surface holder keeps nothing: the call only has to reach the live GL view.
		activity.setKeepScreenOn(true);

		final boolean[] ran = { false };
		// Posted from a worker thread. The task checks its own looper, and idle() below runs it on
		// the main looper.
		Thread game = new Thread(() -> DCPortableGameClient.runOnMainThread(() -> ran[0] = Looper.myLooper() == Looper.getMainLooper()));
		game.start();
		game.join();
		idle();
		assertTrue(ran[0]);
	}

	// Issue 4, job 3: the game hands over a retained banner view and its serialized size.
	@Test
	public void bannerAdViewGoesIntoTheMainLayoutAtItsSize() {
		DCPortableGameClient activity = launch(SCREEN_ORIENTATION_SENSOR_LANDSCAPE).get();
		View banner = new View(activity);
		// retainObject returns the address the game side passes back to setBannerAdView.
		long address = ObjectManager.retainObject(new BannerAdView(banner));
		// The size is sent as the int the game serializes it to.
		int size = SerializationHelper.serialize(BannerAdSize.MEDIUM_RECTANGLE_300x250, Integer.class);
		GalnofenWrapper.setBannerAdView(address, size);
		GalnofenWrapper.setBannerAdView(address + 1000, size); // unknown address: only logged
		idle();
		float density = activity.getResources().getDisplayMetrics().density;
		assertSame(mainLayout(activity), banner.getParent());
		// 300 × 250 dp scaled by density and rounded: at a density of 1.5 that gives 450 × 375
		// pixels.
		assertEquals(Math.round(300 * density), banner.getLayoutParams().width);
		assertEquals(Math.round(250 * density), banner.getLayoutParams().height);

		// Relaid out into the next activity's layout.
		DCPortableGameClient next = launch(SCREEN_ORIENTATION_SENSOR_LANDSCAPE).get();
		// A later launch moves the same banner view into the new activity's main layout.
		assertSame(mainLayout(next), banner.getParent());
	}
}
