/*
 * Robolectric tests of the SDK start. An online start sends one batch, stores ad units and flows
 * in its archive, deletes stale cached files and precaches assets. An offline start, with the
 * server URL meta-data pointed at a failing address, rebuilds the same lists from the archive
 * without sending a batch. Both read the shared AdServer.batches list and the static VelteViaImpl
 * instance.
 */
package com.veltevia.ads;

import static com.veltevia.ads.VelteViaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;


import com.veltevia.ads.managers.VelteViaAssetProvider;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.AdUnit;
import com.veltevia.ads.models.EngagementFlowData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.veltevia.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VelteViaStartTest {

	/**
	 * Ad unit IDs first, then flow IDs, in one list string such as "[au_banner, au_jingle,
	 * flow_tour, flow_web]".
	 */
	static String ids(VelteViaImpl sdk) {
		List<String> ids = sdk.getAdUnits().stream().map(AdUnit::getUniqueID).collect(Collectors.toList());
		sdk.getFlows().forEach(flow -> ids.add(flow.getFlowID()));
		return ids.toString();
	}

	/**
	 * Splitting gives one more piece than there are matches, so the difference between two calls
	 * counts the start batches sent in between.
	 */
	static int startBatches() {
		return String.join("", new ArrayList<String>(AdServer.batches)).split("z=active_adunits").length;
	}

	@Test
	public void startKeepsArchivesCleansAndPrecaches() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A cached file belonging to no current ad unit, which the start is expected to delete.
		File stale = new File(app.getDir("velteVia", 0), "stale_1.png");
		assertTrue(stale.createNewFile());
		int before = startBatches();

		startGame("");
		VelteViaImpl sdk = VelteViaImpl.getInstance();
		waitFor("ad units and flows", () -> sdk.getAdUnits().size() == 2 && sdk.getFlows().size() == 2);

		// the ended ad unit and the flow that starts in 2100 are left out
		assertEquals("[au_banner, au_jingle, flow_tour, flow_web]", ids(sdk));
		// This start sent exactly one start batch.
		assertEquals(1, startBatches() - before);
		String batch = AdServer.batches.get(AdServer.batches.size() - 1);
		// The batch asks for flows before active ad units, one per line.
		assertTrue(batch, batch.contains("a=demo-app") && batch.contains("z=engagement_flows\nz=active_adunits\n"));
		assertEquals(2, sdk.unarchiveAdUnits().length());
		assertEquals(2, sdk.unarchiveFlows().length());
		assertFalse(stale.exists());
		// flows stay loaded for the process, so an earlier test may have loaded them already
		waitFor("precached assets", () -> cached("velteVia", "au_banner.png").length() > 0 && cached("velteVia", "au_jingle.mp3").length() > 0
				&& VelteViaAssetProvider.getInstance().getContent(sdk.getFlows().get(0)) != null);

		// an empty version read from data is a string of its own, not the literal ""
		ArrayList<AdUnit> units = new ArrayList<AdUnit>();
		for (AdUnit unit : sdk.getAdUnits())
			units.add(new AdUnit(sdk.getAdServerRequestManager(), unit.getAdUnitInfo().put("v", new String(""))));
		ArrayList<EngagementFlowData> flows = new ArrayList<EngagementFlowData>();
		for (EngagementFlowData flow : sdk.getFlows()) {
			JSONObject data = flow.getFlowData();
			// Only the first canvas of each flow gets the empty version.
			data.getJSONArray("c").getJSONObject(0).put("v", new String(""));
			flows.add(new EngagementFlowData(data));
		}
		cached("velteVia_flows", "tour_img.png").createNewFile(); // an earlier start may have cleaned it, the flow staying loaded
		// Run by hand on the copies. The files must survive, as the assertion below states.
		VelteViaAssetProvider.getInstance().cleanOldFiles(units);
		VelteViaAssetProvider.getInstance().cleanOldFlowFiles(flows);
		assertTrue("files of units and canvases without a version stay", cached("velteVia", "au_banner.png").exists() && cached("velteVia_flows", "tour_img.png").exists());
	}

	@Test
	public void offlineStartUsesTheArchive() throws Exception {
		startGame("");
		VelteViaImpl sdk = VelteViaImpl.getInstance();
		waitFor("archive", () -> sdk.getFlows().size() == 2 && sdk.getAdUnits().size() == 2);
		int before = AdServer.batches.size();

		Context app = RuntimeEnvironment.getApplication();
		// Robolectric's mutable package info, whose meta-data the next startGame reads.
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		String url = meta.getString("veltevia.ad_server_url");
		// A local port the start is expected to fail on, so it falls back to the archive.
		meta.putString("veltevia.ad_server_url", "http://127.0.0.1:9/");
		try {
			startGame("");
			waitFor("archived ad units and flows", () -> sdk.getFlows().size() == 2 && sdk.getAdUnits().size() == 2);
		} finally {
			// Put back in finally, so later starts reach the test server again.
			meta.putString("veltevia.ad_server_url", url);
		}
		assertEquals("[au_banner, au_jingle, flow_tour, flow_web]", ids(sdk));
		// No new batch reached the test server.
		assertEquals(before, AdServer.batches.size());
		// The caption text comes back from the archive as well.
		assertEquals("Play now", sdk.getAdUnits().get(0).getCaptionText());
	}
}
