/*
 * Tests the Galnofen SDK core as the game drives it through LifecycleHooks and GalnofenWrapper,
 * talking to a local GalnofenServer. The SDK singleton, GalnofenWrapper's cached cargo and its
 * handler-registered flag are private statics. setUp swaps fresh values into them by reflection
 * and tearDown restores the originals. Replies arrive asynchronously on the main looper, so await
 * polls it until a condition holds. Results are read from stdout, which is teed into a buffer, and
 * from the server's request log.
 */
package galnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import galnofen.android.cppwrapper.GalnofenWrapper;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.plugins.ProbePlugin;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.galnofen.GalnofenServer;

/**
 * Jobs 1, 2, 4 and 5 of the SDK core, each through GalnofenWrapper and LifecycleHooks as the game
 * drives them. Each test boots its own SDK (the process's one is put back afterwards).
 */
@RunWith(RobolectricTestRunner.class)
public class GalnofenSdkTest {
	/**
	 * Static and shared across tests; setUp clears it so each test searches only its own output.
	 */
	private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	private PrintStream systemOut;
	private Object[] kept;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		GalnofenServer.start();
		System.loadLibrary("game");
		systemOut = System.out;
		OUT.reset();
		// Tees output: each println(String) goes both to the buffer and to the real stdout. Other
		// print methods reach only the buffer.
		System.setOut(new PrintStream(OUT, true) {
			@Override
			public void println(String line) {
				super.println(line);
				systemOut.println(line);
			}
		});
		// Order matters: tearDown restores these three values by index 0, 1 and 2.
		kept = new Object[] { swap(GalnofenInternal.class, "instance", null),
				swap(GalnofenWrapper.class, "s_Cargo", new AtomicReference<JSONObject>()),
				swap(GalnofenWrapper.class, "s_registeredApiHandler", new AtomicBoolean()) };
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		System.setOut(systemOut);
		swap(GalnofenInternal.class, "instance", kept[0]);
		swap(GalnofenWrapper.class, "s_Cargo", kept[1]);
		swap(GalnofenWrapper.class, "s_registeredApiHandler", kept[2]);
	}

	/**
	 * Works on static fields only, since it reads and writes with a null target. It returns the
	 * previous value so the caller can put it back.
	 */
	public static Object swap(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, value);
		return old;
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of idling plus a 20 ms sleep give about 10 s. The condition is checked once
		// more after the loop, so "timed out" fires only if it still fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static String out() {
		return OUT.toString();
	}

	@Test
	public void bootKeepsEnvarsAndGivesCargoAtNextBoot() throws Exception {
		LifecycleHooks.onCreate(activity, null);
		GalnofenWrapper.init();
		// The cargo is empty right after the first init because the envars have not yet come back
		// from the server.
		assertEquals(0, GalnofenWrapper.getCargo().length());
		await(() -> GalnofenWrapper.getCargo().has("veltevia"));

		// Next launch: a new SDK reads the kept envars back at boot.
		swap(GalnofenInternal.class, "instance", null);
		swap(GalnofenWrapper.class, "s_Cargo", new AtomicReference<JSONObject>());
		LifecycleHooks.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
		GalnofenWrapper.init();
		assertEquals("dcgt-demo-veltevia", GalnofenWrapper.getCargo().getJSONObject("veltevia").getString("app_id"));
	}

	@Test
	public void talkRepliesReachNativeSide() throws Exception {
		LifecycleHooks.onCreate(activity, null);
		// A successful reply reaches the native side as nativeOnGalnofenApiSuccess, carrying the
		// echoed message and the via block.
		GalnofenWrapper.executeGalnofenApi("talk", "{\"message\": \"hello\"}");
		await(() -> out().contains("[native] nativeOnGalnofenApiSuccess"));
		assertTrue(out(), out().contains("\"echo\":\"hello\"")
				&& out().contains("\"via\":{\"name\":\"c++\",\"ver\":\"5.8.0-SNAPSHOT\",\"platform\":\"c++\"}"));

		// "" sends empty params, which talk refuses with an error reply.
		GalnofenWrapper.executeGalnofenApi("talk", "");
		await(() -> out().contains("[native] nativeOnGalnofenApiFailed"));
		assertTrue(out(), out().contains("badParams"));

		// Malformed params send nothing: only the call after it reaches the server.
		long talks = GalnofenServer.REQUESTS.stream().filter(r -> "talk".equals(r.optString("method"))).count();
		GalnofenWrapper.executeGalnofenApi("talk", "{not json");
		GalnofenWrapper.executeGalnofenApi("talk", "{\"message\": \"after\"}");
		await(() -> out().contains("\"echo\":\"after\""));
		assertEquals(talks + 1, GalnofenServer.REQUESTS.stream().filter(r -> "talk".equals(r.optString("method"))).count());
	}

	@Test
	public void openUdidIsKeptAndAnalyticsStandInsAreCalled() throws Exception {
		OpenUDID_manager.sync(activity);
		String id = GalnofenWrapper.getOpenUDID();
		assertNotNull(id);
		// Syncing with a second activity must give the same id, so the id is persisted rather than
		// generated per activity.
		OpenUDID_manager.sync(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(id, GalnofenWrapper.getOpenUDID());

		GalnofenWrapper.setFlurryUserID("player-7");
		GalnofenWrapper.setNDKCrashReporterMetadata("player-7", "device-9");
		assertTrue(out(), out().contains("[flurry] setUserId player-7")
				&& out().contains("[ndkcrashreporter] setMetadata player-7 device-9"));
	}

	@Test
	public void pluginsComeFromEnvarsAndTakeLifecycleAndNetworkCalls() throws Exception {
		LifecycleHooks.onCreate(activity, null);
		// The served envars name ndkcrashreporter, a preload plugin: it is initialised at once.
		await(() -> out().contains("[ndkcrashreporter] init {\"appVersion\":\"1.0\"}"));
		assertTrue(out(), out().contains("[ndkcrashreporter] setOnlineStatus true"));

		// EVENTS is shared static state; clearing it leaves only this test's probe events.
		ProbePlugin.EVENTS.clear();
		GalnofenInternal.getInstance().getGalnofenServices().getPluginManager()
				.loadEnvars(new JSONObject("{\"probe\": {\"a\": 1}}"));
		assertEquals(Arrays.asList("load {\"a\":1}"), ProbePlugin.EVENTS);
		LifecycleHooks.onResume(activity);
		LifecycleHooks.onPause(activity);
		LifecycleHooks.onDestroy(activity);
		// onPause adds no entry, so the probe records load, init, resume and destroy only.
		assertEquals(Arrays.asList("load {\"a\":1}", "init", "resume", "destroy"), ProbePlugin.EVENTS);

		// Going offline reaches the plugins that take network changes, once.
		Context app = RuntimeEnvironment.getApplication();
		// A null active network means offline. The broadcast is sent twice, and because the first
		// and last positions of "setOnlineStatus false" match, the repeated unchanged state is not
		// forwarded again.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(out(), out().indexOf("setOnlineStatus false"), out().lastIndexOf("setOnlineStatus false"));
		// Confirms that the offline status was forwarded at least once.
		assertFalse(out().indexOf("setOnlineStatus false") < 0);
	}
}
