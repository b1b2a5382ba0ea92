package com.veltevia.ads;

import static com.veltevia.ads.VelteViaTestSupport.*;
import static org.junit.Assert.*;

import com.veltevia.ads.enums.AssetType;
import com.veltevia.ads.managers.VelteViaAssetProvider;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.AdUnit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.veltevia.AdServer;

@RunWith(RobolectricTestRunner.class)
public class VelteViaAssetsTest {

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
		Map<String, VelteViaAdData> got = Collections.synchronizedMap(new HashMap<String, VelteViaAdData>());
		IVelteViaCallback callback = (adData, inventoryID) -> got.put(inventoryID, adData);
		VelteViaAssetProvider.getInstance().loadContent(adUnit("j3_png", "png", "green.png"), callback, false, false);
		VelteViaAssetProvider.getInstance().loadContent(adUnit("j3_mp3", "mp3", "tone.mp3"), callback, false, false);
		VelteViaAssetProvider.getInstance().loadContent(adUnit("j3_gone", "png", "gone.png"), callback, false, false);
		waitFor("three callbacks", () -> got.size() == 3);

		VelteViaAdData png = got.get("inv_j3_png");
		assertEquals(AssetType.PNG, png.getAssetType());
		assertEquals(16, png.getImage().getWidth());
		assertEquals(79, cached("velteVia", "j3_png_2.png").length());
		VelteViaAdData mp3 = got.get("inv_j3_mp3");
		assertEquals(cached("velteVia", "j3_mp3_2.mp3").getPath(), mp3.getFilePath());
		assertEquals(104, cached("velteVia", "j3_mp3_2.mp3").length());
		// five failed downloads, then null data and no file left behind
		assertNull(got.get("inv_j3_gone"));
		assertFalse(cached("velteVia", "j3_gone_2.png").exists());
	}
}
