/*
 * Checks push registration end to end. launch boots a fresh SDK on a new activity and picks up its
 * PushNotificationModule and install id. startPush calls PushNotificationManager.init by
 * reflection, and the results are read from the module, the SDK store, the check list's
 * setPushToken task and the server's PushMethods records. Push needs the envars to have arrived,
 * hence awaitEnvars; keep and restore save and put back the process SDK and the
 * GoogleCloudMessaging failure flag.
 */
package galnofen.android.plugins;

import static galnofen.android.GalnofenSdkTest.await;
import static galnofen.android.plugins.AdPluginsTest.swapSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.LifecycleHooks;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.GalnofenServices;
import galnofen.android.impl.modules.PushNotificationModule;
import galnofen.android.pushnotification.PushNotificationServiceProvider;
import galnofen.android.pushnotification.RegisterPushNotificationCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.galnofen.GalnofenServer;
import server.galnofen.PushMethods;

/**
 * Issue 6, job 5: push registration as the activity starts it (PushNotificationManager.init, loaded
 * by name), through PushNotificationModule, the gcm plugin and the game server. Each launch boots
 * its own SDK (the process's one is put back afterwards).
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	private Object kept;
	private GalnofenServices services;
	private PushNotificationModule module;
	private String installId;

	@Before
	public void keep() throws Exception {
		GalnofenServer.start();
		// Keeps the process SDK; each launch then replaces whatever SDK the previous launch made.
		kept = swapSdk(null);
	}

	@After
	public void restore() throws Exception {
		GoogleCloudMessaging.failRegister = false;
		swapSdk(kept);
	}

	/** A launch of the game: a new SDK boots, its envars arrive, the activity starts push. */
	private Activity launch() throws Exception {
		swapSdk(null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LifecycleHooks.onCreate(activity, null);
		services = GalnofenInternal.getInstance().getGalnofenServices();
		// The module is the first system callback of its class in the callback center.
		module = services.getCallbackCenter().getSystemCallbacks(PushNotificationModule.class).get(0);
		installId = services.getGalnofenContext().getDeviceId().getInstallId();
		return activity;
	}

	private void awaitEnvars() throws Exception {
		// The envars are in the store once the server's reply has been handled; until then there
		// is no push plugin.
		await(() -> services.getStore().get("envars", GalnofenInternal.getInstance()) != null);
	}

	private static void startPush(Activity activity) throws Exception {
		// Looked up by name at run time and invoked as a static init(Context).
		Class.forName("com.velvovan.DCPortableGameClient.PushNotification.PushNotificationManager")
				.getMethod("init", Context.class).invoke(null, activity);
	}

	private String storedToken() {
		// The token the module saved in the store under pushToken.
		return services.getStore().get("pushToken", module);
	}

	private long setPushTokenRequests() {
		// Counts the setPushToken requests the server received from this installation.
		return GalnofenServer.REQUESTS.stream().filter(r -> "setPushToken".equals(r.optString("method"))
				&& installId.equals(r.optString("installId"))).count();
	}

	@Test
	public void registrationIdReachesServerIsResentUntilDoneAndUnset() throws Exception {
		Activity activity = launch();
		awaitEnvars();
		startPush(activity);
		// The check-list task finishes once the server's reply to setPushToken has been handled.
		await(() -> services.getCheckList().isTaskFinish("setPushToken"));
		String id = module.getRegistrationId();
		assertNotNull(id);
		assertEquals(id, storedToken());
		JSONObject sent = PushMethods.PUSH_TOKENS.get(installId);
		assertEquals("gcm " + id, sent.getString("pushService") + " " + sent.getString("pushToken"));

		module.unregister();
		// unregister removes this installation's token from the server's records.
		await(() -> !PushMethods.PUSH_TOKENS.containsKey(installId));

		// The reply to setPushToken never came: the next launch sends the kept token again.
		services.getCheckList().resetTask("setPushToken");
		launch();
		assertFalse(services.getCheckList().isTaskFinish("setPushToken"));
		await(() -> services.getCheckList().isTaskFinish("setPushToken"));
		// The resent token is the same registration id as before.
		assertEquals(id, PushMethods.PUSH_TOKENS.get(installId).getString("pushToken"));
	}

	@Test
	public void registrationErrorStoresAndSendsNothing() throws Exception {
		// Before the first envars arrive there is no push plugin: logged, nothing thrown.
		Activity activity = launch();
		startPush(activity);
		awaitEnvars();
		List<GalnofenException> errors = new ArrayList<GalnofenException>();
		services.getCallbackCenter().addCallbackToSystemChannel(new RegisterPushNotificationCallback() {
			@Override
			public void onRegisterPushNotification(String id, PushNotificationServiceProvider provider, GalnofenException e) {
				errors.add(e);
			}
		});
		// The next registration fails with SERVICE_NOT_AVAILABLE, which reaches the callbacks on
		// the system channel.
		GoogleCloudMessaging.failRegister = true;
		startPush(activity);
		await(() -> !errors.isEmpty());
		assertEquals("SERVICE_NOT_AVAILABLE", errors.get(0).getMessage());
		assertEquals(null, module.getRegistrationId());
		assertEquals(null, storedToken());
		// No setPushToken task is created, and the server receives no such call.
		assertFalse(services.getCheckList().hasTask("setPushToken"));
		assertEquals(0, setPushTokenRequests());
	}
}
