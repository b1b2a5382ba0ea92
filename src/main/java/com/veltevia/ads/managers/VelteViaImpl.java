package com.veltevia.ads.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.veltevia.ads.deprecated.IVelteViaCallback_Deprecated;
import com.veltevia.ads.enums.EngagementFlowStatEvent;
import com.veltevia.ads.interfaces.IAdUnitLoaderCallbacks;
import com.veltevia.ads.models.AdUnit;
import com.veltevia.ads.models.EngagementFlowData;
import com.veltevia.ads.models.VelteViaEngagementFlow;
import com.veltevia.ads.requests.EngagementFlowStatRequest;
import com.veltevia.ads.requests.GetAdUnitsRequest;
import com.veltevia.ads.requests.GetEngagementFlowsRequest;
import com.veltevia.ads.requests.GetExampleObjectsRequest;
import com.veltevia.ads.util.DeviceStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's entry point (one per process): starts the ad server requests, keeps and archives the
 * active ad units and flows, precaches their assets and passes the activity's lifecycle to the
 * flows on screen.
 */
public class VelteViaImpl implements IAdUnitLoaderCallbacks {

	public static Context applicationContext;
	public static DeviceStatus deviceStatus;

	private static final String ADUNITS_ARCHIVE = "adunits.json";
	private static final String FLOWS_ARCHIVE = "flows.json";

	private static VelteViaImpl s_instance;

	private AdServerRequestManager _adServerRequestManager;
	private ArrayList<AdUnit> _adUnits = new ArrayList<AdUnit>();
	private ArrayList<EngagementFlowData> _flows = new ArrayList<EngagementFlowData>();
	private ArrayList<VelteViaEngagementFlow> _activeFlows = new ArrayList<VelteViaEngagementFlow>();

	public static synchronized VelteViaImpl getInstance() {
		if (s_instance == null)
			s_instance = new VelteViaImpl();
		return s_instance;
	}

	public static boolean isValidStr(String str) {
		return str != null && str.length() > 0 && !str.equalsIgnoreCase("null");
	}

	public static boolean isWifiConnected() {
		return deviceStatus.isWifiConnected();
	}

	/**
	 * Starts one load of the active ad units and flows from the ad server named by the manifest's
	 * veltevia.ad_server_url. options is a JSON object; "mediaspikeIntegrationVerificationMode":"1"
	 * also asks for the example ad units and flows.
	 */
	public void onCreate(Context context, String appID, String options) {
		applicationContext = context.getApplicationContext();
		deviceStatus = new DeviceStatus(applicationContext);

		boolean integrationVerificationMode = false;
		try {
			integrationVerificationMode = "1".equals(new JSONObject(options).optString("mediaspikeIntegrationVerificationMode"));
		} catch (Exception e) { /* no options */ }

		String url = "";
		try {
			url = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("veltevia.ad_server_url");
		} catch (Exception e) {
			Log.e("VelteVia", "No ad server URL (meta-data veltevia.ad_server_url)", e);
		}
		// the request paths start with "/"
		if (url.endsWith("/"))
			url = url.substring(0, url.length() - 1);

		_adUnits = new ArrayList<AdUnit>();
		_flows = new ArrayList<EngagementFlowData>();
		_adServerRequestManager = new AdServerRequestManager(appID, 0, 0, Locale.getDefault().getLanguage(), url);

		// The ad units request flushes the batch, so it goes last and the two travel together; the
		// verification request flushes too, so with it they may take two batches.
		_adServerRequestManager.queueRequest(new GetEngagementFlowsRequest(_adServerRequestManager, this));
		if (integrationVerificationMode)
			_adServerRequestManager.queueRequest(new GetExampleObjectsRequest(_adServerRequestManager, this, false));
		_adServerRequestManager.queueRequest(new GetAdUnitsRequest(_adServerRequestManager, this, false));
	}

	public AdServerRequestManager getAdServerRequestManager() {
		return _adServerRequestManager;
	}

	public ArrayList<AdUnit> getAdUnits() {
		return _adUnits;
	}

	public ArrayList<EngagementFlowData> getFlows() {
		return _flows;
	}

	/**
	 * Adds to the kept ad units (a start may bring example units too), archives them and precaches
	 * the new ones' assets.
	 */
	@Override
	public void getAdUnitsCallback(ArrayList<AdUnit> adUnits) {
		ArrayList<AdUnit> kept = new ArrayList<AdUnit>(_adUnits);
		kept.addAll(adUnits);
		_adUnits = kept;

		JSONArray archive = new JSONArray();
		for (AdUnit adUnit : kept)
			archive.put(adUnit.getAdUnitInfo());
		archiveJSON(archive, ADUNITS_ARCHIVE, "velteVia");

		for (AdUnit adUnit : adUnits)
			VelteViaAssetProvider.getInstance().loadContent(adUnit, null, false, false);
	}

	@Override
	public void reloadAdUnitsCallback(ArrayList<AdUnit> adUnits) {
		_adUnits = new ArrayList<AdUnit>();
		getAdUnitsCallback(adUnits);
	}

	@Override
	public void getFlowsCallback(ArrayList<EngagementFlowData> flows) {
		ArrayList<EngagementFlowData> kept = new ArrayList<EngagementFlowData>(_flows);
		kept.addAll(flows);
		_flows = kept;

		JSONArray archive = new JSONArray();
		for (EngagementFlowData flow : kept)
			archive.put(flow.getFlowData());
		archiveJSON(archive, FLOWS_ARCHIVE, "velteVia_flows");

		for (EngagementFlowData flow : flows)
			VelteViaAssetProvider.getInstance().loadContent(flow, null, false);
	}

	public void errorLoadingAUs() {
		Log.w("VelteVia", "Ad units could not be loaded from the ad server");
	}

	public void errorLoadingFlows() {
		Log.w("VelteVia", "Engagement flows could not be loaded from the ad server");
	}

	public JSONArray unarchiveAdUnits() {
		JSONObject archive = unarchiveJSON(ADUNITS_ARCHIVE, "velteVia", true, false);
		return archive == null ? null : archive.optJSONArray("a");
	}

	public JSONArray unarchiveFlows() {
		JSONObject archive = unarchiveJSON(FLOWS_ARCHIVE, "velteVia_flows", true, false);
		return archive == null ? null : archive.optJSONArray("a");
	}

	/**
	 * Written as {"a": [...]} into the app-private directory dirName, where the cache cleanup keeps
	 * .json files.
	 */
	private void archiveJSON(JSONArray items, String fileName, String dirName) {
		try {
			JSONObject archive = new JSONObject();
			archive.put("a", items);
			FileWriter out = new FileWriter(new File(applicationContext.getDir(dirName, Context.MODE_PRIVATE), fileName));
			out.write(archive.toString());
			out.close();
		} catch (Exception e) {
			Log.e("VelteVia", "Error archiving " + fileName, e);
		}
	}

	/**
	 * Reads fileName from the app-private (privateDir) or external directory dirName; null when
	 * there is no such file. deleteAfterRead removes it once read.
	 */
	public JSONObject unarchiveJSON(String fileName, String dirName, boolean privateDir, boolean deleteAfterRead) {
		File dir = privateDir ? applicationContext.getDir(dirName, Context.MODE_PRIVATE) : applicationContext.getExternalFilesDir(dirName);
		File file = new File(dir, fileName);
		if (!file.exists())
			return null;

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			JSONObject result = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
			if (deleteAfterRead)
				file.delete();
			return result;
		} catch (Exception e) {
			Log.e("VelteVia", "Error reading archive " + file, e);
			return null;
		}
	}

	public void deleteFile__FOR_TEST(String fileName, String dirName) {
		new File(applicationContext.getDir(dirName, Context.MODE_PRIVATE), fileName).delete();
	}

	public void registerActiveFlow(VelteViaEngagementFlow flow, Context context) {
		if (!_activeFlows.contains(flow))
			_activeFlows.add(flow);
	}

	public void unregisterActiveFlow(VelteViaEngagementFlow flow, Context context) {
		_activeFlows.remove(flow);
	}

	public void reportEngagementFlowEvent(EngagementFlowStatEvent event, String placementID, String flowID, String canvasID, long value) {
		if (_adServerRequestManager != null)
			_adServerRequestManager.queueRequest(new EngagementFlowStatRequest(_adServerRequestManager, event, placementID, flowID, canvasID, value));
	}

	public Point getDisplayDP() {
		DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();
		return new Point(Math.round(metrics.widthPixels / metrics.density), Math.round(metrics.heightPixels / metrics.density));
	}

	public boolean isNetworkAvailable() {
		return deviceStatus.isNetworkAvaliable();
	}

	public void launchURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			applicationContext.startActivity(intent);
		} catch (Exception e) {
			Log.e("VelteVia", "Unable to open " + url, e);
		}
	}

	public void onStop() {
		// send the waiting stats before the app may be stopped for good
		if (_adServerRequestManager != null)
			_adServerRequestManager.flushBatchQueue();
	}

	/**
	 * Also archives the rule state of every loaded flow.
	 */
	public void onPause(Activity activity) {
		VelteViaAssetProvider.getInstance().onPause(activity);
		for (VelteViaEngagementFlow flow : new ArrayList<VelteViaEngagementFlow>(_activeFlows))
			flow.INTERNAL__onPause();
	}

	public void onResume() {
		for (VelteViaEngagementFlow flow : new ArrayList<VelteViaEngagementFlow>(_activeFlows))
			flow.INTERNAL__onResume();
	}

	public void onDestroy() {
		for (VelteViaEngagementFlow flow : new ArrayList<VelteViaEngagementFlow>(_activeFlows))
			flow.INTERNAL__onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		for (VelteViaEngagementFlow flow : _activeFlows)
			flow.INTERNAL__saveInstanceState(outState);
	}

	/**
	 * A flow that was on screen when the state was saved is restored at its canvas and started
	 * again in superView. Its data comes from the flows archive, which holds every flow loaded.
	 */
	public void onRestoreInstanceState(Bundle inState, final ViewGroup superView) {
		String flowID = inState.getString("MS_engagement_flow_id");
		JSONArray flows = unarchiveFlows();
		if (flowID == null || flows == null)
			return;

		for (int i = 0; i < flows.length(); i++) {
			JSONObject flowJSON = flows.optJSONObject(i);
			if (flowJSON != null && flowID.equals(flowJSON.optString("i"))) {
				VelteViaAssetProvider.getInstance().loadSavedContent(new EngagementFlowData(flowJSON), inState, new IVelteViaCallback_Deprecated() {
					public void startEngagementFlowCallback(VelteViaEngagementFlow flow, String placementID) { }

					public void restoreEngagementFlowCallback(final VelteViaEngagementFlow flow, String placementID) {
						if (flow != null) {
							// the callback runs on a worker thread; views are the main thread's
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									flow.startFlow(superView);
								}
							});
						}
					}
				});
				return;
			}
		}
	}
}
