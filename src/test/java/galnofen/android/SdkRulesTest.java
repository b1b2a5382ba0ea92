/*
 * Checks three base rules of the SDK under Robolectric. The first is how PluginManager turns
 * envars keys into plugins and when it calls their load, init and update hooks. The second is how
 * an API call the server rejects comes back to the registered handler's handleFailure, still
 * holding the caller's cargo and callback context. The third is how SerializationHelper turns
 * contexts, JSON, SDK objects, dates, enums, callback proxies, arrays and exceptions into bridge
 * values and back. The first two tests boot the SDK through LifecycleHooks.onCreate so that
 * GalnofenInternal has services, and the second starts GalnofenServer before that boot.
 */
package galnofen.android;

import static galnofen.android.GalnofenSdkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.bannerad.BannerAdSize;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.api.Api;
import galnofen.android.impl.api.ApiPayload;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.android.plugins.ProbePlugin;
import galnofen.bridgehelper.CallbackProxy;
import galnofen.bridgehelper.SerializationHelper;
import galnofen.bridgehelper.bannerad.BannerAdView;
import galnofen.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.galnofen.GalnofenServer;

/** The rules the jobs rest on: plugin manager, error replies, serialization across the bridge. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

	/**
	 * Concrete CallbackProxy subclass, so a TypeToken can name it; the test serializes one to an
	 * int and rebuilds a Proxy with the same callback id.
	 */
	public static class Proxy extends CallbackProxy {
		public Proxy(int callbackId) {
			super(callbackId);
		}
	}

	@Test
	public void pluginManagerCreatesByKeyInitsOnceAndUpdatesOnlyOnChange() throws Exception {
		// Boots the SDK on a set-up activity so GalnofenInternal has services and a context to
		// hand the new manager.
		LifecycleHooks.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
		// A separate manager from the SDK's own, so its plugins and the ProbePlugin events come
		// from this test's envars only.
		PluginManager manager = new PluginManager(GalnofenInternal.getInstance().getGalnofenServices().getGalnofenContext());
		// EVENTS is static and shared by every ProbePlugin instance, so records from earlier boots
		// are cleared first.
		ProbePlugin.EVENTS.clear();
		// An unknown key is skipped; "probe" names ProbePlugin, which waits for its first use.
		manager.loadEnvars(new JSONObject("{\"nosuch\": {}, \"probe\": {\"a\": 1}}"));
		// The same envars again: no second load and no update, because the probe's values did not
		// change.
		manager.loadEnvars(new JSONObject("{\"probe\": {\"a\": 1}}"));
		// One load and no init yet: the plugin is created when its envars load, but init waits
		// until it is used.
		assertEquals(Arrays.asList("load {\"a\":1}"), ProbePlugin.EVENTS);
		// A count of 1 also shows the repeated load did not make a second plugin; init then
		// appears once, ahead of the update, in the final list.
		assertEquals(1, manager.getPlugins(ProbePlugin.class).size());
		// getPlugins matches by type, so Object.class finds the one plugin and String.class finds
		// none.
		assertEquals(1, manager.getPlugins(Object.class).size());
		assertEquals(0, manager.getPlugins(String.class).size());
		// Changed values reach the existing plugin as an update, not as a new load.
		manager.loadEnvars(new JSONObject("{\"probe\": {\"a\": 2}}"));
		assertEquals(Arrays.asList("load {\"a\":1}", "init", "update {\"a\":2}"), ProbePlugin.EVENTS);
	}

	@Test
	public void errorRepliesGoToHandleFailureWithCargoAndContextKept() throws Exception {
		// Starts the local game server that the boot and the API call below talk to.
		GalnofenServer.start();
		LifecycleHooks.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
		GalnofenServices services = GalnofenInternal.getInstance().getGalnofenServices();
		// Copy-on-write lists, because the handlers may add entries off the test thread while
		// await polls.
		List<ApiPayload> failures = new CopyOnWriteArrayList<ApiPayload>();
		List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
		// The handler is registered for a method name the server does not serve, so executing it
		// brings back an error reply.
		services.getApiHandlerRegistry().registerApiHandler(new BaseApiHandler() {
			public String getApiMethod() {
				return "noSuchMethod";
			}

			public void handleResponse(Api api, ApiPayload payload) {
			}

			public void handleFailure(Api api, ApiPayload payload) {
				failures.add(payload);
			}
		});
		// Messages of type probe pushed to this installation are counted here.
		services.getMessageHandlerRegistry().register("probe", messages::add);
		JSONObject cargo = new JSONObject().put("key", 5);
		CallbackContext context = new CallbackContext();
		// Queued for this installation before the call, so the test can check it is still
		// dispatched when the reply is an error.
		GalnofenServer.deliver(DeviceIdentifiers.getInstallationId().getId(), new JSONObject().put("type", "probe").put("n", 1));
		services.getApiManager().execute("noSuchMethod", new JSONObject(), cargo, context);
		// execute is asynchronous; await polls until handleFailure has run.
		await(() -> !failures.isEmpty());

		ApiPayload payload = failures.get(0);
		// assertSame: the very cargo and context objects given to execute come back, not equal
		// copies.
		assertSame(cargo, payload.getApiParams().getCargo());
		assertSame(context, payload.getApiParams().getCallbackContext());
		// The server's code arrives both as the error code and as the start of the exception
		// message.
		assertEquals("unknownMethod", payload.getApiError().getCode());
		GalnofenException error = payload.getApiError().getException(GalnofenException.class);
		assertTrue(error.getMessage(), error.getMessage().startsWith("unknownMethod: "));
		// The message queued before the call was dispatched exactly once, although the reply
		// carried an error.
		assertEquals(1, messages.size());
	}

	@Test
	public void serializationRoundTrips() throws Exception {
		CallbackContext context = new CallbackContext();
		context.put("level", "3");
		// A CallbackContext crosses the bridge as a String and comes back equal to the original.
		String text = SerializationHelper.serialize(context, String.class);
		assertEquals(context, SerializationHelper.deserialize(text, new TypeToken<CallbackContext>() {}));

		JSONObject json = new JSONObject("{\"a\":[1,2]}");
		assertEquals(json.toString(), SerializationHelper.deserialize(SerializationHelper.serialize(json, String.class),
				new TypeToken<JSONObject>() {}).toString());

		// SDK objects cross as their address, the same each time.
		BannerAdView view = new BannerAdView(null);
		// A Java-side SDK object crosses as a numeric address held by the object registry.
		String address = SerializationHelper.serialize(view, String.class);
		// Serializing the same view twice gives the same address, and deserializing it returns
		// that very instance.
		assertEquals(address, SerializationHelper.serialize(view, String.class));
		assertSame(view, SerializationHelper.deserialize(address, new TypeToken<BannerAdView>() {}));
		// An address that maps to no object deserializes to null.
		assertNull(SerializationHelper.deserialize("999999", new TypeToken<BannerAdView>() {}));

		Date date = new Date(1234567L);
		// A Date crosses as its milliseconds in a long, here 1234567.
		long millis = SerializationHelper.serialize(date, Long.class);
		assertEquals(date, SerializationHelper.deserialize(millis, new TypeToken<Date>() {}));
		// An enum constant crosses as an int and maps back to the same constant.
		int ordinal = SerializationHelper.serialize(BannerAdSize.LEADERBOARD_728x90, int.class);
		assertEquals(BannerAdSize.LEADERBOARD_728x90, SerializationHelper.deserialize(ordinal, new TypeToken<BannerAdSize>() {}));
		// A callback proxy crosses as its int callback id; the rebuilt one reports 42 and the
		// INSTANCE callback type.
		Proxy proxy = SerializationHelper.deserialize(SerializationHelper.serialize(new Proxy(42), int.class), new TypeToken<Proxy>() {});
		assertEquals(42, proxy.callbackId());
		assertEquals(CallbackProxy.CallbackType.INSTANCE, proxy.callbackType());

		String[] strings = { "x", "y" };
		// A String array crosses as one String and comes back with the same elements in the same
		// order.
		assertEquals(Arrays.asList(strings), Arrays.asList(SerializationHelper.deserialize(
				SerializationHelper.serialize(strings, String.class), new TypeToken<String[]>() {})));
		// An exception crosses as JSON holding its class name under type and its message.
		assertEquals("{\"type\":\"galnofen.android.GalnofenException\",\"message\":\"bad\"}",
				SerializationHelper.serialize(new GalnofenException("bad"), String.class));
		// null serializes to null rather than to a text form.
		assertNull(SerializationHelper.serialize(null, String.class));
	}
}
