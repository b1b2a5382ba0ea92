package com.velvovan.DCPortableGameClient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import galnofen.android.cppwrapper.GalnofenWrapper;
import server.galnofen.GalnofenServer;
import server.oauth.OAuthServer;
import server.veltevia.AdServer;

/**
 * The start (README): the server stand-ins on loopback, then the game activity as Android would run
 * it: launched, recreated once (the envars cached by the first launch turn VelteVia on), paused,
 * resumed and destroyed. Robolectric's log (-Drobolectric.logging=stdout) and the native
 * stand-in's reports show what happens. Surefire's default includes skip it; run it with -Dtest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		GalnofenServer.start();
		OAuthServer.start();
		AdServer.start();

		step("launch");
		ActivityController<DCPortableGameClient> controller = Robolectric.buildActivity(DCPortableGameClient.class).setup();
		// The envars come back from the Galnofen server stand-in on the main looper.
		for (int i = 0; i < 100 && GalnofenWrapper.getCargo().length() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		step("cargo " + GalnofenWrapper.getCargo());

		step("recreate");
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		step("pause");
		controller.pause();
		step("resume");
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		step("destroy");
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		step("done");
	}

	private static void step(String what) {
		System.out.println("[start] " + what);
	}
}
