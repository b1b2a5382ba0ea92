/*
 * Loads a set of example engagement flows and ad units in one request that sends no parameters.
 * The first element of the reply must be an object whose "a" array holds flows and whose "b" array
 * holds ad units, and a list that is absent is treated as empty. Ad units are parsed first and
 * flows second, in separate try blocks, so a failure in one list empties only that list. Flows are
 * always delivered before ad units, and _isReload decides whether the ad units go to
 * reloadAdUnitsCallback or getAdUnitsCallback.
 */
package com.veltevia.ads.requests;

import android.util.Log;

import com.veltevia.ads.enums.ClientRequestTypeAds;
import com.veltevia.ads.interfaces.IAdUnitLoaderCallbacks;
import com.veltevia.ads.managers.AdServerRequestManager;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.AdUnit;
import com.veltevia.ads.models.EngagementFlowData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExampleObjectsRequest extends ClientRequest
{
    protected AdServerRequestManager _adServerRequestManager;
    private IAdUnitLoaderCallbacks _callbackObj;
    /**
     * Only the final delivery reads this flag; the early exit for a missing response object uses
     * getAdUnitsCallback either way.
     */
    private boolean _isReload;
    
    public GetExampleObjectsRequest (AdServerRequestManager adServerRequestManager, IAdUnitLoaderCallbacks loaderCallbackReference, boolean isReload) {
        super(adServerRequestManager, ClientRequestTypeAds.GET_EXAMPLE_OBJECTS, true);
        _adServerRequestManager = adServerRequestManager;
        _callbackObj = loaderCallbackReference;
        _isReload = isReload;
    }
    
    public void mergeIntoQueue(Vector<ClientRequest> clientRequests) {
        clientRequests.add(this);
    }
    
    public HashMap<String, Object> getParamsToSerialize() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        return params;
    } // End getParamsToSerialize() method.
    
    public void serverFlushHandler() { }
    
    public void serverResponseHandler(final JSONArray rawResponse, final boolean loadedFromWeb) {
        
        ArrayList<EngagementFlowData> flows = new ArrayList<EngagementFlowData>();
        ArrayList<AdUnit> currentAdUnits = new ArrayList<AdUnit>();

        JSONObject respObj = rawResponse.optJSONObject(0);
        
        if (respObj == null) {
            _callbackObj.getFlowsCallback(flows);
            _callbackObj.getAdUnitsCallback(currentAdUnits);
            return;
        }
        
        JSONArray flowObjects = respObj.optJSONArray("a");
        
        // A missing list counts as empty; both callbacks fire once, at the end
        if (flowObjects == null) {
            flowObjects = new JSONArray();
        }
        
        JSONArray adObjects = respObj.optJSONArray("b");
        
        if (adObjects == null) {
            adObjects = new JSONArray();
        }
        
        try {
            for (int i = 0; i < adObjects.length(); i++) {
                // The cast throws ClassCastException for a non-object element, and the catch below
                // treats that like any other parse error, dropping every unit built so far.
                AdUnit currentAdUnit = new AdUnit(_adServerRequestManager, (JSONObject) adObjects.get(i));
                currentAdUnits.add(currentAdUnit);
            }        
        }
        catch (Exception e) { 
        	Log.e("VelteVia", "Error loading adunits", e);
            currentAdUnits = new ArrayList<AdUnit>();
        }

        try {
            for (int i = 0; i < flowObjects.length(); i++) {
                // Unlike the preview requests, these flows are not marked as previews and no time
                // window is applied, so each entry is kept as parsed.
                EngagementFlowData currentEF = new EngagementFlowData(flowObjects.getJSONObject(i));
                flows.add(currentEF);
            }
        }
        catch (Exception e) { 
        	Log.e("VelteVia", "Error loading engagement flows", e);

            flows = new ArrayList<EngagementFlowData>();
        }
        
        _callbackObj.getFlowsCallback(flows);
        if (_isReload)
            _callbackObj.reloadAdUnitsCallback(currentAdUnits);
        else
            _callbackObj.getAdUnitsCallback(currentAdUnits);
    }
    
    public void serverErrorHandler() { 
        // All we have to do upon failure is return an empty set:
        VelteViaImpl.getInstance().errorLoadingFlows();

        JSONObject jObj = new JSONObject();
        JSONArray jArray = new JSONArray();

        try
        {
            jObj.put("a", new JSONArray());
            // Both keys are filled so that the replay reaches the final delivery, where _isReload
            // picks the ad unit callback and both lists are empty.
            jObj.put("b", new JSONArray());
        }
        catch (JSONException e) { }
        
        jArray.put(jObj);
        serverResponseHandler(jArray, false);
    } // End serverErrorHandler() method
}
