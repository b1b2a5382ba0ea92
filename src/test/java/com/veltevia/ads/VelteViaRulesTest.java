/*
 * Robolectric tests of Rules and of the filtering and parsing of ad-unit replies, run without
 * starting the SDK. setUp hands VelteViaImpl the application context and a DeviceStatus directly.
 * Rule state is stored per flow in files under Rules.RULES_PATH, such as rules_cap.json. The tests
 * write those files themselves to plant old timestamps or empty state. The reply tests feed JSON
 * arrays straight into serverResponseHandler, which needs no network.
 */
package com.veltevia.ads;

import static org.junit.Assert.*;

import android.content.Context;

import com.veltevia.ads.managers.AdServerRequestManager;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.rules.Rules;
import com.veltevia.ads.requests.GetAdUnitsRequest;
import com.veltevia.ads.requests.GetExampleObjectsRequest;
import com.veltevia.ads.util.DeviceStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VelteViaRulesTest {

	Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Set by hand, since these tests never call startGame.
		VelteViaImpl.applicationContext = app;
		VelteViaImpl.deviceStatus = new DeviceStatus(app);
	}

	void write(String dir, String file, String text) throws Exception {
		Files.write(new File(app.getDir(dir, 0), file).toPath(), text.getBytes());
	}

	/**
	 * Wraps one rule in an array and checks it under the flow ID "time".
	 */
	static boolean follows(String rule) throws Exception {
		return new Rules(new JSONArray("[" + rule + "]"), "time").doesFollow();
	}

	@Test
	public void impressionsCapCountsStartsWithinItsPeriodPerFlow() throws Exception {
		JSONArray cap = new JSONArray("[{\"type\":\"impressions\",\"max\":2,\"period\":3600}]");
		Rules rules = new Rules(cap, "cap");
		// Two starts reach the max of 2, so doesFollow turns false after the second start.
		rules.onStartEngagementFlow();
		assertTrue(rules.doesFollow());
		rules.onStartEngagementFlow();
		assertFalse(rules.doesFollow());

		// Stored state is kept per flow ID: "cap" is refused when built again, while "other" is
		// still allowed.
		rules.archiveInstanceStateData();
		assertFalse(new Rules(cap, "cap").doesFollow());
		assertTrue(new Rules(cap, "other").doesFollow());
		// 3601 s ago is one second past the 3600 s period, so both planted starts drop out of the
		// count.
		long old = System.currentTimeMillis() - 3601 * 1000;
		write(Rules.RULES_PATH, "rules_cap.json", "{\"s\":[{\"t\":[" + old + "," + old + "]}]}");
		assertTrue("starts older than the period no longer count", new Rules(cap, "cap").doesFollow());
		write(Rules.RULES_PATH, "rules_cap.json", "{\"s\":[]}");
		assertTrue("state that fits no rule is left out", new Rules(cap, "cap").doesFollow());

		// The "moon" rule is skipped, while the cap of 1 still counts the one start below.
		Rules withUnknown = new Rules(new JSONArray("[{\"type\":\"moon\"},{\"type\":\"impressions\",\"max\":1,\"period\":3600}]"), "moon");
		withUnknown.onStartEngagementFlow();
		assertFalse("an unknown rule type is left out, the others still count", withUnknown.doesFollow());
	}

	@Test
	public void dayHourRuleAllowsOnlyItsDaysAndHours() throws Exception {
		// The rule reads the clock again: each list holds this day or hour and the next, in case one turns meanwhile.
		Calendar now = Calendar.getInstance();
		// Subtracting SUNDAY gives 0 for Sunday up to 6 for Saturday. The hour is 0 to 23.
		int day = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, hour = now.get(Calendar.HOUR_OF_DAY);
		assertTrue(follows("{\"type\":\"time\",\"days\":[" + day + "," + (day + 1) % 7 + "],\"hours\":[" + hour + "," + (hour + 1) % 24 + "]}"));
		// A time rule with neither days nor hours allows any moment.
		assertTrue(follows("{\"type\":\"time\"}"));
		assertFalse(follows("{\"type\":\"time\",\"days\":[" + others(day, 7) + "]}"));
		assertFalse(follows("{\"type\":\"time\",\"hours\":[" + others(hour, 24) + "]}"));
	}

	/** Every value of 0 to count - 1 but value and the one after it. */
	static String others(int value, int count) {
		// Starts at value + 2, so both value and value + 1 are left out. others(5, 7) gives
		// "0,1,2,3,4".
		StringBuilder others = new StringBuilder();
		for (int i = 2; i < count; i++) {
			others.append(i > 2 ? "," : "").append((value + i) % count);
		}
		return others.toString();
	}

	@Test
	public void repliesAreFilteredByServerTimeAndParsedApart() throws Exception {
		AdServerRequestManager manager = new AdServerRequestManager("demo-app", 0, 0, "en", "http://127.0.0.1:9");
		// In seconds, like the b and e fields of the reply.
		long now = System.currentTimeMillis() / 1000;
		String unit = "{\"a\":\"png\",\"u\":\"u\",\"n\":\"n\",\"i\":";
		// Four units: live spans now, ended is over, single is over but has p set, and soon begins
		// in 100 s.
		JSONArray reply = new JSONArray("[" + unit + "\"live\",\"b\":" + (now - 10) + ",\"e\":" + (now + 10) + "},"
				+ unit + "\"ended\",\"b\":" + (now - 20) + ",\"e\":" + (now - 10) + "}," + unit + "\"single\",\"p\":true,\"b\":" + (now - 20) + ",\"e\":" + (now - 10) + "},"
				+ unit + "\"soon\",\"b\":" + (now + 100) + ",\"e\":" + (now + 200) + "}]");
		VelteViaPreviewTest.Recorder units = new VelteViaPreviewTest.Recorder();
		// Without a server delta, live is kept, single is kept despite its end because p is set,
		// and ended and soon are left out.
		new GetAdUnitsRequest(manager, units, false).serverResponseHandler(reply, true);
		// the server's clock, from a batch reply's "t", is 150 s ahead
		manager.getServerTimeStamp().updateDeltaFromServerTime((int) (now + 150));
		// At server time now + 150, live has ended at now + 10 and soon has begun, since its
		// window runs from now + 100 to now + 200.
		new GetAdUnitsRequest(manager, units, false).serverResponseHandler(reply, true);
		assertEquals("[units[live, single], units[single, soon]]", units.got.toString());

		// a bad ad unit entry empties the ad units only
		VelteViaPreviewTest.Recorder examples = new VelteViaPreviewTest.Recorder();
		// The "b" list holds one valid unit followed by the number 7, which is not an object. The
		// flows in "a" still parse.
		new GetExampleObjectsRequest(manager, examples, false).serverResponseHandler(new JSONArray().put(new JSONObject(
				"{\"a\":[{\"i\":\"f\",\"t\":\"300x250_unframed\",\"n\":\"p\",\"c\":[]}],\"b\":[" + unit + "\"ok\"}, 7]}")), true);
		assertEquals("[flows[f], units[]]", examples.got.toString());
	}
}
