/*
 * Robolectric tests of preview and example-object requests queued on an AdServerRequestManager.
 * Each list a reply hands over reaches a Recorder, which notes it as a string. The tests compare
 * those strings once enough lists have arrived, one test against the test server and one against
 * an address that fails.
 */
package com.veltevia.ads;

import static com.veltevia.ads.VelteViaTestSupport.*;
import static org.junit.Assert.*;

import com.veltevia.ads.interfaces.IAdUnitLoaderCallbacks;
import com.veltevia.ads.managers.AdServerRequestManager;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.AdUnit;
import com.veltevia.ads.models.EngagementFlowData;
import com.veltevia.ads.requests.GetCampaignEngagementFlowsPreviewRequest;
import com.veltevia.ads.requests.GetCampaignPreviewRequest;
import com.veltevia.ads.requests.GetEngagementFlowPreviewRequest;
import com.veltevia.ads.requests.GetExampleObjectsRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VelteViaPreviewTest {

	/** Notes each list it is handed: "units[..]", "reload[..]" or "flows[..]" with the ids (previews starred). */
	static class Recorder implements IAdUnitLoaderCallbacks {
		final List<String> got = Collections.synchronizedList(new ArrayList<String>());

		public void getAdUnitsCallback(ArrayList<AdUnit> adUnits) {
			// Stars preview units, so a campaign preview gives "units[au_banner*, au_jingle*]".
			got.add("units" + adUnits.stream().map(au -> au.getUniqueID() + (au.getPreviewMode() ? "*" : "")).collect(Collectors.toList()));
		}

		public void reloadAdUnitsCallback(ArrayList<AdUnit> adUnits) {
			// Only the count of a reload list is noted.
			got.add("reload" + adUnits.size());
		}

		public void getFlowsCallback(ArrayList<EngagementFlowData> flows) {
			got.add("flows" + flows.stream().map(f -> f.getFlowID() + (f.isPreview ? "*" : "")).collect(Collectors.toList()));
		}

		/**
		 * Waits until at least n lists have been noted and returns all of them, so extra lists
		 * would show up in the compared string.
		 */
		String await(int n) throws InterruptedException {
			waitFor(n + " lists", () -> got.size() >= n);
			return got.toString();
		}
	}

	@Test
	public void previewsAndExampleObjectsReachTheirCallbacks() throws Exception {
		// This option makes the start reply include an example flow and an example ad unit, so
		// three of each are awaited instead of two.
		startGame("{\"mediaspikeIntegrationVerificationMode\":\"1\"}");
		VelteViaImpl sdk = VelteViaImpl.getInstance();
		waitFor("start with examples", () -> sdk.getFlows().size() == 3 && sdk.getAdUnits().size() == 3);
		String ids = VelteViaStartTest.ids(sdk);
		assertTrue(ids, ids.contains("example_flow") && ids.contains("example_au"));

		AdServerRequestManager manager = sdk.getAdServerRequestManager();
		Recorder campaign = new Recorder(), flow = new Recorder(), campaignFlows = new Recorder();
		// The three requests are queued back to back, each with its own recorder, so the order of
		// the replies does not matter.
		manager.queueRequest(new GetCampaignEngagementFlowsPreviewRequest("camp2", manager, campaignFlows));
		manager.queueRequest(new GetEngagementFlowPreviewRequest("flow_tour", manager, flow));
		// With false the reply is expected on getAdUnitsCallback. The test below passes true and
		// gets reloadAdUnitsCallback instead.
		manager.queueRequest(new GetCampaignPreviewRequest("camp1", manager, campaign, false));
		assertEquals("[units[au_banner*, au_jingle*]]", campaign.await(1));
		assertEquals("[flows[flow_tour*]]", flow.await(1));
		assertEquals("[flows[flow_web*, flow_later*]]", campaignFlows.await(1));
	}

	@Test
	public void aServerErrorHandsEmptyLists() throws Exception {
		startGame("");
		// A manager aimed at a local port the requests are expected to fail on.
		AdServerRequestManager down = new AdServerRequestManager("demo-app", 0, 0, "en", "http://127.0.0.1:9");
		Recorder campaign = new Recorder(), examples = new Recorder();
		down.queueRequest(new GetCampaignPreviewRequest("camp1", down, campaign, true));
		down.queueRequest(new GetExampleObjectsRequest(down, examples, false));
		assertEquals("[reload0]", campaign.await(1));
		// Example objects come as two lists, flows first and then units, and both are empty after
		// the error.
		assertEquals("[flows[], units[]]", examples.await(2));
	}
}
