/*
 * Loads the still images for an image engagement canvas into a local cache, one download at a
 * time, and then hands a built ImageEngagementCanvas to each registered callback. startLoad
 * registers the callback and starts loadNextAsset. loadNextAsset finds the cache files the flow
 * type still needs and starts an ImageDownload for the first one with a valid URL. A finished
 * download calls loadNextAsset again, and a failed one goes through onError, which retries until
 * the error count reaches RETRY_COUNT. When nothing is left to fetch, the files are verified; the
 * handler then either builds the canvas or marks itself as errored, and in both cases it schedules
 * the callbacks.
 */
package com.veltevia.ads.handlers;

import android.os.AsyncTask;
import android.util.Log;

import com.veltevia.ads.enums.AspectRatio;
import com.veltevia.ads.enums.EngagementFlowType;
import com.veltevia.ads.interfaces.ICanvasLoaderCallback;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.EngagementCanvasData;
import com.veltevia.ads.models.EngagementFlowData;
import com.veltevia.ads.ui.ImageEngagementCanvas;
import com.veltevia.ads.util.MSDownloadHelper;
import com.veltevia.ads.util.ResolutionHelper;

import java.io.File;

public class ImageCanvasHandler extends EngagementCanvasHandler {


	/**
	 * Set only once the required images are on disk; a non-null value makes later startLoad calls
	 * report at once.
	 */
	private ImageEngagementCanvas _canvas;
	/**
	 * Chosen once from the flow type; THREE_TWO makes loadNextAsset try the first URL set before
	 * the fallback set.
	 */
	private AspectRatio _aspectRatio;
	
	/**
	 * Non-null once a download has started; while it is set, startLoad returns early and a second
	 * caller only waits for the callbacks.
	 */
	private ImageDownload _downloader;
	
	
	public ImageCanvasHandler(EngagementCanvasData canvasData, EngagementFlowData flowData) {
		super(canvasData, flowData);
		_aspectRatio  = ResolutionHelper.GetBestAspectRatio(flowData.getFlowType());
	}
	
	

	@Override
	public void startLoad(ICanvasLoaderCallback callback) {
		// The callback is registered before the state checks, so this caller is also told when an
		// earlier load has already finished or failed.
		if(callback != null)
			_callbacks.add(callback);

		if(_erroredOut || _canvas != null) {
			this.scheduleCallbacks();
			return;
		}
		if(_downloader != null) return;

		this.loadNextAsset();
	}
	
	private void scheduleDownload(String downloadUrl, String localCacheFilepath) {
		_downloader = new ImageDownload();
		_downloader.execute(downloadUrl, localCacheFilepath);
	}
	
	@Override
	protected void executeCallbacks() {
		if(_callbacks.size() == 0) return;
		
        for (ICanvasLoaderCallback callback : _callbacks) {
        	try {
				callback.canvasLoaded(_canvas, _canvasData.getCanvasID());
			} catch (Exception e) {
				Log.e("VelteVia", "Error calling flow callback for Video Canvas with id: " +  _canvasData.getCanvasID(), e);
			}
        }
		super.executeCallbacks();
	}
	
	private void loadNextAsset() {	
		
		// The four cache paths share the canvas ID and version string and differ only by suffix;
		// flow types that need no header or alternate image never check those files.
		String canvasFilePath 	= this.getAssetPath(_canvasData.getCanvasID() + getVersionString() + ".png");
		String headerFilePath 	= this.getAssetPath(_canvasData.getCanvasID() + getVersionString() + "_header.png");
		String altCanvasFilePath= this.getAssetPath(_canvasData.getCanvasID() + getVersionString() + "_alternate.png");
		String altHeaderFilePath= this.getAssetPath(_canvasData.getCanvasID() + getVersionString() + "_alternate_header.png");
		
		File canvasFile			= new File(canvasFilePath);
		File headerFile 		= new File(headerFilePath);
		File altCanvasFile 		= new File(altCanvasFilePath);
		File altHeaderFile 		= new File(altHeaderFilePath);

		EngagementFlowType type = _flowData.getFlowType();
		//At most one missing image is downloaded per call; this method runs again once that download finishes.
		if(type == EngagementFlowType.FLOW_FULLSCREEN_FRAMED || type == EngagementFlowType.FLOW_FULLSCREEN_UNFRAMED) {

			if(!canvasFile.exists()) {
				// Worked case: a fullscreen flow at THREE_TWO with a missing canvas image tries
				// URL index 0; if that entry fails isValidStr it falls through to index 4, which
				// is the only choice at other ratios.
				if(_aspectRatio == AspectRatio.THREE_TWO && loadIndex(0, canvasFilePath))
					return;
				if(loadIndex(4, canvasFilePath))
					return;
			}

			// Fullscreen files are checked in the order canvas, alternate canvas, header,
			// alternate header; indices 0-3 are the 3:2 set and 4-7 the fallback set, each laid
			// out as canvas, header, alternate canvas, alternate header.
			if(!altCanvasFile.exists()) {
				if(_aspectRatio == AspectRatio.THREE_TWO && loadIndex(2, altCanvasFilePath))
					return;
				if(loadIndex(6, altCanvasFilePath))
					return;
			}
			
			if(type == EngagementFlowType.FLOW_FULLSCREEN_FRAMED) {
				if(!headerFile.exists()) {
					if(_aspectRatio == AspectRatio.THREE_TWO && loadIndex(1, headerFilePath))
						return;
					if(loadIndex(5, headerFilePath))
						return;
				}

				if(!altHeaderFile.exists()) {
					if(_aspectRatio == AspectRatio.THREE_TWO && loadIndex(3, altHeaderFilePath))
						return;
					if(loadIndex(7, altHeaderFilePath))
						return;
				}
			}
		} else if(type == EngagementFlowType.FLOW_LARGEST_AVAILABLE_FRAMED || type == EngagementFlowType.FLOW_LARGEST_AVAILABLE_UNFRAMED) {
			// Largest-available flows use only a canvas and a header: indices 0 and 1 at 3:2, with
			// 2 and 3 as the fallback.
			if(!canvasFile.exists()) {
				if(_aspectRatio == AspectRatio.THREE_TWO && loadIndex(0, canvasFilePath))
					return;
				if(loadIndex(2, canvasFilePath))
					return;
			}
			
			if(type == EngagementFlowType.FLOW_LARGEST_AVAILABLE_FRAMED && !headerFile.exists()) {
				if(_aspectRatio == AspectRatio.THREE_TWO && loadIndex(1, headerFilePath))
					return;
				if(loadIndex(3, headerFilePath))
					return;
			}
		} else {
			// All other flow types use one URL pair with no ratio choice: index 0 for the canvas
			// and index 1 for the header.
			if(!canvasFile.exists() && loadIndex(0, canvasFilePath))
				return;
			if(!headerFile.exists() && loadIndex(1, headerFilePath))
				return;
		}
				
		//If we are out of work, and the file isn't created then we have a problem.
		//The user won't see any banner, but should see a message in the log, and the callbacks get no canvas.
		if(!verifyImagesDownloaded(canvasFile, headerFile, altCanvasFile, altHeaderFile)){
			Log.e("VelteVia","Unable to download all of the required assets for Engagement Canvas with ID" + _canvasData.getCanvasID());
			// _erroredOut makes any later startLoad report at once instead of downloading again.
			_erroredOut = true;
			this.scheduleCallbacks();
			return;
		}

		// Files not present on disk go to the canvas as an empty path instead of their cache path.
		if(canvasFile.exists()) {
			canvasFilePath = canvasFile.getAbsolutePath();
		} else {
			canvasFilePath = "";
		}
		
		if(headerFile.exists()) {
			headerFilePath = headerFile.getAbsolutePath();
		}else {
			headerFilePath = "";
		}
		
		if(altCanvasFile.exists()) {
			altCanvasFilePath = altCanvasFile.getAbsolutePath();
		}else {
			altCanvasFilePath = "";
		}
	
		if(altHeaderFile.exists()) {
			altHeaderFilePath = altHeaderFile.getAbsolutePath();
		}else {
			altHeaderFilePath = "";
		}


		_canvas = new ImageEngagementCanvas(_canvasData, _flowData, canvasFilePath, headerFilePath, altCanvasFilePath, altHeaderFilePath, _aspectRatio, _useMemoryCaching);
		// _loadComplete is set only on this success path; the error path above leaves it as it
		// was.
		_loadComplete = true;
		this.scheduleCallbacks();
	}
	
	/**
	 * Starts a download and returns true only if the URL at index passes isValidStr; otherwise
	 * callers fall through to their next choice. The asset URL list must hold an entry at index,
	 * since get on a shorter list throws.
	 */
	private boolean loadIndex(int index, String filepath) {
		String url = _canvasData.getAssetUrls().get(index);
		if(VelteViaImpl.isValidStr(url)){	
			this.scheduleDownload(url, filepath);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Required files per flow type are all four images for fullscreen framed, canvas and alternate
	 * canvas for fullscreen unframed, canvas and header for the 300x250, 640x480 and
	 * largest-available framed flows, and the canvas alone for any other type. Each missing set is
	 * logged before false is returned.
	 */
	private boolean verifyImagesDownloaded(File canvasFile, File headerFile, File altCanvasFile, File altHeaderFile) {
		boolean result = true;
		
		EngagementFlowType type = _flowData.getFlowType();
		if(type == EngagementFlowType.FLOW_FULLSCREEN_FRAMED) {
			if(!(canvasFile.exists() && headerFile.exists() && altCanvasFile.exists() && altHeaderFile.exists())) {
				Log.e("VelteVia","ImageCanvasHandler is unable to load all the requisite images for Full Screen w/ Header canvas with ID: " + _canvasData.getCanvasID()
						+ "Images retrieved: Canvas:" + canvasFile.exists() + ", Header:" + headerFile.exists() +
						", Alt Canvas:" + altCanvasFile.exists() + ", Alt Header:" + altHeaderFile.exists() );
				result = false;
			}
		} else if(type == EngagementFlowType.FLOW_FULLSCREEN_UNFRAMED) {
			if(!(canvasFile.exists() && altCanvasFile.exists())) {
				Log.e("VelteVia","ImageCanvasHandler is unable to load all the requisite images for Full Screen w/o Header canvas with ID: " + _canvasData.getCanvasID()
						+ "Images retrieved: Canvas:" + canvasFile.exists() + 
						", Alt Canvas:" + altCanvasFile.exists());
				result = false;
			}
		} else if(type == EngagementFlowType.FLOW_300x250_FRAMED || type == EngagementFlowType.FLOW_640x480_FRAMED || type == EngagementFlowType.FLOW_LARGEST_AVAILABLE_FRAMED) {
			if(!(canvasFile.exists() && headerFile.exists())) {
				Log.e("VelteVia","ImageCanvasHandler is unable to load all the requisite images for Header canvas with ID: " + _canvasData.getCanvasID()
						+ "Images retrieved: Canvas:" + canvasFile.exists() + ", Header:" + headerFile.exists() );
				result = false;
			}
		} else if( !canvasFile.exists()){
				Log.e("VelteVia","ImageCanvasHandler is unable to load canvas image for non-header canvas with ID: " + _canvasData.getCanvasID());
				result = false;
		}
		
		

		return result;
	}

	
	@Override
	protected void onError() {
		super.onError();
		// The count is read after super.onError(). Below RETRY_COUNT, loadNextAsset runs again and
		// asks for the same first missing file; at the limit no further download is started.
		if(_errorCount >= RETRY_COUNT) {
			
			Log.e("VelteVia", "Could not load asset with url: " +  _canvasData.getAssetUrls().get(0));
		} else {
			this.loadNextAsset();
		}
		
	}

	@Override
	protected void scheduleCallbacks() {
		super.scheduleCallbacks();
	}
	
	
	/**
	 * Runs one download off the main thread with params [url, local path] and reports back through
	 * onPostExecute, which AsyncTask runs on the UI thread.
	 */
	class ImageDownload extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            // A successful download moves on to the next missing image; any other result counts as
            // one error.
            if(result == MSDownloadHelper.RESULT_OK)
                ImageCanvasHandler.this.loadNextAsset();
            else
                ImageCanvasHandler.this.onError();
        }

		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;
            // With no network reported, no download is tried and the preset 0 is passed to
            // onPostExecute.
            if(VelteViaImpl.deviceStatus.isNetworkAvaliable()) {
			    result = MSDownloadHelper.StreamDownloadToFile(params[0], params[1]);
            }
			return result;
		}
    }
}
