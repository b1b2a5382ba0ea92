package com.veltevia.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.veltevia.ads.managers.VelteViaImpl;
import com.velvovan.DCPortableGameClient.VelteViaWrapper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import server.veltevia.AdServer;

/** Starts the SDK as the game activity does, and waits on the main looper for replies. */
public class VelteViaTestSupport {

	public static Activity startGame(String options) {
		AdServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VelteViaWrapper.setVelteViaAppId("demo-app");
		VelteViaWrapper.setActivityRef(activity);
		VelteViaWrapper.onCreate("demo-app", "install-1", options);
		return activity;
	}

	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// the clock moves too, so the SDK's batch timers run out (stats wait up to 60 s)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
		}
	}

	/** A cached asset file, in the folder the SDK picked for dir. */
	public static File cached(String dir, String name) {
		return new File(VelteViaImpl.deviceStatus.isSDCardAvaliable() ? VelteViaImpl.applicationContext.getExternalFilesDir(dir)
				: VelteViaImpl.applicationContext.getDir(dir, 0), name);
	}
}
