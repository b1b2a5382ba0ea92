/*
 * Runs the ad-related plugins that the SDK builds from the envars served by GalnofenServer:
 * AmazonadsPlugin for banners, TrialpayPlugin and W3iPlugin for takeovers, and the crash
 * reporter's console output. boot swaps out the process SDK, starts the server, boots a fresh SDK
 * on a new activity and waits until an AdPlugin exists; restore puts System.out and the old SDK
 * back. Game plays the caller's part: it builds banner and takeover requests and appends each
 * callback it receives to the shared events list. The tests compare that list, in order, after
 * idling the main looper. System.out is teed into OUT so that plugin log lines can be searched.
 */
package galnofen.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static galnofen.android.GalnofenSdkTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.nativex.common.ReferralReceiver;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.enums.AdEvent;
import com.trialpay.android.base.TrialpayManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import galnofen.android.LifecycleHooks;
import galnofen.android.appevent.AppEventCallback;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.exception.BannerAdException;
import galnofen.android.bannerad.impl.plugin.interfaces.AdPlugin;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.core.ui.Dimension;
import galnofen.android.GalnofenSdkTest;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;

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
 * Issue 6, jobs 1 to 4: the ad plugins as the plugin manager creates them from the served envars,
 * given banner and takeover requests built as the game builds them. Each test boots its own SDK
 * (the process's one is put back afterwards).
 */
@RunWith(RobolectricTestRunner.class)
public class AdPluginsTest {
	/**
	 * Static, so one buffer serves every test instance; boot resets it.
	 */
	static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
	/**
	 * The real console stream, kept so restore can put it back and the tee can still print to it.
	 */
	private PrintStream systemOut;
	/**
	 * The process's SDK instance, held aside while each test runs on its own.
	 */
	private Object kept;
	Activity activity;
	/**
	 * The callbacks of every Game in a test, in arrival order; the assertions depend on that
	 * order.
	 */
	final List<String> events = new ArrayList<String>();

	@Before
	public void boot() throws Exception {
		systemOut = System.out;
		OUT.reset();
		// Tee: lines go into OUT for the assertions and still reach the console. Only
		// println(String) is overridden, so other print calls reach OUT alone.
		System.setOut(new PrintStream(OUT, true) {
			@Override
			public void println(String line) {
				super.println(line);
				systemOut.println(line);
			}
		});
		// Cleared so that the key found afterwards can only have been set by this boot's envars.
		AdRegistration.appKey = null;
		// Nulls GalnofenInternal's instance so that the onCreate below boots a new SDK; the old
		// one is returned and kept.
		kept = swapSdk(null);
		GalnofenServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LifecycleHooks.onCreate(activity, null);
		// Plugins exist only after the envars arrive from the server, which happens
		// asynchronously.
		await(() -> !plugins().getPlugins(AdPlugin.class).isEmpty());
	}

	@After
	public void restore() throws Exception {
		System.setOut(systemOut);
		swapSdk(kept);
	}

	/**
	 * Writes the static instance field and returns its previous value, so the caller can put it
	 * back later.
	 */
	static Object swapSdk(Object sdk) throws Exception {
		return GalnofenSdkTest.swap(GalnofenInternal.class, "instance", sdk);
	}

	static PluginManager plugins() {
		return GalnofenInternal.getInstance().getGalnofenServices().getPluginManager();
	}

	/**
	 * Returns the first plugin of the given interface that is also an instance of pluginClass, and
	 * fails the test when there is none.
	 */
	static <T> T plugin(Class<T> type, Class<?> pluginClass) {
		for (T plugin : plugins().getPlugins(type)) {
			if (pluginClass.isInstance(plugin)) return plugin;
		}
		throw new AssertionError("no " + pluginClass);
	}

	/**
	 * Runs everything posted to the main looper, so callbacks queued there reach Game before the
	 * assertions.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Going offline clears the shadow's active network; going online only broadcasts again. In
	 * both cases the CONNECTIVITY_ACTION broadcast lets receivers re-check, and idle delivers it.
	 */
	static void setOnline(boolean online) {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) shadowOf(manager).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** The game's side of one request: records what its callback gets into events. */
	class Game implements BannerAdCallback, TakeoverCallback {
		/**
		 * Prefixes each entry this Game adds to events.
		 */
		final String name;
		/**
		 * Whether onTakeoverLoad calls showBuiltInView; when it is false, the plugins report a
		 * fail after the load.
		 */
		final boolean show;
		/**
		 * The last banner response, kept so a test can reach the ad view inside it.
		 */
		BannerAdResponse response;

		Game(String name, boolean show) {
			this.name = name;
			this.show = show;
		}

		public void onBannerAdLoad(BannerAdEvent event, BannerAdResponse response) {
			this.response = response;
			events.add(name + " load");
		}

		public void onBannerAdDismiss(BannerAdEvent event) {
			events.add(name + " dismiss");
		}

		public void onBannerAdFail(BannerAdEvent event, BannerAdException e) {
			// Also records whether the event's exception list holds e, which shows the failure is
			// stored on the event as well.
			events.add(name + " fail " + e.getMessage() + " " + event.getExceptions().contains(e));
		}

		public void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response) {
			// showBuiltInView has to be called inside the load callback; the hidden cases below
			// show that skipping it gives a fail after the load.
			if (show) response.showBuiltInView();
			events.add(name + " load");
		}

		public void onTakeoverFail(TakeoverEvent event, TakeoverException e) {
			events.add(name + " fail " + e.getMessage());
		}

		public void onTakeoverDismiss(TakeoverEvent event) {
			events.add(name + " dismiss");
		}

		BannerAdEvent banner(Activity activity, int width, int height) {
			return new BannerAdEvent(activity, new Dimension(width, height), this);
		}

		/**
		 * The placement comes from the name, for example placement-offerwall for a Game named
		 * offerwall, which the W3i test looks for in fetchAd and showAd.
		 */
		TakeoverRequest takeover(String feature) {
			return new TakeoverRequest(activity, feature, "placement-" + name, this);
		}
	}

	@Test
	public void amazonAdsLoadFailDismissDestroyAndFollowOnlineState() throws Exception {
		// Job 1: the envars' key and flags, applied on load; an update without appKey keeps the key.
		assertEquals("dcgt-demo-amazon-key", AdRegistration.appKey);
		assertTrue(AdRegistration.testing && AdRegistration.logging);
		// This update sets only autoSize; the key survives and both flags end up false.
		plugins().loadEnvars(new JSONObject("{\"amazonads\": {\"autoSize\": false}}"));
		assertEquals("dcgt-demo-amazon-key", AdRegistration.appKey);
		assertFalse(AdRegistration.testing || AdRegistration.logging);

		AdPlugin amazon = plugin(AdPlugin.class, AmazonadsPlugin.class);
		Game fixed = new Game("fixed", false);
		// With autoSize off, a 400x100 banner gets the fixed size 320x50.
		amazon.loadAd(fixed.banner(activity, 400, 100));
		idle();
		assertEquals(Arrays.asList("fixed load"), events);
		AdLayout view = (AdLayout) fixed.response.getBannerAdView();
		assertEquals("320x50", view.getAdSize().toString());
		// Collapsing the view reaches the game as a dismiss.
		view.collapse();
		assertEquals("fixed dismiss", events.get(1));
		// The largest size that fits the banner; when none fits, the nearest one.
		for (String fit : new String[] { "800x300 300x250", "200x40 300x50" }) {
			Game game = new Game(fit, false);
			String[] size = fit.split("[x ]");
			amazon.loadAd(game.banner(activity, Integer.parseInt(size[0]), Integer.parseInt(size[1])));
			idle();
			assertEquals(fit, size[0] + "x" + size[1] + " " + ((AdLayout) game.response.getBannerAdView()).getAdSize());
		}
		events.clear();

		plugins().loadEnvars(new JSONObject("{\"amazonads\": {\"autoSize\": true}}"));
		Game auto = new Game("auto", false);
		// A second activity, so that destroying it below can be shown to touch only its own views.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		amazon.loadAd(auto.banner(other, 400, 100));
		// Makes the next AdLayout load fail with no fill; finally resets it so later loads
		// succeed.
		AdLayout.failLoads = true;
		try {
			amazon.loadAd(new Game("failed", false).banner(activity, 320, 50));
		} finally {
			AdLayout.failLoads = false;
		}
		// Both loads report through the looper, so they are checked only after idle.
		idle();
		assertSame(AdSize.SIZE_AUTO, ((AdLayout) auto.response.getBannerAdView()).getAdSize());
		assertEquals(Arrays.asList("auto load",
				"failed fail Amazon Ads Returned fail (NO_FILL):no ad to show true"), events);

		// Only the destroyed activity's ad views go.
		LifecycleHooks.onDestroy(other);
		assertTrue(((AdLayout) auto.response.getBannerAdView()).isDestroyed());
		assertFalse(view.isDestroyed());
		// Reads the plugin's private proxies map by reflection to show the destroyed activity is
		// gone from its values.
		Field proxies = AmazonadsPlugin.class.getDeclaredField("proxies");
		proxies.setAccessible(true);
		assertFalse("its entries are dropped", ((Map<?, ?>) proxies.get(amazon)).containsValue(other));

		// Job 4: the crash reporter (preload) had its envars at boot and hears the network going.
		assertTrue(amazon.isAvailable(fixed.banner(activity, 1, 1)));
		setOnline(false);
		assertFalse(amazon.isAvailable(fixed.banner(activity, 1, 1)));
		assertTrue(OUT.toString(), OUT.toString().contains("[ndkcrashreporter] init {\"appVersion\":\"1.0\"}")
				&& OUT.toString().contains("[ndkcrashreporter] setOnlineStatus false"));
	}

	@Test
	public void trialpayOpensOfferwallsAndDismissesThemInOrder() throws Exception {
		// Job 2; without its integration code the plugin does not start, and is never handed out.
		PluginManager bare = new PluginManager(GalnofenInternal.getInstance().getGalnofenServices().getGalnofenContext());
		bare.loadEnvars(new JSONObject("{\"trialpay\": {}}"));
		assertTrue(bare.getPlugins(TakeoverPlugin.class).isEmpty());
		// Asking a second time still yields nothing, so the plugin is not started later either.
		assertTrue(bare.getPlugins(TakeoverPlugin.class).isEmpty());
		// Cleared before the SDK's own plugin is first asked for, so the registerVic found next
		// comes from its start on that first use.
		TrialpayManager.getInstance(activity).calls.clear();
		TakeoverPlugin trialpay = plugin(TakeoverPlugin.class, TrialpayPlugin.class);
		TrialpayManager manager = TrialpayManager.getInstance(activity);
		assertTrue(manager.calls.contains("registerVic _ dcgt-demo-trialpay"));

		// setDefaultValues fills a null feature with offerwall.
		TakeoverRequest first = trialpay.setDefaultValues(new Game("first", true).takeover(null));
		assertEquals("offerwall", first.getFeature());
		trialpay.loadTakeover(first);
		trialpay.loadTakeover(new Game("second", true).takeover("offerwall"));
		trialpay.loadTakeover(new Game("hidden", false).takeover("offerwall"));
		TakeoverRequest video = new Game("video", true).takeover("video");
		// video is not a supported feature: isAvailable says no, and loading it reports a fail.
		assertFalse(trialpay.isAvailable(video));
		trialpay.loadTakeover(video);
		idle();
		// Three offerwall loads but only two opens: the hidden one never called showBuiltInView.
		assertEquals(2, Collections.frequency(manager.calls, "openOfferwall _"));
		// Loads come first, then the fails, then the dismisses in the order the offerwalls were
		// opened.
		assertEquals(Arrays.asList("first load", "second load", "hidden load",
				"hidden fail Not showing TrialPay takeover. Reason: [takeoverResponse showBuiltInView] not called",
				"video fail Feature video is not supported", "first dismiss", "second dismiss"), events);
		// The unsupported-feature failure is recorded on the request's event once.
		assertEquals(1, video.getTakeoverEvent().getExceptions().size());
	}

	@Test
	public void w3iSessionsTakeoversRewardsReferralsAndEvents() throws Exception {
		// Job 3: sessions on create and resume; resume also redeems the credited currency.
		MonetizationManager.calls.clear();
		List<JSONObject> routed = new ArrayList<JSONObject>();
		// Product messages the plugin routes are collected here.
		GalnofenInternal.getInstance().getGalnofenServices().getMessageHandlerRegistry().register("product", routed::add);
		// A credited balance of 5 waits to be redeemed; resume routes it as a product message with
		// quantity 5.
		MonetizationManager.credited.add(new Balance("5"));
		// After the clear, this create and the resume below each start a session, which gives the
		// two createSession calls.
		LifecycleHooks.onCreate(activity, null);
		LifecycleHooks.onResume(activity);
		idle();
		assertEquals(2, Collections.frequency(MonetizationManager.calls, "createSession 1000"));
		assertEquals("[{\"type\":\"product\",\"productId\":\"coins_100\",\"quantity\":5,\"source\":\"w3i\"}]",
				routed.toString());

		TakeoverPlugin w3i = plugin(TakeoverPlugin.class, W3iPlugin.class);
		// Each of these three features is available and loads.
		for (String feature : new String[] { "featured", "offerwall", "video" }) {
			TakeoverRequest request = new Game(feature, true).takeover(feature);
			assertTrue(w3i.isAvailable(request));
			w3i.loadTakeover(request);
		}
		assertEquals("featured", w3i.setDefaultValues(new Game("default", true).takeover(null)).getFeature());
		assertFalse(w3i.isAvailable(new Game("banner", true).takeover("banner")));
		// An unsupported feature fetches nothing, so no fetchAd call appears for placement-banner.
		w3i.loadTakeover(new Game("banner", true).takeover("banner"));
		idle();
		assertTrue(MonetizationManager.calls.containsAll(Arrays.asList("fetchAd placement-offerwall",
				"showAd placement-offerwall")));
		assertFalse(MonetizationManager.calls.contains("fetchAd placement-banner"));
		// NO_AD and ERROR fetch results each make the load fail with its own message; finally
		// resets the result so later loads fetch normally.
		for (AdEvent result : new AdEvent[] { AdEvent.NO_AD, AdEvent.ERROR }) {
			MonetizationManager.fetchResult = result;
			try {
				w3i.loadTakeover(new Game(result.name(), true).takeover("video"));
			} finally {
				MonetizationManager.fetchResult = AdEvent.FETCHED;
			}
		}
		w3i.loadTakeover(new Game("hidden", false).takeover("featured"));
		idle();
		// The banner fail heads the list although it was requested last: it is reported at once,
		// while the others' loads and dismisses wait for idle.
		assertEquals(Arrays.asList("banner fail Feature banner is not supported", "featured load", "offerwall load", "video load",
				"featured dismiss", "offerwall dismiss", "video dismiss", "NO_AD fail No Ad can be shown",
				"ERROR fail Takeover Fail", "hidden load",
				"hidden fail Not showing W3i takeover. Reason: [takeoverResponse showBuiltInView] not called"), events);

		// Without a default product id, redeemed currency routes nothing.
		plugins().loadEnvars(new JSONObject("{\"w3i\": {\"appId\": \"1000\", \"ppa\": {\"levelUp\": 1002, \"bad\": \"x\"}}}"));
		MonetizationManager.credited.add(new Balance("7"));
		// Redeems the credited 7, but routed stays at one entry.
		plugin(MessagesPlugin.class, W3iPlugin.class).checkMessages();
		idle();
		assertEquals(1, routed.size());

		plugin(InstallReferralPlugin.class, W3iPlugin.class).onInstall(activity,
				new Intent().putExtra("referrer", "utm_source=dcgt"));
		assertEquals("utm_source=dcgt", ReferralReceiver.referrer);

		// Only levelUp maps to a numeric action; bad and unmapped make no call, so there is one
		// actionTaken in all.
		AppEventCallback appEvents = plugin(AppEventCallback.class, W3iPlugin.class);
		appEvents.onEvent("levelUp", null, activity);
		appEvents.onEvent("bad", null, activity);
		appEvents.onEvent("unmapped", null, activity);
		assertEquals(1, MonetizationManager.calls.stream().filter(c -> c.startsWith("actionTaken")).count());
		assertTrue(MonetizationManager.calls.contains("actionTaken 1002"));

		setOnline(false);
		assertFalse(w3i.isAvailable(new Game("offline", true).takeover("featured")));
		LifecycleHooks.onDestroy(activity);
		// Destroyed twice, yet release is called once.
		LifecycleHooks.onDestroy(activity);
		assertEquals(1, Collections.frequency(MonetizationManager.calls, "release"));
	}
}
