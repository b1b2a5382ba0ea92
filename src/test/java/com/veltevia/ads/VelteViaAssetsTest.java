/*
 * Robolectric tests of the asset provider against the local ad server that startGame starts. Ad
 * units are built by hand from JSON and passed to loadContent. Their callbacks run on other
 * threads and fill synchronized collections, which waitFor polls while idling the main looper.
 * Each test first waits for the start reply's two ad units, because that reply clears cached files
 * of other units. The assertions check cached file names and sizes, the data handed to callbacks,
 * the order in which callbacks run, and that callback threads finish.
 */
package com.veltevia.ads;

import static com.veltevia.ads.VelteViaTestSupport.*;
import static org.junit.Assert.*;

import android.os.Bundle;

import com.veltevia.ads.deprecated.IVelteViaCallback_Deprecated;
import com.veltevia.ads.enums.AssetType;
import com.veltevia.ads.managers.VelteViaAssetProvider;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.AdUnit;
import com.veltevia.ads.models.EngagementFlowData;
import com.veltevia.ads.models.VelteViaEngagementFlow;
import com.veltevia.ads.util.MSDownloadHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.veltevia.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VelteViaAssetsTest {

	/**
	 * Builds an ad unit with unique ID id, asset type type, inventory ID "inv_" + id and version
	 * "2". The cached name the tests expect joins these: "j3_png", "2" and "png" give
	 * j3_png_2.png.
	 */
	static AdUnit adUnit(String id, String type, String asset) throws Exception {
		// "?job3" keeps these URLs apart from the ones other tests load (handlers are kept by URL)
		return new AdUnit(VelteViaImpl.getInstance().getAdServerRequestManager(), new JSONObject()
				.put("i", id).put("a", type).put("u", AdServer.url + "/assets/" + asset + "?job3").put("n", "inv_" + id).put("v", "2"));
	}

	@Test
	public void assetsAreCachedAndHandedToTheCallback() throws Exception {
		startGame("");
		// the start's reply clears the cache of files of other ad units, so load after it
		waitFor("start", () -> VelteViaImpl.getInstance().getAdUnits().size() == 2);
		// Keyed by inventory ID. The failing download puts a null value under its key, so the map
		// still reaches three entries while get returns null.
		Map<String, VelteViaAdData> got = Collections.synchronizedMap(new HashMap<String, VelteViaAdData>());
		IVelteViaCallback callback = (adData, inventoryID) -> got.put(inventoryID, adData);
		VelteViaAssetProvider.getInstance().loadContent(adUnit("j3_png", "png", "green.png"), callback, false, false);
		VelteViaAssetProvider.getInstance().loadContent(adUnit("j3_mp3", "mp3", "tone.mp3"), callback, false, false);
		VelteViaAssetProvider.getInstance().loadContent(adUnit("j3_gone", "png", "gone.png"), callback, false, false);
		// Three entries, because the missing asset still calls back, with null data.
		waitFor("three callbacks", () -> got.size() == 3);

		VelteViaAdData png = got.get("inv_j3_png");
		assertEquals(AssetType.PNG, png.getAssetType());
		assertEquals(16, png.getImage().getWidth());
		// 79 and 104 are the byte sizes the test server's green.png and tone.mp3 are expected to
		// have once cached.
		assertEquals(79, cached("velteVia", "j3_png_2.png").length());
		VelteViaAdData mp3 = got.get("inv_j3_mp3");
		assertEquals(cached("velteVia", "j3_mp3_2.mp3").getPath(), mp3.getFilePath());
		assertEquals(104, cached("velteVia", "j3_mp3_2.mp3").length());
		// five failed downloads, then null data and no file left behind
		assertNull(got.get("inv_j3_gone"));
		assertFalse(cached("velteVia", "j3_gone_2.png").exists());

		// Prewritten with 15 bytes of other text, so a length of 79 after the download shows the
		// file was overwritten rather than appended to.
		File earlier = cached("velteVia", "j3_earlier.png");
		Files.write(earlier.toPath(), "an earlier copy".getBytes());
		assertEquals(MSDownloadHelper.RESULT_OK, MSDownloadHelper.StreamDownloadToFile(AdServer.url + "/assets/green.png", earlier.getPath()));
		assertEquals("a download replaces what the file held", 79, earlier.length());
	}

	/**
	 * For png and then mp3, a second callback is registered for the same unit while the first is
	 * still running, and must be called exactly once, after the first.
	 */
	@Test
	public void aCallbackAddedWhileOthersAreCalledIsCalledOnce() throws Exception {
		startGame("");
		waitFor("start", () -> VelteViaImpl.getInstance().getAdUnits().size() == 2);
		for (String asset : new String[] { "green.png", "tone.mp3" }) {
			// The last three characters give the type, so "green.png" gives "png".
			String type = asset.substring(asset.length() - 3);
			AdUnit unit = new AdUnit(VelteViaImpl.getInstance().getAdServerRequestManager(), new JSONObject()
					.put("i", "j3_late_" + type).put("a", type).put("u", AdServer.url + "/assets/" + asset + "?late").put("n", "inv_late"));
			CountDownLatch cached = new CountDownLatch(1), calling = new CountDownLatch(1), added = new CountDownLatch(1);
			// The first load caches the asset, so the loads below are served from the cache.
			VelteViaAssetProvider.getInstance().loadContent(unit, (adData, inventoryID) -> cached.countDown(), false, false);
			waitFor(asset, () -> cached.getCount() == 0);

			List<String> calls = Collections.synchronizedList(new ArrayList<String>());
			// This callback blocks until the second one has been registered, so the provider is
			// still busy calling it when the next loadContent arrives.
			VelteViaAssetProvider.getInstance().loadContent(unit, (adData, inventoryID) -> {
				calls.add("first");
				calling.countDown();
				try {
					added.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}, false, false);
			// The second callback is added only once the first is known to be running.
			assertTrue(calling.await(5, TimeUnit.SECONDS));
			VelteViaAssetProvider.getInstance().loadContent(unit, (adData, inventoryID) -> calls.add("second"), false, false);
			added.countDown();
			waitFor("the second callback", () -> calls.size() >= 2);
			// The expected string allows "first" then "second" and no repeat of either.
			assertEquals(asset, "[first, second]", calls.toString());
		}
	}

	/**
	 * The callback of an swf ad unit and the restore callback of a saved flow with no canvases
	 * each record their thread, and the test expects both threads to have ended within 5 s of the
	 * join.
	 */
	@Test
	public void callbacksWithoutAHandlerEndTheirThreads() throws Exception {
		startGame("");
		// Written from the callback threads and read by the polling loop below.
		Thread[] ran = new Thread[2];
		VelteViaAssetProvider.getInstance().loadContent(adUnit("j3_swf", "swf", "movie.swf"), (adData, inventoryID) -> ran[0] = Thread.currentThread(), false, false);
		VelteViaAssetProvider.getInstance().loadSavedContent(new EngagementFlowData(new JSONObject("{\"i\":\"j3_none\",\"t\":\"300x250_unframed\",\"n\":\"j3_none_pl\",\"c\":[]}")),
				new Bundle(), new IVelteViaCallback_Deprecated() {
					public void startEngagementFlowCallback(VelteViaEngagementFlow flow, String placementID) { }

					public void restoreEngagementFlowCallback(VelteViaEngagementFlow flow, String placementID) {
						ran[1] = Thread.currentThread();
					}
				});
		waitFor("both callbacks", () -> ran[0] != null && ran[1] != null);
		for (Thread thread : ran) {
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
	}
}
