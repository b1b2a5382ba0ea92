package com.veltevia.ads.interfaces;

import com.veltevia.ads.ui.EngagementCanvas;

public interface ICanvasLoaderCallback
{
	/**
	 * canvas is null when the canvas could not be loaded.
	 */
	void canvasLoaded(EngagementCanvas canvas, String canvasID);
}
