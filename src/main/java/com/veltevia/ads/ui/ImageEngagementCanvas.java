/*
 * The constructor builds the button layout and, when memory caching is on, decodes the images at
 * once. onStart decodes any image not yet held, picks the portrait or landscape pair, and then
 * lets the base class attach the view and start the view timer. close reports the view time before
 * the base class resets it. unloadFromMemoryCache drops the bitmaps, and the next onStart decodes
 * them again.
 */
package com.veltevia.ads.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltevia.ads.enums.AspectRatio;
import com.veltevia.ads.enums.EngagementFlowStatEvent;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.EngagementCanvasData;
import com.veltevia.ads.models.EngagementFlowData;
import com.veltevia.ads.util.MSImageHelpers;

/**
 * Canvas that shows a cached image under an optional header image; landscape uses the alternate
 * images when there are any. Tapping either one is the canvas's click.
 */
public class ImageEngagementCanvas extends EngagementCanvas {

	private String _canvasPath, _headerPath, _altCanvasPath, _altHeaderPath;
	private Bitmap _canvasImage, _headerImage, _altCanvasImage, _altHeaderImage;
	private ImageButton _canvasBtn, _headerBtn;

	/**
	 * The files were already picked for aspect ratio ar by ImageCanvasHandler; an empty path is a
	 * file this flow type does not use.
	 */
	public ImageEngagementCanvas(EngagementCanvasData canvasData, EngagementFlowData flowData, String canvasFilepath, String headerFilepath,
			String altCanvasFilepath, String altHeaderFilepath, AspectRatio ar, boolean useMemCaching) {
		super(canvasData, flowData, useMemCaching);

		_canvasPath = canvasFilepath;
		_headerPath = headerFilepath;
		_altCanvasPath = altCanvasFilepath;
		_altHeaderPath = altHeaderFilepath;
		// The buttons must exist before loadToMemoryCache and onStart use them. The base
		// constructor does not build the view, so this constructor does.
		setView();
		if (_useMemoryCaching)
			loadToMemoryCache();
	}

	protected void setView() {
		Context context = VelteViaImpl.applicationContext;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		// The header button exists only when a header path is given. Otherwise _headerBtn stays
		// null, which is why unload and onStart check it.
		if (VelteViaImpl.isValidStr(_headerPath)) {
			_headerBtn = new ImageButton(context);
			_headerBtn.setOnClickListener(this);
			layout.addView(_headerBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		_canvasBtn = new ImageButton(context);
		_canvasBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_canvasBtn.setOnClickListener(this);
		// Height 0 with weight 1 gives the canvas button all the height left below the header.
		layout.addView(_canvasBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		_canvasView = layout;
		// The base setView gives _canvasView full-size layout params, so it must run after
		// _canvasView is assigned.
		super.setView();
	}

	@Override
	public void loadToMemoryCache() {
		// Each image is decoded only when it is not already held, so repeated starts reuse the
		// decoded bitmaps.
		if (_canvasImage == null)
			_canvasImage = MSImageHelpers.loadLocalImage(_canvasPath);
		if (_headerImage == null)
			_headerImage = MSImageHelpers.loadLocalImage(_headerPath);
		if (_altCanvasImage == null)
			_altCanvasImage = MSImageHelpers.loadLocalImage(_altCanvasPath);
		if (_altHeaderImage == null)
			_altHeaderImage = MSImageHelpers.loadLocalImage(_altHeaderPath);
	}

	@Override
	public void unloadFromMemoryCache() {
		// The buttons are cleared first, so no view still shows a bitmap after it is dropped.
		_canvasBtn.setImageBitmap(null);
		if (_headerBtn != null)
			_headerBtn.setImageBitmap(null);
		_canvasImage = _headerImage = _altCanvasImage = _altHeaderImage = null;
	}

	public void onStart(ViewGroup superView) {
		// Decoded here again, because caching may be off or unloadFromMemoryCache may have dropped
		// the images.
		loadToMemoryCache();
		boolean landscape = superView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// In landscape with no alternate image, the portrait image is shown; in portrait, the
		// alternate images are never used.
		_canvasBtn.setImageBitmap(landscape && _altCanvasImage != null ? _altCanvasImage : _canvasImage);
		if (_headerBtn != null)
			_headerBtn.setImageBitmap(landscape && _altHeaderImage != null ? _altHeaderImage : _headerImage);
		// Called last, so the images are in place before the view is added and the timer starts.
		super.onStart(superView);
	}

	public void close(boolean success, boolean sendStats) {
		// Reported before super.close, which sets _viewTime back to 0. For example, 12.6 s is sent
		// as 13.
		if (sendStats)
			VelteViaImpl.getInstance().reportEngagementFlowEvent(EngagementFlowStatEvent.CANVAS_VIEW, _flowData.getSupportedPlacementID(), _flowData.getFlowID(), _canvasData.getCanvasID(), Math.round(_viewTime));
		super.close(success, sendStats);
	}
}
