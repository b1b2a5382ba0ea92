/*
 * Robolectric tests of engagement flows. Flow data is built from JSON, or taken from the SDK's
 * start reply, and loaded through the asset provider with a deprecated callback that records each
 * flow by placement in a static map. The flow is then shown in a FrameLayout set as the activity's
 * content. One test walks a flow through its image, web view and video canvases and checks its
 * rules, close callbacks and stats. The other drives pause, resume, save, destroy and restore
 * through VelteViaWrapper.
 */
package com.veltevia.ads;

import static com.veltevia.ads.VelteViaTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.veltevia.ads.deprecated.IVelteViaCallback_Deprecated;
import com.veltevia.ads.managers.VelteViaAssetProvider;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.EngagementFlowData;
import com.veltevia.ads.models.VelteViaEngagementFlow;
import com.veltevia.ads.models.rules.Rules;
import com.veltevia.ads.ui.ImageEngagementCanvas;
import com.veltevia.ads.ui.VideoEngagementCanvas;
import com.veltevia.ads.ui.WebViewEngagementCanvas;
import com.velvovan.DCPortableGameClient.VelteViaWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.veltevia.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VelteViaFlowTest {

	/** What the game's flow callback was handed, by placement. */
	static final Map<String, VelteViaEngagementFlow> loaded = Collections.synchronizedMap(new HashMap<String, VelteViaEngagementFlow>());

	/**
	 * Returns the flow stored for the data's placement, or null when the callback handed null, as
	 * it does when a rule forbids the flow or its images have no address. loaded is static and
	 * kept across tests, so a placement already present returns at once.
	 */
	static VelteViaEngagementFlow load(EngagementFlowData flowData) throws Exception {
		VelteViaAssetProvider.getInstance().loadContent(flowData, new IVelteViaCallback_Deprecated() {
			public void startEngagementFlowCallback(VelteViaEngagementFlow flow, String placementID) {
				loaded.put(placementID, flow);
			}

			public void restoreEngagementFlowCallback(VelteViaEngagementFlow flow, String placementID) { }
		}, false);
		waitFor("flow " + flowData.getFlowID(), () -> loaded.containsKey(flowData.getSupportedPlacementID()));
		return loaded.get(flowData.getSupportedPlacementID());
	}

	/**
	 * Runs pending main-looper tasks after setContentView, so the container is attached before a
	 * flow is started in it.
	 */
	static FrameLayout shownIn(Activity activity) {
		FrameLayout view = new FrameLayout(activity);
		activity.setContentView(view);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void flowShowsItsCanvasesInTurnAndObeysItsRules() throws Exception {
		Activity activity = startGame("");
		String a = AdServer.url + "/assets/";
		// One start per 3600 s, so after the first showing a second startFlow in the same hour is
		// refused.
		String rules = "[{\"type\":\"impressions\",\"max\":1,\"period\":3600}]";
		EngagementFlowData tour = new EngagementFlowData(new JSONObject("{\"i\":\"j4_tour\",\"t\":\"300x250_framed\",\"n\":\"j4_pl\",\"f\":" + rules + ",\"c\":["
				+ "{\"i\":\"j4_img\",\"t\":\"image\",\"a\":[\"" + a + "red.png\",\"" + a + "blue.png\"]},"
				+ "{\"i\":\"j4_web\",\"t\":\"web_view\",\"a\":[\"" + a + "offer.html\",\"" + a + "blue.png\"]},"
				+ "{\"i\":\"j4_vid\",\"t\":\"video\",\"a\":[\"" + a + "clip.mp4\"],\"c\":true}]}"));
		// An hour twelve away from now, so the night flow's time rule cannot match: at 9 it allows
		// only 21.
		int otherHour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
		EngagementFlowData night = new EngagementFlowData(new JSONObject("{\"i\":\"j4_night\",\"t\":\"300x250_unframed\",\"n\":\"j4_night_pl\","
				+ "\"f\":[{\"type\":\"time\",\"hours\":[" + otherHour + "]}],\"c\":[{\"i\":\"j4_nweb\",\"t\":\"web_view\",\"a\":[\"" + a + "offer.html\"]}]}"));

		assertNull("the day/hour rule stops it", load(night));
		assertNull("its images have no address", load(new EngagementFlowData(new JSONObject("{\"i\":\"j4_blank\",\"t\":\"300x250_framed\",\"n\":\"j4_blank_pl\","
				+ "\"c\":[{\"i\":\"j4_blank_img\",\"t\":\"image\",\"a\":[\"\",\"\"]}]}"))));
		VelteViaEngagementFlow flow = load(tour);
		List<String> closed = new ArrayList<String>();
		// Records the descriptor's flow ID. The callback passed to startFlow below prefixes "old",
		// so the expected list shows that both were called, the old one first.
		flow.INTERNAL__registerEngagementFlowCloseCallbackObject((descriptor, success) -> closed.add(descriptor.getFlowID() + " " + success));
		FrameLayout view = shownIn(activity);

		flow.startFlow(view, (f, success) -> closed.add("old " + success));
		assertTrue(flow.getCurrCanvas__FOR_TEST() instanceof ImageEngagementCanvas);
		((android.view.ViewGroup) view.getChildAt(0)).getChildAt(1).performClick();
		assertTrue(flow.getCurrCanvas__FOR_TEST() instanceof WebViewEngagementCanvas);
		assertEquals(a + "offer.html", shadowOf((WebView) view.findViewWithTag("ad_web")).getLastLoadedUrl());
		// A click on the header asset moves on to the video canvas, whose completion is then fed
		// in by hand to end the flow.
		view.findViewWithTag("header_asset").performClick();
		((VideoEngagementCanvas) flow.getCurrCanvas__FOR_TEST()).onCompletion(null);

		assertEquals("[old true, j4_tour true]", closed.toString());
		// Ending the flow removes its views from the container.
		assertEquals(0, view.getChildCount());
		flow.startFlow(view);
		assertEquals("the impressions rule stops a second showing", 0, view.getChildCount());
		// Splitting gives one more piece than there are matches, so a length of 4 means three
		// stats entries for the flow, one per canvas.
		waitFor("stats of three canvases", () -> String.join("", new ArrayList<String>(AdServer.batches)).split("f=j4_tour").length == 4);

		// A fresh Rules for j4_tour is refused after onPause, which shows that the spent
		// impression was stored where Rules reads it back.
		VelteViaWrapper.onPause();
		assertFalse("rule state read back", new Rules(tour.getRulesDefinitions(), "j4_tour").doesFollow());
	}

	@Test
	public void lifecycleReachesTheFlowAndRestoresIt() throws Exception {
		Activity activity = startGame("");
		VelteViaImpl sdk = VelteViaImpl.getInstance();
		waitFor("flows", () -> sdk.getFlows().size() == 2);
		VelteViaEngagementFlow flow = load(sdk.getFlows().get(1)); // flow_web
		FrameLayout view = shownIn(activity);
		flow.startFlow(view);
		// Kept to check that pause and resume reach this WebView and that the restore reuses this
		// same object.
		WebView web = (WebView) view.findViewWithTag("ad_web");

		VelteViaWrapper.onPause();
		VelteViaWrapper.onResume();
		assertTrue(shadowOf(web).wasOnPauseCalled() && shadowOf(web).wasOnResumeCalled());
		Bundle saved = new Bundle();
		VelteViaWrapper.onSaveInstanceState(saved);
		// The saved bundle carries the flow ID under this key, and onRestoreInstanceState reads it
		// back.
		assertEquals("flow_web", saved.getString("MS_engagement_flow_id"));
		VelteViaWrapper.onDestroy();
		assertEquals(0, view.getChildCount());

		// A new game start with a fresh activity. Restoring into its layout must put back the very
		// same WebView.
		FrameLayout restored = shownIn(startGame(""));
		VelteViaWrapper.onRestoreInstanceState(saved, restored);
		waitFor("restored flow", () -> restored.getChildCount() == 1);
		assertSame(web, restored.findViewWithTag("ad_web"));
		VelteViaWrapper.onDestroy();
	}
}
