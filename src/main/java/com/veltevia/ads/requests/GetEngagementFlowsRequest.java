/*
 * Loads the live engagement flows and keeps only those whose time window contains the current
 * server time. The request sends no parameters, and the first element of the reply must be an
 * object with an "a" array of flow objects. The kept flows go first to
 * VelteViaAssetProvider.cleanOldFlowFiles and then to getFlowsCallback. The early exits for a
 * malformed reply skip the asset provider and call the callback with an empty list.
 * serverErrorHandler reports the error and replays an empty reply through the full path.
 */
package com.veltevia.ads.requests;

import android.util.Log;

import com.veltevia.ads.enums.ClientRequestTypeAds;
import com.veltevia.ads.interfaces.IAdUnitLoaderCallbacks;
import com.veltevia.ads.managers.AdServerRequestManager;
import com.veltevia.ads.managers.VelteViaAssetProvider;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.EngagementFlowData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEngagementFlowsRequest extends ClientRequest
{
    private IAdUnitLoaderCallbacks _callbackObj;
    
    public GetEngagementFlowsRequest (AdServerRequestManager adServerRequestManager, IAdUnitLoaderCallbacks loaderCallbackReference) {
        super(adServerRequestManager, ClientRequestTypeAds.GET_ENGAGEMENT_FLOWS, false);
        _callbackObj = loaderCallbackReference;
    }
    
    public void mergeIntoQueue(Vector<ClientRequest> clientRequests) {
        clientRequests.add(this);
    }
    
    public HashMap<String, Object> getParamsToSerialize() {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        return params;
    } // End getParamsToSerialize() method.
    
    public void serverFlushHandler() { }
    
    public void serverResponseHandler(final JSONArray rawResponse, final boolean loadedFromWeb)
    {
        ArrayList<EngagementFlowData> flows = new ArrayList<EngagementFlowData>();
        
        JSONObject respObj = rawResponse.optJSONObject(0);
        
        if (respObj == null) {
            _callbackObj.getFlowsCallback(flows);
            return;
        }
        
        JSONArray flowObjects = respObj.optJSONArray("a");
        
        if (flowObjects == null) {
            _callbackObj.getFlowsCallback(flows);
            return;
        }
        
        // Read once before the loop so that every flow is compared against the same instant.
        final long currentTimestamp = _serverRequestManagerBase.getServerTimeStamp().getCurrentServerTime();

        try
        {
            for (int i = 0; i < flowObjects.length(); i++)
            {
                EngagementFlowData currentEF = new EngagementFlowData(flowObjects.getJSONObject(i));
                // Both bounds are inclusive: with a window of 100 to 200, a current time of 200
                // keeps the flow and 201 drops it.
                if (currentEF.getStartTimestamp() <= currentTimestamp && currentEF.getEndTimestamp() >= currentTimestamp)
                    flows.add(currentEF);
            }
        }
        catch (Exception e)
        { 
        	Log.e("VelteVia", "Error loading engagement flows", e);

            // One bad entry discards the flows already accepted, so the asset provider and the
            // caller both see an empty list.
            flows = new ArrayList<EngagementFlowData>();
        }
        
        VelteViaAssetProvider.getInstance().cleanOldFlowFiles(flows);
        _callbackObj.getFlowsCallback(flows);
    }
    
    public void serverErrorHandler() { 
        // All we have to do upon failure is return an empty set:
        VelteViaImpl.getInstance().errorLoadingFlows();
        
        JSONObject jObj = new JSONObject();
        JSONArray jArray = new JSONArray();
       
        try
        {
            jObj.put("a", new JSONArray());
        }
        catch (JSONException e) { }
        
        jArray.put(jObj);
        
        // Because "a" is present but empty, this passes both null checks and reaches
        // cleanOldFlowFiles with an empty list.
        serverResponseHandler(jArray, false);
    }
}
