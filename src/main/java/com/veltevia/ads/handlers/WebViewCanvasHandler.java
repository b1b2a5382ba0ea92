/*
 * Prepares a web-view engagement canvas. It caches a header image and, for fullscreen framed
 * flows, an alternate header, then hands a WebViewEngagementCanvas to the registered callbacks.
 * The constructor picks the header URLs from the flow type and aspect ratio and fixes the cache
 * paths. startLoad downloads whichever header is missing, one file at a time. _loadingAlt records
 * which download is in flight, so onComplete and onError know whether to fetch the alternate next,
 * retry the same file or build the canvas.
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
import com.veltevia.ads.ui.WebViewEngagementCanvas;
import com.veltevia.ads.util.MSDownloadHelper;
import com.veltevia.ads.util.ResolutionHelper;

import java.io.File;

public class WebViewCanvasHandler  extends EngagementCanvasHandler{

	private WebViewEngagementCanvas _canvas;


	private ImageDownload _downloader;
	
	/**
	 * Null when the flow type, aspect ratio or asset URL list gives no usable header; in that case
	 * nothing is downloaded and the canvas is built straight away.
	 */
	private String _headerURL;
	/**
	 * Set only for fullscreen framed flows, and only together with _headerURL.
	 */
	private String _altHeaderURL;

	private String _cachedHeaderFilename;
	private String _cachedAltHeaderFilename;

	private AspectRatio _aspectRatio;
	/**
	 * True while the alternate header is the file being downloaded.
	 */
	private boolean _loadingAlt;
	
	public WebViewCanvasHandler(final EngagementCanvasData canvasData, final EngagementFlowData flowData) {
		super(canvasData, flowData);

		this.setHeaderURLs();
		String locallyCachedFilenamePrefix = _canvasData.getCanvasID() + getVersionString();
		// Cache paths are computed for both headers even when the URLs are null, and the canvas is
		// always given both paths.
		_cachedHeaderFilename = getAssetPath(locallyCachedFilenamePrefix + "_header.png");
		_cachedAltHeaderFilename = getAssetPath(locallyCachedFilenamePrefix + "_alternate_header.png");
	}

	@Override
	public void startLoad(ICanvasLoaderCallback callback) {
		
		if(callback != null) 
			_callbacks.add(callback);

		if(_erroredOut || _canvas != null) {
			this.scheduleCallbacks();
			return;
		}
		if(_downloader != null) return;

		// A missing header is always fetched first; the alternate is fetched here only when the
		// header is already cached.
		if(_headerURL != null) {
			File headerFile = new File(_cachedHeaderFilename);
			if(!headerFile.exists()) {
				_loadingAlt = false;
				_downloader = new ImageDownload();
				_downloader.execute(_headerURL, _cachedHeaderFilename);

				return;
			}

			if (_altHeaderURL != null) {
				File altHeaderFile = new File(_cachedAltHeaderFilename);
				if(!altHeaderFile.exists()) {
					_loadingAlt = true;
					_downloader = new ImageDownload();
					_downloader.execute(_altHeaderURL, _cachedAltHeaderFilename);

					return;
				}
			}
		}

		// Reached when no header is needed or every needed header file is cached.
		_canvas = new WebViewEngagementCanvas(_canvasData, _flowData, _cachedHeaderFilename, _cachedAltHeaderFilename, _aspectRatio, _useMemoryCaching);
		this.scheduleCallbacks();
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
		_downloader = null;
		// After the main header succeeds, the alternate is fetched next, with the error count
		// reset to 0 so the retry check in onError starts over for it. After the alternate, or
		// when there is none, the canvas is built.
		if(!_loadingAlt && _altHeaderURL != null) {
			_loadingAlt = true;
			_errorCount = 0;
			_downloader = new ImageDownload();
			_downloader.execute(_altHeaderURL, _cachedAltHeaderFilename);
		} else {
			_canvas = new WebViewEngagementCanvas(_canvasData, _flowData, _cachedHeaderFilename, _cachedAltHeaderFilename, _aspectRatio, _useMemoryCaching);
			this.scheduleCallbacks();
		}
	}

	@Override
	protected void onError() {
		super.onError();
		// Below RETRY_COUNT, the file that _loadingAlt names is downloaded again; at the limit
		// only a log entry is written.
		if(_errorCount >= RETRY_COUNT) {
			if(!_loadingAlt)
				Log.e("VelteVia", "Could not web canvas header asset with url: " +  _headerURL);
			else
				Log.e("VelteVia", "Could not web canvas header asset with url: " +  _altHeaderURL);
		} else {
            _downloader = new ImageDownload();
			if(!_loadingAlt)
                _downloader.execute(_headerURL, _cachedHeaderFilename);
            else
                _downloader.execute(_altHeaderURL, _cachedAltHeaderFilename);
		}
	}

	/**
	 * Worked cases: fullscreen framed at THREE_TWO needs at least 4 URLs with valid entries 1 and
	 * 3, and at FOUR_THREE needs 8 with valid entries 5 and 7; if either entry is invalid, both
	 * URLs stay null. Largest-available framed uses index 1 at 3:2 or index 3 at 4:3, and 300x250
	 * and 640x480 framed use index 1. Other flow types get no header.
	 */
	private void setHeaderURLs() {
		_headerURL = null;
		_altHeaderURL = null;
		_aspectRatio  = ResolutionHelper.GetBestAspectRatio(_flowData.getFlowType());
		if(_flowData.getFlowType() == EngagementFlowType.FLOW_FULLSCREEN_FRAMED) {
			// The size checks keep get from throwing on a short URL list.
			if(_aspectRatio == AspectRatio.THREE_TWO && _canvasData.getAssetUrls().size() >= 4) {
				if(VelteViaImpl.isValidStr(_canvasData.getAssetUrls().get(1)) && VelteViaImpl.isValidStr(_canvasData.getAssetUrls().get(3))) {
					_headerURL	   = _canvasData.getAssetUrls().get(1);
					_altHeaderURL  = _canvasData.getAssetUrls().get(3);
				}
			}

			if(_aspectRatio == AspectRatio.FOUR_THREE && _canvasData.getAssetUrls().size() >= 8) {
				if(VelteViaImpl.isValidStr(_canvasData.getAssetUrls().get(5)) && VelteViaImpl.isValidStr(_canvasData.getAssetUrls().get(7))) {
					_headerURL	   = _canvasData.getAssetUrls().get(5);
					_altHeaderURL  = _canvasData.getAssetUrls().get(7);
				}
			}
		}

		if(_flowData.getFlowType() == EngagementFlowType.FLOW_LARGEST_AVAILABLE_FRAMED) {
			if(_aspectRatio == AspectRatio.THREE_TWO && _canvasData.getAssetUrls().size() >= 2) {
				if(VelteViaImpl.isValidStr(_canvasData.getAssetUrls().get(1))) {
					_headerURL	   = _canvasData.getAssetUrls().get(1);
				}
			} else if(_aspectRatio == AspectRatio.FOUR_THREE && _canvasData.getAssetUrls().size() >= 4) {
				if(VelteViaImpl.isValidStr(_canvasData.getAssetUrls().get(3))) {
					_headerURL	   = _canvasData.getAssetUrls().get(3);
				}
			}
		} else if(_flowData.getFlowType() == EngagementFlowType.FLOW_300x250_FRAMED || _flowData.getFlowType() == EngagementFlowType.FLOW_640x480_FRAMED ) {
			if(_canvasData.getAssetUrls().size() >= 2) {
				if(VelteViaImpl.isValidStr(_canvasData.getAssetUrls().get(1))) {
					_headerURL = _canvasData.getAssetUrls().get(1);
				}
			}
		}
	}
	
	@Override
	protected void scheduleCallbacks() {
		super.scheduleCallbacks();
	}




	class ImageDownload extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPostExecute(Integer result) {
            if(result == MSDownloadHelper.RESULT_OK)
            	WebViewCanvasHandler.this.onComplete();
            else
            	WebViewCanvasHandler.this.onError();
        }

		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;
            // With no network, no download is tried and the preset 0 goes to onPostExecute.
            if(VelteViaImpl.deviceStatus.isNetworkAvaliable()) {
                result = MSDownloadHelper.StreamDownloadToFile(params[0], params[1]);
            }
			return result;
		}
	}
}
