/*
 * Runs an engagement flow on screen, showing its canvases one at a time inside a parent view. It
 * advances when a canvas closes after a successful view and ends the flow otherwise. The flow
 * listens to every canvas's close, gates starting on Rules built from the flow's rule definitions,
 * and registers itself with VelteViaImpl while visible. Closing notifies two callback lists and
 * unregisters the flow. The INTERNAL__ methods carry the current canvas index through Android save
 * and restore and pass pause, resume and destroy to the visible canvas. INTERNAL__restore must run
 * before startFlow for the saved index to be kept.
 */
package com.veltevia.ads.models;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.veltevia.ads.EngagementFlowDescriptor;
import com.veltevia.ads.IVelteViaEngagementFlowCloseCallback;
import com.veltevia.ads.IVelteViaFlowCloseCallback;
import com.veltevia.ads.interfaces.ICanvasCloseCallback;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.rules.Rules;
import com.veltevia.ads.ui.EngagementCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class VelteViaEngagementFlow implements ICanvasCloseCallback
{
	private EngagementFlowData _flowData;
	
	/**
	 * Shown in list order; _currentCanvasIdx indexes into this list.
	 */
	private ArrayList<EngagementCanvas> _canvases;
	/**
	 * These callbacks stay registered across closes until their onFlowClose returns true or they
	 * are unregistered.
	 */
	private ArrayList<IVelteViaFlowCloseCallback> _closeCallbackObjs;
    /**
     * One-shot callbacks: each is removed after it is notified once without throwing.
     */
    private ArrayList<IVelteViaEngagementFlowCloseCallback> _closeCallbackNew;
	private EngagementFlowDescriptor _flowDescriptor;
	private int _currentCanvasIdx;
	private ViewGroup _superView;
	/**
	 * _visible is true from the first canvas start until close. _restored is set by
	 * INTERNAL__restore and cleared on the next start, so the restored index is used only once.
	 */
	private boolean _visible, _restored;
	private Rules _rules;

	public VelteViaEngagementFlow(EngagementFlowData flowData, ArrayList<EngagementCanvas> canvases)
	{
        _flowData = flowData;
        _canvases = canvases;
        _rules = new Rules(_flowData.getRulesDefinitions(), _flowData.getFlowID());

		_closeCallbackObjs = new ArrayList<IVelteViaFlowCloseCallback>();
        _closeCallbackNew = new ArrayList<IVelteViaEngagementFlowCloseCallback>();
        _flowDescriptor = new EngagementFlowDescriptor(_flowData);

		// Every canvas reports to onCanvasClose, which drives advancing and closing.
		for(EngagementCanvas canvas : _canvases)
			canvas.addCloseListener(this);
	}
	
	public boolean canStart() //wrapper on the rules
	{
		return _rules.doesFollow();
	}

	public EngagementFlowDescriptor GetEngagementFlowDescriptor()
    {
        return _flowDescriptor;
    }
	
	public HashMap<String, String> getCustomData()
	{
		return _flowData.getCustomData();
	}

	/**
	 * Does nothing if the rules refuse or the flow is already visible. A fresh start resets to the
	 * first canvas and notifies the rules. After INTERNAL__restore it resumes at the saved canvas
	 * without notifying the rules. Assets are loaded to memory before the canvas starts.
	 */
	public void startFlow(ViewGroup superView)
    {
		if (canStart())
		{
			_superView = superView;
			
			if(!_visible)
			{
				if (!_restored)
				{
					_currentCanvasIdx = 0;
					_rules.onStartEngagementFlow();
				}

				loadToMemoryCache();
				_restored = false;
				
				_canvases.get(_currentCanvasIdx).onStart(superView);			
				_visible = true;
				// Registered with the view's context. close unregisters with the same context,
				// which is why _superView is kept until then.
				VelteViaImpl.getInstance().registerActiveFlow(this, superView.getContext());
			}
		}
	}

    /// <summary>
    /// Load all canvases for this flow to memory (if required).
    /// This will make displaying the flow nearly instant (as the assets need not be grabbed from the disk cache)
    /// and should be used where instantaneous display is desired.
    /// Note that if you call this then you should ensure that the unloadFromMemoryCache() function is called once in
    /// order to allow the assets to be collected by the garbage collector when out of scope.
    /// </summary>
    public void loadToMemoryCache()
    {
        if(_canvases != null)
        {
            for (int i = 0; i < _canvases.size(); i++ )
            {
                if (_canvases.get(i) != null)
                    _canvases.get(i).loadToMemoryCache();
            }
        }
    }

    /// <summary>
    /// Unload all canvases for this flow from memory (if this is currently in memory).
    /// As long as no other objects have a strong reference to the assets (such as precached flows) then the garbage collector
    /// should reclaim any memory used by the flow.
    /// </summary>
    public void unloadFromMemoryCache()
    {
        if (_visible)
            Log.w("VelteVia", "Cannot unload engagement flow assets from memory cache because flow is in use (visible)");
        else
        {
            if(_canvases != null)
            {
                for (int i = 0; i < _canvases.size(); i ++)
                {
                    if (_canvases.get(i) != null)
                        _canvases.get(i).unloadFromMemoryCache();
                }
            }
        }
    }

	/**
	 * The callback is added even if the flow then does not start, so it waits for a later close.
	 */
	public void startFlow(ViewGroup superView, IVelteViaFlowCloseCallback callbackObj)
	{
		_closeCallbackObjs.add(callbackObj);
		startFlow(superView);
	}

	/**
	 * Only acts while visible, and it closes the current canvas rather than the flow directly.
	 */
	public void forceClose()
    {
        if(_visible)
            _canvases.get(_currentCanvasIdx).close(false, true);
    }

	/**
	 * The rules record the viewing time against the current index before it changes. A successful
	 * view advances, or completes the flow after the last canvas; anything else ends the flow as
	 * unsuccessful. Always returns false.
	 */
	@Override
	public boolean onCanvasClose(boolean successfulView, long timeViewed)
	{
		if (_rules != null)
            _rules.onCanvasClose(_currentCanvasIdx, timeViewed);

		if (successfulView)
			showNextCanvas();
		else
			close(false);
		
		return false;
	}

	public void registerCloseCallbackObject(IVelteViaFlowCloseCallback callbackObj)
	{
		_closeCallbackObjs.add(callbackObj);
	}

    public void INTERNAL__registerEngagementFlowCloseCallbackObject(IVelteViaEngagementFlowCloseCallback callbackObj)
    {
        _closeCallbackNew.add(callbackObj);
    }

	public void unregisterCloseCallbackObject(IVelteViaFlowCloseCallback callbackObj)
	{
		_closeCallbackObjs.remove(callbackObj);
	}
	
	/**
	 * Archiving of instance state is handed to the rules.
	 */
	public void serializeInstanceState()
	{
		_rules.archiveInstanceStateData();
	}
	
	/**
	 * Only a visible flow writes state. The placement and flow ids identify the flow, and the
	 * index picks the canvas to restore.
	 */
	public void INTERNAL__saveInstanceState(Bundle outState)
	{
		if(_visible)
		{
			outState.putString("MS_engagement_flow_placement_id", _flowData.getSupportedPlacementID());
			outState.putString("MS_engagement_flow_id", _flowData.getFlowID());
			outState.putInt("MS_engagement_flow_current_canvas", _currentCanvasIdx);
	
			_canvases.get(_currentCanvasIdx).saveInstanceState(outState);
		}
	}
	
	/**
	 * Expects a bundle written by INTERNAL__saveInstanceState; getInt returns 0 for a missing key,
	 * so the first canvas is restored in that case. _restored makes the next startFlow keep this
	 * index.
	 */
	public void INTERNAL__restore(Bundle inState)
	{
		_currentCanvasIdx = inState.getInt("MS_engagement_flow_current_canvas");		
		_canvases.get(_currentCanvasIdx).restore(inState);
		_restored = true;
	}
	
	public void INTERNAL__onPause()
	{
		if(_visible)
			_canvases.get(_currentCanvasIdx).onPause();
	}
	
	public void INTERNAL__onResume()
	{
		if(_visible)
			_canvases.get(_currentCanvasIdx).onResume();
	}
	
	/**
	 * Callbacks are cleared first, so no callback is notified even if closing the visible canvas
	 * reaches close.
	 */
	public void INTERNAL__onDestroy()
	{
		if (_closeCallbackObjs != null)
			_closeCallbackObjs.clear();

        if (_closeCallbackNew != null)
            _closeCallbackNew.clear();

		if(_visible)
			_canvases.get(_currentCanvasIdx).close(false, false);
	}

	/**
	 * Example with 3 canvases: at index 2, 3 - 1 == 2, so the flow closes as successful. At index
	 * 0 or 1 the index increments and the next canvas starts in the same parent view.
	 */
	private void showNextCanvas()
	{
		if (_canvases.size() - 1 == _currentCanvasIdx)
			close(true);
		else
		{
			_currentCanvasIdx++;
            _canvases.get(_currentCanvasIdx).onStart(_superView);
		}
	}

	/**
	 * Reads _superView, so it needs a started flow. _visible is cleared last, after all callbacks,
	 * so the flow can be started again.
	 */
	private void close(boolean successfulView)
	{	
		VelteViaImpl.getInstance().unregisterActiveFlow(this, _superView.getContext());
		_superView = null;
		
		for(Iterator<IVelteViaFlowCloseCallback> iter = _closeCallbackObjs.iterator(); iter.hasNext(); )
		{
			IVelteViaFlowCloseCallback callback = iter.next();

			try
			{
				// A callback returning true is removed and not notified on later closes. An
				// exception is logged and leaves the callback registered.
				if(callback.onFlowClose(this, successfulView))
					iter.remove();				
			}
			catch(Exception e)
			{
                Log.e("VelteVia", "Error sending flow close call", e);
			}
		}

        for(Iterator<IVelteViaEngagementFlowCloseCallback> iter = _closeCallbackNew.iterator(); iter.hasNext(); )
        {
            IVelteViaEngagementFlowCloseCallback callback = iter.next();

            try
            {
                // Removal follows the call, so it happens only when onFlowClose returns without
                // throwing.
                callback.onFlowClose(this.GetEngagementFlowDescriptor(), successfulView);
                iter.remove();
            }
            catch(Exception e)
            {
                Log.e("VelteVia", "Error sending flow close call", e);
            }
        }

		_visible = false;		
	}

	/**
	 * Returns -1 when there is no canvas list.
	 */
	public int getNumCanvases__FOR_TEST()
	{
        return _canvases == null ? -1 : _canvases.size();
	}
	
	public EngagementCanvas getCurrCanvas__FOR_TEST()
	{
		return _visible ? _canvases.get(_currentCanvasIdx) : null;
	}
	
	public Rules getRules__FOR_TEST()
	{
		return _rules;
	}
}
