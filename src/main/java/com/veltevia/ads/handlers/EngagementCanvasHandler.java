package com.veltevia.ads.handlers;

import android.content.Context;

import com.veltevia.ads.interfaces.ICanvasLoaderCallback;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.EngagementCanvasData;
import com.veltevia.ads.models.EngagementFlowData;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Abstract class used to manage loading of Engagement Flow assets
 * 
 */
public abstract class EngagementCanvasHandler {
	protected EngagementCanvasData _canvasData;
	protected EngagementFlowData _flowData;
	protected ArrayList<ICanvasLoaderCallback> _callbacks;
	protected boolean _erroredOut;
	protected boolean _loadComplete;
	protected boolean _isLocal;
	protected int _errorCount;
	protected boolean _useMemoryCaching;
	/**
	 * This limit is shared by every canvas handler.
	 */
	protected static int RETRY_COUNT = 5;

	/**
	 * This single thread, shared by all canvas handlers, runs delayed callback deliveries.
	 */
	private static final ScheduledExecutorService worker = Executors
			.newSingleThreadScheduledExecutor();

	/**
	 * Returns the local path of the asset with the given file name
	 * 
	 * @param filename
	 *            asset file name
	 * @return the local file path
	 */
	protected String getAssetPath(String filename) {
		// Flow assets are kept in their own "velteVia_flows" directory, on external storage when
		// available and otherwise internal.
		if (VelteViaImpl.deviceStatus.isSDCardAvaliable()) {
			return VelteViaImpl.applicationContext.getExternalFilesDir(
					"velteVia_flows").getAbsolutePath() + "/" + filename;
		} else {
			File dir = VelteViaImpl.applicationContext.getDir(
					"velteVia_flows", Context.MODE_PRIVATE);
			return dir.getAbsolutePath() + "/" + filename;
		}
	}

	/**
	 * Constructor for asset handler
	 * 
	 * @param canvasData
	 * @param flowData
	 */
	public EngagementCanvasHandler(EngagementCanvasData canvasData,
			EngagementFlowData flowData) {
		_canvasData = canvasData;
		_flowData = flowData;
		_erroredOut = false;
		_loadComplete = false;
		_errorCount = 0;
		_callbacks = new ArrayList<ICanvasLoaderCallback>();
	}

	/**
	 * Subclasses notify their callbacks before calling this, so each one is invoked once.
	 */
	protected void executeCallbacks() {
		_callbacks.clear();
	}

	public void setUseMemoryCaching(boolean useMemoryCaching) {
		_useMemoryCaching = useMemoryCaching;
	}

	/**
	 * This returns "_<version>" for appending to file names, e.g. "_2". It returns "" when there
	 * is no canvas data or no version.
	 */
	protected String getVersionString() {
		if (_canvasData == null)
			return "";

		String version = _canvasData.getVersion();
		String versionSuffix = "";
		if (version != null && !version.equals(""))
			versionSuffix = "_" + version;

		return versionSuffix;
	}

	public abstract void startLoad(ICanvasLoaderCallback callback);

	/**
	 * Reaching the limit marks the handler errored and schedules callbacks. Below the limit,
	 * retrying is left to the subclass.
	 */
	protected void onError() {
		_errorCount++;
		if (_errorCount >= RETRY_COUNT) {
			_erroredOut = true;
			scheduleCallbacks();
		}
	}

	protected void scheduleCallbacks() {
		Runnable task = new Runnable() {
			public void run() {
				executeCallbacks();
			}
		};
		worker.schedule(task, 50, TimeUnit.MILLISECONDS);
	}
}
