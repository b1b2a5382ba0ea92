/*
 * Loads every canvas of an engagement flow through one handler per canvas type and collects the
 * results by canvas ID. Each result goes into the slot that matches the flow's canvas order, and
 * the flow is built once every slot is filled. Waiting callbacks then receive the flow, or null
 * when it can't start or a canvas failed. The methods that change callbacks, loaders or canvases
 * are synchronized on this handler, so loader results and new startLoad calls don't interleave.
 * After the flow is built, startLoad only delivers the stored flow 50 ms later.
 */
package com.veltevia.ads.handlers;

import android.util.Log;

import com.veltevia.ads.deprecated.IVelteViaCallback_Deprecated;
import com.veltevia.ads.enums.EngagementCanvasType;
import com.veltevia.ads.interfaces.ICanvasLoaderCallback;
import com.veltevia.ads.models.EngagementCanvasData;
import com.veltevia.ads.models.EngagementFlowData;
import com.veltevia.ads.models.VelteViaEngagementFlow;
import com.veltevia.ads.ui.EngagementCanvas;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
* Class used to handle remote engagement flow asset loading
* Handles multiple assets
* 
*
*/
public class EngagementFlowHandler implements ICanvasLoaderCallback{
	/**
	 * A non-empty list means loading is under way, so another startLoad only adds its callback.
	 */
	private ArrayList<EngagementCanvasHandler> _loaders;
	private EngagementFlowData _flowData;
	private VelteViaEngagementFlow _engagementFlow; 
	private ArrayList<IVelteViaCallback_Deprecated> _callbacks;
	/**
	 * One slot per canvas data entry, in the same order, and null until that canvas is loaded.
	 */
	private ArrayList<EngagementCanvas> _canvases;
	
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Constructor for EngagementFlowHandler
	 * @param flowData
	 */
	public EngagementFlowHandler(EngagementFlowData flowData){
		_flowData = flowData;
		_callbacks = new ArrayList<IVelteViaCallback_Deprecated>();
		_canvases = new ArrayList<EngagementCanvas>();
		for(int i = 0; i < _flowData.getCanvasData().size(); i++)
			_canvases.add(null);
		_loaders = new ArrayList<EngagementCanvasHandler>();	
	}
	
	public VelteViaEngagementFlow getPreloadedFlow(){
		return _engagementFlow;
	}
	
	protected synchronized void executeCallbacks(){			
		
		for(IVelteViaCallback_Deprecated callbackObj : _callbacks){
			// Each callback is guarded on its own, so one that throws doesn't stop the others.
			try {
				if(_engagementFlow == null || _engagementFlow.canStart())
					callbackObj.startEngagementFlowCallback(_engagementFlow, _flowData.getSupportedPlacementID());	
				else
					callbackObj.startEngagementFlowCallback(null, _flowData.getSupportedPlacementID());
			} catch (Exception e) {
				Log.e("VelteVia", "Error calling callback function for engagement flow with id: " + _flowData.getFlowID(), e);
			}
		}		
		
		// Cleared after delivery, so each registered callback is called only once.
		_callbacks.clear();
	}
	
	public synchronized void startLoad(IVelteViaCallback_Deprecated readyCallback, boolean useMemoryCaching){
		if(readyCallback != null)
			_callbacks.add(readyCallback);
		
		// The flow is already built, so it is delivered without any loading.
		if(_engagementFlow != null)
			scheduleCallbacks();
		else{
			if(_loaders.size() <= 0){				
				for(EngagementCanvasData canvasData : _flowData.getCanvasData()){
					EngagementCanvasHandler loader;
					// Example: canvas data of types VIDEO, IMAGE gives one VideoCanvasHandler and
					// then one ImageCanvasHandler, each started as it is created.
					if(canvasData.getCanvasType() == EngagementCanvasType.VIDEO)
						loader = new VideoCanvasHandler(canvasData, _flowData);		
					else if(canvasData.getCanvasType() == EngagementCanvasType.IMAGE)
						loader = new ImageCanvasHandler(canvasData, _flowData);
					else if(canvasData.getCanvasType() == EngagementCanvasType.WEB)
						loader = new WebViewCanvasHandler(canvasData, _flowData);
					else{
						// Canvases already started keep loading, and waiting callbacks receive a
						// null flow. Loaders start again from scratch at the next startLoad.
						Log.e("VelteVia", "Unknown Canvas type: " + canvasData.getCanvasType().getValue());
						_loaders.clear();
						scheduleCallbacks();
						return;
					}
					loader.setUseMemoryCaching(useMemoryCaching);
					// Passes this handler as the callback, so every loader reports back through
					// canvasLoaded.
					loader.startLoad(this);
					_loaders.add(loader);
				}
			}
		}
	}

	@Override
	public synchronized void canvasLoaded(EngagementCanvas canvas, String canvasID) {
		if(canvas != null){
			for(int i = 0; i < _flowData.getCanvasData().size(); i++){
				EngagementCanvasData canvasData = _flowData.getCanvasData().get(i);
				// The first canvas data entry with a matching ID takes the canvas; an unmatched ID
				// fills no slot.
				if(canvasID.equals(canvasData.getCanvasID())){
					_canvases.set(i, canvas);
					break;
				}
			}
			
			// Any empty slot means some canvases are still loading, so nothing is delivered yet.
			for(EngagementCanvas loadedCanvas : _canvases)
				if(loadedCanvas == null)
					return;
			
			_engagementFlow = new VelteViaEngagementFlow(_flowData, _canvases);
		
			executeCallbacks();
		}else{
			Log.e("VelteVia", "Error loading Engagement Flow with ID " + _flowData.getFlowID());
			_loaders.clear();
			_canvases = new ArrayList<EngagementCanvas>();
			for(int i = 0; i < _flowData.getCanvasData().size(); i++)
				_canvases.add(null);
			executeCallbacks();
		}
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
