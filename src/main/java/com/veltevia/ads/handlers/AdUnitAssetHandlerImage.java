/*
 * Downloads an ad unit's PNG to a local file, decodes it into a Bitmap and hands it to waiting
 * callbacks. startLoad reuses a file already on disk, reports an earlier final failure, or starts
 * an AsyncTask download. A failed download or an undecodable file goes through onError, which
 * downloads again until RETRY_COUNT failures and then delivers null data. Callbacks run directly
 * from onComplete after a good download, otherwise 50 ms later on a scheduler shared by all image
 * handlers.
 */
package com.veltevia.ads.handlers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
* Class used to handle ad unit image assets
* 
*
*/
public class AdUnitAssetHandlerImage extends AdUnitAssetHandler{
	private ImageDownload _downloader;
	private Bitmap _memCachedAsset;

	/**
	 * One thread for all image handlers, so delayed callback deliveries run one at a time.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Constructor for ad unit asset handler
	 * @param adUnit
	 * @param isStatic
	 */
	public AdUnitAssetHandlerImage(AdUnit adUnit, boolean isStatic) {
		super(adUnit, isStatic);
	}
	
	/**
	 * Returns the local path of this ad unit's asset
	 * @return the local file path
	 */
	private String getAssetPath(){
		// Example: unique ID "ab12" with version "3" gives "ab12_3.png", while a null or empty
		// version gives "ab12.png", so a new version never reuses an older file.
		String version = _adUnit.getVersion();
		String versionSuffix = "";
		if(version != null && !version.equals(""))
			versionSuffix = "_" + version;
		
		return super.getAssetPath(_adUnit.getUniqueID() + versionSuffix + ".png");
	}
	
	public void startLoad(IVelteViaCallback callback, boolean useMemoryCaching){
		setUseMemoryCaching(useMemoryCaching);
		
		if(callback != null)
			_callbacks.add(callback);
		
		File file = new File(getAssetPath());
		// A file on disk counts as loaded without being decoded here; decoding waits until
		// getVelteViaAdData.
		if(file.exists()){
			_loadComplete = true;
			scheduleCallbacks();
		}else{
			// After the final failure nothing is downloaded again, and since _loadComplete stays
			// false the callbacks receive null data.
			if(_erroredOut)
				scheduleCallbacks();
			else{
				scheduleDownload();
			}
		}
	}
	
	public void loadToMemoryCache(){
		if(_memCachedAsset == null){
			File file = new File(getAssetPath());
			if(file.exists()){
				// decodeFile returns null when the file is not a readable image.
				_memCachedAsset = BitmapFactory.decodeFile(getAssetPath());
				if(_memCachedAsset == null){
					Log.e("VelteVia", "Unable to decode bitmap file: " + getAssetPath());
					// Deleting the file makes the next startLoad download it again rather than
					// reuse it.
					file.delete();
					onError();
				}
			}else{
				Log.w("VelteVia", "Unable to decode bitmap file as file was not found: " + getAssetPath());
			}
		}
	}
	
	public void unloadFromMemoryCache(){
		if(_memCachedAsset != null){
			// recycle frees the bitmap's pixel memory at once instead of waiting for garbage
			// collection.
			_memCachedAsset.recycle();
			_memCachedAsset = null;
		}
	}
	
	public VelteViaAdData getVelteViaAdData(){
		if(_loadComplete){
			try {
				VelteViaAdData ad = null;
				loadToMemoryCache();
				if(_memCachedAsset != null)
					ad = new VelteViaAdData(AssetType.PNG, _memCachedAsset, _adUnit);
				// Without memory caching only the reference is dropped, not recycled, so the
				// returned ad keeps its bitmap and the next call decodes the file again.
				if(!_useMemoryCaching)
					_memCachedAsset = null;
				
				touchFile(getAssetPath());
				
				return ad;
			} catch (Exception e) {
				Log.e("VelteVia", "Could not get media spike at data", e);
			}
		}
		
		return null;
	}
	
	public void onError(){
		errorCount++;
		// Equality means the fifth failure is the final one; each earlier failure starts a new
		// download right away, with no delay.
		if(errorCount == RETRY_COUNT){
			Log.e("VelteVia", "Could not download asset for adunit with url: " + _adUnit.getAssetURL());
			_erroredOut = true;
			scheduleCallbacks();
		}else
			scheduleDownload();
	}
	
	@SuppressLint("NewApi") 
	private void scheduleDownload(){
		_downloader = new ImageDownload();		
		_downloader.execute(getUrl());		
	}
	
	class ImageDownload extends AsyncTask<String, Void, Integer > {
		@Override protected void onPostExecute(Integer result) 
		{
			// onPostExecute runs on the main thread, so onComplete and onError run there too.
			if(result == MSDownloadHelper.RESULT_OK)
				onComplete();
			else
				onError();
		}
		
		//Background
		@Override
		protected Integer doInBackground( String... params ) 
		{			
			Integer result = 0;
			
			// With no network no download is tried and the result stays 0.
			if(VelteViaImpl.deviceStatus.isNetworkAvaliable())
				result = MSDownloadHelper.StreamDownloadToFile(params[0], getAssetPath());
			
        	return result;
		}
	}
	

	public void onComplete(){
		// Snapshot of the count, because loadToMemoryCache calls onError and increments errorCount
		// when decoding fails.
		int errors = errorCount;
		if(_useMemoryCaching)
			loadToMemoryCache();
		// An undecodable file went to onError, which downloads again or reports the failure
		if(errorCount != errors)
			return;
		_loadComplete = true;
		_downloader = null;
		
		// Runs right away on the calling thread, not through the scheduler.
		executeCallbacks();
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
