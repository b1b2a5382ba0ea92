/*
 * Caches a canvas's single video from the first asset URL to a local .mp4 path and hands a
 * VideoEngagementCanvas to the registered callbacks. startLoad uses a cached file if one exists.
 * Otherwise a VideoDownload writes the file, and its result leads either to onComplete or to
 * onError, which retries until the error count reaches RETRY_COUNT.
 */
package com.veltevia.ads.handlers;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import com.veltevia.ads.interfaces.ICanvasLoaderCallback;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.EngagementCanvasData;
import com.veltevia.ads.models.EngagementFlowData;
import com.veltevia.ads.ui.VideoEngagementCanvas;
import com.veltevia.ads.util.MSDownloadHelper;

import java.io.File;

public class VideoCanvasHandler extends EngagementCanvasHandler{

	

	private VideoEngagementCanvas _canvas;
	private VideoDownload _downloader;
	
	public VideoCanvasHandler(EngagementCanvasData canvasData,	EngagementFlowData flowData) {
		super(canvasData, flowData);
	}
	
	/**
	 * Gives the path that startLoad checks and that the download writes to, built from the canvas
	 * ID plus the version string.
	 */
	public String getCurrentAssetPath() {
		return this.getAssetPath(_canvasData.getCanvasID() + getVersionString() + ".mp4");
	}

	@Override
	public void startLoad(ICanvasLoaderCallback callback) {
		
		if(callback != null)
			_callbacks.add(callback);
		
		if(_erroredOut || _canvas != null) {
			this.scheduleCallbacks();
			return;
		}

        //Already handling, just wait
		if(_downloader != null) return;

		final String filename = this.getAssetPath(_canvasData.getCanvasID() + getVersionString() + ".mp4");
		File vidFile = new File(filename);
		// A file left by an earlier download is used at once, with no network access.
		if(vidFile.exists())
			this.onComplete();
		else
			this.scheduleDownload();
	}
	
	@SuppressLint("NewApi")
	private void scheduleDownload() {
		_downloader = new VideoDownload();
		// Only asset URL index 0 is used; doInBackground takes the target path from
		// getCurrentAssetPath.
		_downloader.execute(_canvasData.getAssetUrls().get(0));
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

	
	private void onComplete() {
		// Clearing _downloader marks that no download is in flight; the new canvas then satisfies
		// the early check in startLoad.
		_downloader = null;
		_canvas = new VideoEngagementCanvas(_canvasData, _flowData, this.getCurrentAssetPath());
		this.scheduleCallbacks();
	}
	
	@Override
	protected void onError() {
		super.onError();
		// Below RETRY_COUNT the same URL is downloaded again; at the limit only a log entry is
		// written.
		if(_errorCount >= RETRY_COUNT) {
			Log.e("VelteVia", "Could not video asset with url: " +  _canvasData.getAssetUrls().get(0));
		} else {
			this.scheduleDownload();
		}
	}

	@Override
	protected void scheduleCallbacks() {
		super.scheduleCallbacks();
	}

	
	
	class VideoDownload extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            if(result == MSDownloadHelper.RESULT_OK)
            	VideoCanvasHandler.this.onComplete();
            else
            	VideoCanvasHandler.this.onError();
        }

		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;
            // With no network, no download is tried and the preset 0 goes to onPostExecute.
            if(VelteViaImpl.deviceStatus.isNetworkAvaliable()) {
                result = MSDownloadHelper.StreamDownloadToFile(params[0], VideoCanvasHandler.this.getCurrentAssetPath());
            }
			return result;
		}
    }
}
