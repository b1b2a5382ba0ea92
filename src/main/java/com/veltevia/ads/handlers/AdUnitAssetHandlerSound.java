/*
 * Downloads an ad unit's MP3 to a local file and gives callbacks ad data that holds the file path,
 * not its contents. startLoad reuses an existing file, reports an earlier final failure, or starts
 * an AsyncTask download. Each failed download goes through onError, which downloads again until
 * RETRY_COUNT failures and then marks the handler as errored out. Callbacks run directly from
 * onComplete after a good download, otherwise 50 ms later on a single thread shared by all sound
 * handlers.
 */
package com.veltevia.ads.handlers;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.veltevia.ads.IVelteViaCallback;
import com.veltevia.ads.VelteViaAdData;
import com.veltevia.ads.enums.AssetType;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.AdUnit;
import com.veltevia.ads.util.MSDownloadHelper;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Class used to handle ad unit sound assets
 * 
 * 
 */
public class AdUnitAssetHandlerSound extends AdUnitAssetHandler {

	private SoundDownload _downloader;
	
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Constructor for ad unit asset handler
	 * @param adUnit
	 * @param isStatic
	 */
	public AdUnitAssetHandlerSound(AdUnit adUnit, boolean isStatic) {
		super(adUnit, isStatic);
		errorCount = 0;
	}

	/**
	 * Returns the local path of this ad unit's asset
	 * @return the local file path
	 */
	private String getAssetPath() {
		String version = _adUnit.getVersion();
		String versionSuffix = "";
		if (version != null && !version.equals(""))
			versionSuffix = "_" + version;

		// Example: unique ID "ab12" with version "3" gives "ab12_3.mp3"; a null or empty version
		// gives "ab12.mp3".
		return super.getAssetPath(_adUnit.getUniqueID() + versionSuffix + ".mp3");
	}

	public void startLoad(IVelteViaCallback callback, boolean useMemoryCaching) {
		setUseMemoryCaching(useMemoryCaching);

		if (callback != null)
			_callbacks.add(callback);

		File file = new File(getAssetPath());
		// A file already on disk counts as loaded, with no download.
		if (file.exists()) {
			_loadComplete = true;
			scheduleCallbacks();
		} else {
			// After the final failure no download is tried; _loadComplete stays false, so the
			// callbacks get null data.
			if (_erroredOut)
				scheduleCallbacks();
			else
				scheduleDownload();
		}
	}

	public VelteViaAdData getVelteViaAdData() {
		if (_loadComplete) {
			try {
				VelteViaAdData ad = null;
				File file = new File(getAssetPath());

				// The file is checked again because it may have been removed since loading; if it
				// is missing the ad is null.
				if (file.exists()) {
					// The ad carries the path, so the sound is read from disk by whoever plays it.
					ad = new VelteViaAdData(AssetType.MP3, getAssetPath(),
							_adUnit);
					touchFile(getAssetPath());
				}
				return ad;
			} catch (Exception e) {
				Log.e("VelteVia", "Could not get media spike at data", e);
			}
		}

		return null;
	}

	@SuppressLint("NewApi")
	private void scheduleDownload() {
		_downloader = new SoundDownload();

		_downloader.execute(getUrl());
	}

	class SoundDownload extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPostExecute(Integer result) {
			// Any result other than RESULT_OK, including the 0 left when there is no network,
			// counts as a failed attempt.
			if (result == MSDownloadHelper.RESULT_OK)
				onComplete();
			else
				onError();
		}

		// Background
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;

			if (VelteViaImpl.deviceStatus.isNetworkAvaliable())
				result = MSDownloadHelper.StreamDownloadToFile(params[0],
						getAssetPath());

			return result;
		}
	}

	public void onComplete() {
		if (_useMemoryCaching)
			loadToMemoryCache();
		// Set before the callbacks run, because getVelteViaAdData returns null while it is false.
		_loadComplete = true;

		executeCallbacks();
	}

	public void onError() {
		errorCount++;
		// Only the fifth failure stops retrying; earlier failures start a new download
		// immediately.
		if (errorCount == RETRY_COUNT) {
			Log.e("VelteVia", "Could not download asset for adunit with url: " + _adUnit.getAssetURL());
			_erroredOut = true;
			scheduleCallbacks();
		} else
			scheduleDownload();
	}

	private void scheduleCallbacks() {
		Runnable task = new Runnable() {
			public void run() {
				executeCallbacks();
			}
		};
		// The 50 ms delay lets startLoad return before the callbacks run.
		worker.schedule(task, 50, TimeUnit.MILLISECONDS);
	}
}
