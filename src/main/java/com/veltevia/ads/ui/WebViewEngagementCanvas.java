/*
 * Shows a web page inside an engagement canvas, with an optional header image button. setView
 * picks a layout from the flow type and screen size. It also stores two indexes into the canvas
 * asset URL list: one for portrait and an alternate for landscape. onStart loads the header
 * bitmaps and picks the URL by orientation. It then installs a WebView client, whose callbacks
 * feed onError, onPageLoaded and onPageLoadStart, and loads the page; when offline, it instead
 * reports the canvas as unreachable and schedules a close. close blanks the page, detaches the
 * listeners and reports the rounded view time.
 */
package com.veltevia.ads.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.veltevia.ads.enums.AspectRatio;
import com.veltevia.ads.enums.EngagementFlowStatEvent;
import com.veltevia.ads.enums.EngagementFlowType;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.EngagementCanvasData;
import com.veltevia.ads.models.EngagementFlowData;
import com.veltevia.ads.util.MSImageHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

public class WebViewEngagementCanvas extends EngagementCanvas {
	
	private ImageButton _headerAssetBtn;
	private String _headerAssetPath = null;
	private String _alternateHeaderAssetPath = null;
	/**
	 * Consulted only by the two fullscreen flow types.
	 */
	private AspectRatio _aspectRatio;
	private Bitmap _headerAsset;
	private Bitmap _alternateHeaderAsset;
	private WebView _webView;
	private String _urlToLoad;
	private boolean _pageLoaded;
	/**
	 * When _urlIdx equals _altUrlIdx, there is no separate landscape URL and setLoadUrl always
	 * uses _urlIdx.
	 */
	private int _urlIdx;
	private int _altUrlIdx;
	
	public WebViewEngagementCanvas(EngagementCanvasData canvasData, EngagementFlowData flowData, String headerFilepath, String altHeaderFilepath, AspectRatio ar, boolean useMemCaching) {
		super(canvasData, flowData, useMemCaching);
		
		_headerAssetPath = headerFilepath;
		_alternateHeaderAssetPath = altHeaderFilepath;
		_aspectRatio = ar;
		setView();
		// Preloads only when memory caching is on; onStart loads the bitmaps anyway.
		if (_useMemoryCaching)
			loadToMemoryCache();
	}
	
	@Override
	public void loadToMemoryCache() {
		// The null checks make repeated calls cheap: a bitmap already held is not read again.
		if (_headerAsset == null)
			_headerAsset = MSImageHelpers.loadLocalImage(_headerAssetPath);
		if (_alternateHeaderAsset == null)
			_alternateHeaderAsset = MSImageHelpers.loadLocalImage(_alternateHeaderAssetPath);
		verifyLoadedImages();
	}
	
	@Override
	public void unloadFromMemoryCache() { 
		// Recycling frees the pixel memory, and nulling the fields lets a later loadToMemoryCache
		// reload. The button is cleared so it does not keep drawing a recycled bitmap.
		if (_headerAsset != null)
			_headerAsset.recycle();
		if (_alternateHeaderAsset != null)
			_alternateHeaderAsset.recycle();
		_headerAsset = null;
		_alternateHeaderAsset = null;
		
		if (_headerAssetBtn != null)
			_headerAssetBtn.setImageBitmap(null);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void setView() {
		// Index 0 for both orientations is the default that fixed-size flows keep.
		_altUrlIdx = 0;
		_urlIdx = 0;
		
		Point screenDP = VelteViaImpl.getInstance().getDisplayDP();
		int layoutID;
		
		Resources res = VelteViaImpl.applicationContext.getResources();
		LayoutInflater inflater = (LayoutInflater)VelteViaImpl.applicationContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		String pkgName = VelteViaImpl.applicationContext.getPackageName();
		
		// Get the layout id based on the type of ad we're loading
		if (_flowData.getFlowType() == EngagementFlowType.FLOW_FULLSCREEN_FRAMED) {
			layoutID = res.getIdentifier("ms_fullscreen_header", "layout", pkgName);
			
			// Fullscreen flows use indexes 0/2 for a 3:2 ratio and 4/6 for any other ratio. For
			// example, a non-3:2 canvas in landscape loads asset URL 6.
			if (_aspectRatio == AspectRatio.THREE_TWO) {
				_urlIdx = 0;
				_altUrlIdx = 2;
			}
			else {
				_urlIdx = 4;
				_altUrlIdx = 6;
			}
		}
		else if (_flowData.getFlowType() == EngagementFlowType.FLOW_FULLSCREEN_UNFRAMED) {
			layoutID = res.getIdentifier("ms_fullscreen", "layout", pkgName);
			
			if (_aspectRatio == AspectRatio.THREE_TWO) {
				_urlIdx = 0;
				_altUrlIdx = 2;
			}
			else {
				_urlIdx = 4;
				_altUrlIdx = 6;
			}
		}
		else if (_flowData.getFlowType() == EngagementFlowType.FLOW_LARGEST_AVAILABLE_FRAMED) {
			// Both screen dimensions must be at least 640 dp for the 640x480 layout, which uses
			// index 2 in both orientations. A 600x960 dp screen falls back to 300x250 with index
			// 0.
			if (screenDP.x >= 640 && screenDP.y >= 640) {
				layoutID = res.getIdentifier("ms_640_480_header", "layout", pkgName);
				_altUrlIdx = 2;
				_urlIdx = 2;
			}
			else
				layoutID = res.getIdentifier("ms_300_250_header", "layout", pkgName);
		}
		else if (_flowData.getFlowType() == EngagementFlowType.FLOW_LARGEST_AVAILABLE_UNFRAMED) {
			if (screenDP.x >= 640 && screenDP.y >= 640) {
				layoutID = res.getIdentifier("ms_640_480", "layout", pkgName);
				_altUrlIdx = 2;
				_urlIdx = 2;
			}
			else
				layoutID = res.getIdentifier("ms_300_250", "layout", pkgName);
		}
		else if (_flowData.getFlowType() == EngagementFlowType.FLOW_300x250_FRAMED) {
			layoutID = res.getIdentifier("ms_300_250_header", "layout", pkgName);
		}
		else if (_flowData.getFlowType() == EngagementFlowType.FLOW_300x250_UNFRAMED) {
			layoutID = res.getIdentifier("ms_300_250", "layout", pkgName);
		}
		else if (_flowData.getFlowType() == EngagementFlowType.FLOW_640x480_FRAMED) {
			layoutID = res.getIdentifier("ms_640_480_header", "layout", pkgName);
		}
		else {
			// Reached for FLOW_640x480_UNFRAMED and any flow type not tested above.
			layoutID = res.getIdentifier("ms_640_480", "layout", pkgName);
		}
		// getIdentifier returns 0 when no layout has that name; returning here skips inflation and
		// super.setView.
		if (layoutID == 0) {
			Log.e("VelteVia", "Unable to retrieve layout for Engagement Flow. Flow will not work");
			return;
		}
		
		// Inflate the view according to the layout
		_canvasView = inflater.inflate(layoutID, null);
		
		// The header button may be absent, so every later use checks it for null.
		_headerAssetBtn = (ImageButton)_canvasView.findViewWithTag("header_asset");
		_webView = (WebView)_canvasView.findViewWithTag("ad_web");
		_webView.getSettings().setJavaScriptEnabled(true);
		
		Method setGestureMethod;
		try {
			// Looked up by reflection so that page media can autoplay without a tap where the
			// platform has this setting. Where it does not, the caught exceptions leave the
			// defaults in place.
			setGestureMethod = WebSettings.class.getMethod("setMediaPlaybackRequiresUserGesture", new Class[] {boolean.class});
			setGestureMethod.invoke(_webView.getSettings(), false);
		} catch (NoSuchMethodException e) { /* normal behavior - do nothing */ }
		catch (IllegalArgumentException e) { /* normal behavior - do nothing */ }
		catch (IllegalAccessException e) { /* normal behavior - do nothing */ }
		catch (InvocationTargetException e) { /* normal behavior - do nothing */ }
		

		super.setView();
	}

	
	public void onStart(ViewGroup superView) {
		// Bitmaps are loaded even without memory caching, then the header files are resized to the
		// container's size.
		loadToMemoryCache();
		MSImageHelpers.resizeAndSaveImageIfNecessary(_headerAsset, _headerAssetPath, superView.getWidth(), superView.getHeight());
		MSImageHelpers.resizeAndSaveImageIfNecessary(_alternateHeaderAsset, _alternateHeaderAssetPath, superView.getWidth(), superView.getHeight());
		// Reset so the first onPageFinished of this start restarts the view timer.
		_pageLoaded = false;
		if (VelteViaImpl.getInstance().isNetworkAvailable()) {
			_webView.setVisibility(View.VISIBLE);		
			// Listeners go on before loadUrl so the first page's callbacks arrive, and setLoadUrl
			// must run first to fill _urlToLoad.
			setClientListeners();
			setLoadUrl(superView);
			_webView.loadUrl(_urlToLoad);
			if (_headerAssetBtn != null)
				_headerAssetBtn.setVisibility(View.VISIBLE);
		}
		else {
			// Offline, the canvas reports unreachable once, then closes unsuccessfully after 10 ms
			// on the WebView's handler, but only if it is still visible.
			VelteViaImpl.getInstance().reportEngagementFlowEvent(EngagementFlowStatEvent.CANVAS_UNREACHABLE, _flowData.getSupportedPlacementID(), _flowData.getFlowID(), _canvasData.getCanvasID(), 1);
			final Runnable task = new Runnable() {
				public void run() {
					if (_visible) {
						_webView.getHandler().post(new Runnable() {
							public void run() {
								close(false, true);
							}
						});
					}
				}
			};
			worker.schedule(task, 10, TimeUnit.MILLISECONDS);
		}
		// super.onStart runs last in both the online and the offline branch.
		super.onStart(superView);		
	}
	
	public void close(boolean success, boolean sendStats) {
		_webView.setVisibility(View.INVISIBLE);
		_webView.stopLoading();
		// onPageLoadStart ignores "about:blank", so blanking the page is never counted as a
		// click-through.
		_webView.loadUrl("about:blank");
		if (_headerAssetBtn != null)
			_headerAssetBtn.setVisibility(View.INVISIBLE);
		removeClientListeners();
		if (sendStats)
			VelteViaImpl.getInstance().reportEngagementFlowEvent(EngagementFlowStatEvent.CANVAS_VIEW, _flowData.getSupportedPlacementID(), _flowData.getFlowID(), _canvasData.getCanvasID(), Math.round(_viewTime));
		super.close(success, sendStats);
	}
	
	public void onPause() {
		// Forwards the lifecycle to the WebView so page activity pauses with the canvas.
		_webView.onPause();
		super.onPause();
	}
	
	public void onResume() {
		_webView.onResume();
		super.onResume();
	}
	
	// Override standard onClick() to stop listening to button taps/clicks if the image header was clicked
	public void onClick(View v) {
		if (_headerAssetBtn != null)
			_headerAssetBtn.setOnClickListener(null);
		super.onClick(v);
	}
	
	private void onError(int errorCode, String description, String failingUrl) {
		// A failed load of "ms:done" is how the page signals completion, and it closes the canvas
		// successfully. Any other error closes it unsuccessfully.
		if (failingUrl.equals("ms:done"))
			close(true, true);
		else {
			Log.e("VelteVia", "Error loading web view url: " + _canvasData.getAssetUrls().get(0) + ". Error code: " + errorCode + ". Desc: " + description);
			close(false, true);
		}	
	}
	
	private void onPageLoaded(String url) {
		// The first finished page restarts the view timer from zero, so view time counts from load
		// rather than from onStart. Any later finish on a different URL closes the canvas
		// successfully.
		if (!_pageLoaded) {
			_viewTimer.cancel();
			_viewTimer = null;
			_viewTime = 0;
			startTimer();
			_pageLoaded = true;
		}
		else {
			if (!url.equals(_urlToLoad))
				close(true, true);
		}
	}
	
	private void onPageLoadStart(String loadingFrom, String goingTo) {		
		// When web clicks are external, any navigation away from the initial URL, except
		// "about:blank" and "ms:done", is reported, opened outside the app, and closes the canvas.
		// Otherwise the WebView follows the link, and onPageLoaded closes the canvas once that
		// page finishes.
		if (!_urlToLoad.equals(goingTo) && !goingTo.equals("about:blank") && !goingTo.equals("ms:done") && _canvasData.getWebClicksExternal()) {
			VelteViaImpl.getInstance().reportEngagementFlowEvent(EngagementFlowStatEvent.CANVAS_CLICK_THROUGH, _flowData.getSupportedPlacementID(), _flowData.getFlowID(), _canvasData.getCanvasID(), 1);
			VelteViaImpl.getInstance().launchURL(goingTo);
			close(true, true);
		}
	}
	
	private void setLoadUrl(View superView) {
		// The alternate URL is used only when the indexes differ and the container is in
		// landscape. The alternate header falls back to the main header when it failed to load.
		if (_urlIdx != _altUrlIdx && superView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			_urlToLoad = _canvasData.getAssetUrls().get(_altUrlIdx);
			if (_headerAssetBtn != null) {
				if (_alternateHeaderAsset != null)
					_headerAssetBtn.setImageBitmap(_alternateHeaderAsset);
				else
					_headerAssetBtn.setImageBitmap(_headerAsset);
			}
		}
		else {
			_urlToLoad = _canvasData.getAssetUrls().get(_urlIdx);
			if (_headerAssetBtn != null)
				_headerAssetBtn.setImageBitmap(_headerAsset);
		}
	}
	
	private void setClientListeners() {
		// A fresh client is installed on every start and routes the three WebView events to the
		// private handlers.
		_webView.setWebViewClient(new WebViewClient() {
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	onError(errorCode, description, failingUrl);   	
		    }
		    public void onPageFinished(WebView view, String url) {
		    	onPageLoaded(url);		    	
		    }
		    @Override 
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	onPageLoadStart(view.getOriginalUrl(), url);
		    }
		});
		_webView.setWebChromeClient(new WebChromeClient());
		if (_headerAssetBtn != null)
			_headerAssetBtn.setOnClickListener(this);
	}
	
	private void removeClientListeners() {
		// Clearing the client stops page callbacks from reaching a closed canvas.
		_webView.setWebViewClient(null);
		if (_headerAssetBtn != null)
			_headerAssetBtn.setOnClickListener(null);
	}
	
	protected boolean verifyLoadedImages() {
		boolean allLoaded = true;
		// Framed fullscreen needs both headers, and other framed flows need the main header;
		// unframed flows always pass. Failures are logged with the canvas ID.
		if (_flowData.getFlowType() == EngagementFlowType.FLOW_FULLSCREEN_FRAMED) { 
			if (_headerAsset == null || _alternateHeaderAsset == null) {
				allLoaded = false;
				Log.e("VelteVia", "Unable to load all the requisite images for Full Screen w/ Header canvas with ID: " + _canvasData.getCanvasID() + "Images retrieved: Header:" + (_headerAsset != null) + ", Alt Header:" + (_alternateHeaderAsset != null));
			}
		}
		else if ((_flowData.getFlowType() == EngagementFlowType.FLOW_300x250_FRAMED) || 
				(_flowData.getFlowType() == EngagementFlowType.FLOW_640x480_FRAMED) ||
				(_flowData.getFlowType() == EngagementFlowType.FLOW_LARGEST_AVAILABLE_FRAMED)) {
			if (_headerAsset == null) {
				allLoaded = false;
				Log.e("VelteVia", "Unable to load all the requisite images for Header canvas with ID: " + _canvasData.getCanvasID() + "Images retrieved: Header:" + (_headerAsset != null));
			}
		}
		return allLoaded;	
	}
}
