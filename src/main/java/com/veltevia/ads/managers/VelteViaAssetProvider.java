/*
 * Lazily created singleton that caches asset handlers for ad units and handlers for engagement
 * flows, keyed by flow ID, so repeat loads reuse an existing handler. loadContent picks a handler
 * by asset type: PNG and MP3 units get image and sound handlers, while YouTube video and SWF units
 * get a delayed callback with no data. Flow loading, saved-state restore and onPause serialization
 * all go through the flow cache. cleanOldFiles and cleanOldFlowFiles delete stored files whose
 * names don't match the current ad units or flows. They work in external storage when an SD card
 * is reported, and always in private app directories; static assets are pruned by last-access age
 * instead.
 */
package com.veltevia.ads.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.veltevia.ads.IVelteViaCallback;
import com.veltevia.ads.VelteViaAdData;
import com.veltevia.ads.deprecated.IVelteViaCallback_Deprecated;
import com.veltevia.ads.enums.AssetType;
import com.veltevia.ads.handlers.AdUnitAssetHandler;
import com.veltevia.ads.handlers.AdUnitAssetHandlerImage;
import com.veltevia.ads.handlers.AdUnitAssetHandlerSound;
import com.veltevia.ads.handlers.EngagementFlowHandler;
import com.veltevia.ads.models.AdUnit;
import com.veltevia.ads.models.EngagementCanvasData;
import com.veltevia.ads.models.EngagementFlowData;
import com.veltevia.ads.models.VelteViaEngagementFlow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VelteViaAssetProvider {
	
	/**
	 * Assigned by the constructor on the first getInstance call and returned unchanged afterwards.
	 */
	private static VelteViaAssetProvider s_instance;
	
	/**
	 * Filled by addPendingLoad under each handler's getUrl() and read using the ad unit's asset
	 * URL.
	 */
	private HashMap<String, AdUnitAssetHandler> _cache;
	private HashMap<String, EngagementFlowHandler> _flowCache;
	
	private VelteViaAssetProvider() {
		
		s_instance = this;
		
		_cache = new HashMap<String, AdUnitAssetHandler>();
		_flowCache = new HashMap<String, EngagementFlowHandler>();
	}
	
	public static VelteViaAssetProvider getInstance() {
		
		if (s_instance == null) {
			s_instance = new VelteViaAssetProvider();
	    }
		return s_instance;
	}

	/**
	 * Asks every preloaded flow in the flow cache to serialize its instance state; flows not yet
	 * preloaded are skipped.
	 */
	public void onPause(Activity activityContext) {

		for(Map.Entry<String, EngagementFlowHandler> entry: _flowCache.entrySet()) {
			if(entry != null) {

				EngagementFlowHandler nextHandler = entry.getValue();
				if(nextHandler != null) {

					VelteViaEngagementFlow nextFlow = nextHandler.getPreloadedFlow();
					if(nextFlow != null) {
						nextFlow.serializeInstanceState();
					}
				}
			}
		}
	}

	public void loadContent(AdUnit adUnit, IVelteViaCallback callback, boolean isStatic, boolean useMemoryCaching) {
		
		if(adUnit == null) {
			Log.e("VelteVia", "Param can't be null");
		}
		
		AdUnitAssetHandler handler = null;
		
		if(_cache != null) {
			handler = _cache.get(adUnit.getAssetURL());
		}
		
		// A cached handler is reused with the new callback and caching choice instead of building
		// another.
		if(handler != null) {
		
			handler.startLoad(callback, useMemoryCaching);
		}
		else {
			
			// Only PNG and MP3 create and cache a handler; YouTube video and SWF units never enter
			// the cache.
			if(adUnit.getAssetType() == AssetType.PNG) {
				
				addPendingLoad(new AdUnitAssetHandlerImage(adUnit, isStatic), callback, useMemoryCaching);
			}
			else if(adUnit.getAssetType() == AssetType.YOUTUBE_VIDEO) {

				// After about 50 ms the callback receives null data and the unit's supported
				// inventory ID, on a worker thread.
				scheduleCallback(adUnit, callback);
			}
			else if(adUnit.getAssetType() == AssetType.SWF) {

				scheduleCallback(adUnit, callback);
			}
			else if(adUnit.getAssetType() == AssetType.MP3) {

				addPendingLoad(new AdUnitAssetHandlerSound(adUnit, isStatic), callback, useMemoryCaching);
			}
			else {
				// Any other type only logs; its callback is never called.
				Log.e("VelteVia", "Unhandled value: %s".replace("%s", adUnit.getAssetType().toString()));
			}
		}
	}

	public void loadContent(EngagementFlowData flow, IVelteViaCallback_Deprecated callback, boolean useMemoryCaching) {

		EngagementFlowHandler handler = null;

		if(_flowCache != null) {
			handler = _flowCache.get(flow.getFlowID());
		}

		if(handler != null) {

			handler.startLoad(callback, useMemoryCaching);
		}
		else {
			
			// The handler is cached before loading starts, so a repeat call for the same flow ID
			// reuses it.
			handler = new EngagementFlowHandler(flow);

			if(_flowCache != null) {
				_flowCache.put(flow.getFlowID(), handler);
			}
			
			handler.startLoad(callback, useMemoryCaching);
		}
	}
	
	public VelteViaAdData getAdData(AdUnit adUnit) {
		
		AdUnitAssetHandler handler = null;
		
		if(_cache != null) {
			handler = _cache.get(adUnit.getAssetURL());
		}
		
		if(handler != null) {
			return handler.getVelteViaAdData();
		}
		
		// Null when no handler is cached for the URL, which includes YouTube video and SWF units.
		return null;
	}
	
	public AdUnitAssetHandler getAssetHandler(AdUnit adUnit) {
		
		if(_cache != null){
			
			return _cache.get(adUnit.getAssetURL());
		}
		
		return null;
	}
	
	public VelteViaEngagementFlow getContent(EngagementFlowData flow) {
		EngagementFlowHandler handler = null;

		if(_flowCache != null) {
			handler = _flowCache.get(flow.getFlowID());
		}

		if(handler != null) {
			return handler.getPreloadedFlow();
		}
		
		return null;
	}

	/**
	 * Restores a cached flow from saveBundle and reports it about 50 ms later on a separate
	 * thread; the reported flow is null when no handler is cached.
	 */
	public void loadSavedContent(final EngagementFlowData flowData, Bundle saveBundle, final IVelteViaCallback_Deprecated callback) {

		EngagementFlowHandler handler = null;

		if(_flowCache != null) {
			handler = _flowCache.get(flowData.getFlowID());
		}
		
		VelteViaEngagementFlow flow = null;
		if(handler != null) {
			
			flow = handler.getPreloadedFlow();
			flow.INTERNAL__restore(saveBundle);
		}
		
		final VelteViaEngagementFlow finalFlow = flow;
		// The callback runs on this executor's thread, not the caller's.
		ScheduledExecutorService worker =  Executors.newSingleThreadScheduledExecutor();
		Runnable task = new Runnable() {
			public void run() {
				
				callback.restoreEngagementFlowCallback(finalFlow, flowData.getSupportedPlacementID());
		   }
		};
		worker.schedule(task, 50, TimeUnit.MILLISECONDS);
		// The delayed task still runs, and the thread ends after it
		worker.shutdown();
	}
	
	/**
	 * Gives non-downloaded asset types the same asynchronous callback shape as loaded ones.
	 */
	private void scheduleCallback(final AdUnit adUnit, final IVelteViaCallback callbackObj) {
		
		ScheduledExecutorService worker =  Executors.newSingleThreadScheduledExecutor();
		Runnable task = new Runnable() {
			public void run() {
				
				callbackObj.adDataCallback(null, adUnit.getSupportedInventoryID());
		   }
		};
		worker.schedule(task, 50, TimeUnit.MILLISECONDS);
		// The delayed task still runs, and the thread ends after it
		worker.shutdown();
	}
	
	protected void addPendingLoad(AdUnitAssetHandler newLoad, IVelteViaCallback callback, boolean useMemoryCaching)
	{	
		if(_cache != null) {
		
			// Replaces any earlier handler stored under the same URL.
			_cache.put(newLoad.getUrl(), newLoad);
		}
		
		newLoad.startLoad(callback, useMemoryCaching);
	}
	
	public void cleanOldFiles(ArrayList<AdUnit> currentAdUnits) {

		ArrayList<String> curUnitNames = new ArrayList<String>();
		for(AdUnit au: currentAdUnits) {

			// Expected file names are uniqueID, optional "_version", then "." and the type's
			// value; for ID "u1", version "3" and value "png" this gives "u1_3.png", and an empty
			// version gives "u1.png".
			String versionSuffix = "";
			if(au.getVersion() != null && !au.getVersion().equals("")) {
				versionSuffix = "_"+au.getVersion();
			}

			curUnitNames.add(au.getUniqueID()+versionSuffix+"."+au.getAssetType().getValue());
		}

		// External directories are cleaned only when the SD card is reported available; private
		// directories are always cleaned.
		if(VelteViaImpl.deviceStatus.isSDCardAvaliable()) {
			clearDir(VelteViaImpl.applicationContext.getExternalFilesDir("velteVia"), curUnitNames, false);
			// Static directories ignore the current unit list and are pruned by access age
			// instead.
			clearStaticDir(VelteViaImpl.applicationContext.getExternalFilesDir("velteVia_static"));
		}

		clearDir(VelteViaImpl.applicationContext.getDir("velteVia", Context.MODE_PRIVATE), curUnitNames, false);
		clearStaticDir(VelteViaImpl.applicationContext.getDir("velteVia_static", Context.MODE_PRIVATE));
	}

	public void cleanOldFlowFiles(ArrayList<EngagementFlowData> currentFlows) {
		ArrayList<String> curAssetNames = new ArrayList<String>();
		ArrayList<String> curRulesAssetsNames = new ArrayList<String>();
		for(EngagementFlowData flowData: currentFlows) {
			
			// Rules directories are cleared with deleteJSON true, so only these
			// rules_<flowID>.json names survive there.
			curRulesAssetsNames.add("rules_"+flowData.getFlowID()+".json");
			
			for(EngagementCanvasData cData: flowData.getCanvasData()) {
				
				String versionSuffix = "";
				if(cData.getVersion() != null && !cData.getVersion().equals("")) {
					versionSuffix = "_"+cData.getVersion();
				}
				
				// Four names are kept per canvas: the main file, its header png, the alternate
				// file and the alternate header. For canvas "c7" with version "2", these are
				// "c7_2.<ext>", "c7_2_header.png", "c7_2_alternate.<ext>" and
				// "c7_2_alternate_header.png".
				curAssetNames.add(cData.getCanvasID()+versionSuffix+"."+cData.getCanvasType().getFileExt());
				curAssetNames.add(cData.getCanvasID()+versionSuffix+"_header.png");
				
				curAssetNames.add(cData.getCanvasID()+versionSuffix+"_alternate"+"."+cData.getCanvasType().getFileExt());
				curAssetNames.add(cData.getCanvasID()+versionSuffix+"_alternate_header.png");
			}
		}
		
		if(VelteViaImpl.deviceStatus.isSDCardAvaliable()) {
			clearDir(VelteViaImpl.applicationContext.getExternalFilesDir("velteVia_flows"), curAssetNames, false);
			clearDir(VelteViaImpl.applicationContext.getExternalFilesDir("velteVia_rules"), curRulesAssetsNames, true);
		}
		
		clearDir(VelteViaImpl.applicationContext.getDir("velteVia_flows", Context.MODE_PRIVATE), curAssetNames, false);
		clearDir(VelteViaImpl.applicationContext.getDir("velteVia_rules", Context.MODE_PRIVATE), curRulesAssetsNames, true);
	}
	
	/**
	 * Deletes each plain file whose exact name is not in validUnits; subdirectories are skipped,
	 * and .json files are kept unless deleteJSON is true.
	 */
	private void clearDir(File dir, ArrayList<String> validUnits, boolean deleteJSON) {
		

		if(dir != null) {
			File files[] = dir.listFiles();

			for(File asset: files) {
				String assetFileName = asset.getName();

				if(asset.isFile() && 
						(deleteJSON || ! asset.getName().endsWith(".json")) &&
						validUnits.indexOf(assetFileName) == -1) {

					asset.delete();
				}
			}
		}
	}

	private void clearStaticDir(File dir) {

		if(dir != null) {

			// One clock reading is used for the whole pass, so every file is aged against the same
			// instant.
			long currentMilli = System.currentTimeMillis();
			File files[] = dir.listFiles();

			for(File asset: files) {

				// Stamp and json files are not candidates themselves; they are removed together
				// with their asset.
				if(asset.isFile() && 
						!asset.getName().endsWith(".last_access_stamp")
						&& !asset.getName().endsWith(".json")) {

					try
					{
						File timeStampFile = new File(asset.getPath()+".last_access_stamp");
						if(! timeStampFile.exists()) {

							Log.w("VelteVia", "No last access file for file:"+asset.getName()+" Can't clean");
						}
						else {

							FileInputStream fis = new FileInputStream(timeStampFile);

							BufferedReader br = new BufferedReader(
									new InputStreamReader(fis,
											Charset.forName("UTF-8")));

							// The stamp's first line is parsed as epoch milliseconds; a read or
							// parse failure is caught below and the asset is kept.
							String timestampStr = br.readLine();
							br.close();

							long timestamp = Long.parseLong(timestampStr);

							// Remove static assets not accessed for 30 days
							if(currentMilli - timestamp > 2592000000L) {

								int dotIdx = asset.getName().lastIndexOf('.');
								// Removes the sibling json with the extension swapped, so
								// "ad1.png" drops "ad1.json"; names with no dot, or only a leading
								// dot, skip this step.
								if(dotIdx > 0) {

									String assetName = asset.getName().substring(0, dotIdx);
									File auJson = new File(asset.getParent()+"/"+assetName+".json");
									if(auJson.exists()) {
										auJson.delete();
									}
									else {
										Log.w("VelteVia", "Cleaning static asset with no json file");
									}
								}

								asset.delete();
								timeStampFile.delete();
							}
						}
					}
					catch(Exception e) {
						// A failure on one file is logged, and the loop continues with the rest.
						Log.e("VelteVia","Error reading timestamp file", e);
					}
				}
			}
		}
	}
}
