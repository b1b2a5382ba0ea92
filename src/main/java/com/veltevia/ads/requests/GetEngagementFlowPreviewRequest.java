/*
 * Fetches one engagement flow by its ID for preview, sends that ID under "i" in the request
 * parameters, and passes the result to getFlowsCallback. The handler reads the first element of
 * the response as an object holding an "a" array of flow objects, builds an EngagementFlowData
 * from each one and sets isPreview on it. A missing or malformed structure at either level ends
 * early with an empty list, and any parse failure inside the loop also yields an empty list, so
 * the callback is reached on each path.
 */
package com.veltevia.ads.requests;

import android.util.Log;

import com.veltevia.ads.enums.ClientRequestTypeAds;
import com.veltevia.ads.interfaces.IAdUnitLoaderCallbacks;
import com.veltevia.ads.managers.AdServerRequestManager;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.EngagementFlowData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEngagementFlowPreviewRequest extends ClientRequest
{
    protected String _flowID;
    private IAdUnitLoaderCallbacks _callbackObj;
    
    
    public GetEngagementFlowPreviewRequest(String flowID, AdServerRequestManager adServerRequestManager, IAdUnitLoaderCallbacks loaderCallbackReference) {
        super(adServerRequestManager, ClientRequestTypeAds.GET_PREVIEW_ENGAGEMENT_FLOWS, true);
        _callbackObj = loaderCallbackReference;
        _flowID = flowID;
    }
    
    /**
     * Adds this request as its own queue entry without checking whether a request for the same
     * flow is already queued.
     */
    public void mergeIntoQueue(Vector<ClientRequest> clientRequests) {
        clientRequests.add(this);
    }

    
    public HashMap<String, Object> getParamsToSerialize() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The ID is stored as given, so a null flowID becomes a null value in the map.
        params.put("i", _flowID);
        return params;
    } // End getParamsToSerialize() method.

    public void serverFlushHandler() { }
    
    public void serverResponseHandler(final JSONArray rawResponse, final boolean loadedFromWeb)
    {
        ArrayList<EngagementFlowData> previewFlows = new ArrayList<EngagementFlowData>();
        
        // An empty response array gives null here rather than throwing, so an empty reply is
        // logged and answered with no flows.
        JSONObject respObj = rawResponse.optJSONObject(0);
        
        if (respObj == null) {
            Log.e("VelteVia", "Could not get JSON object from array in GetEngagementFlowPreviewRequest");
            _callbackObj.getFlowsCallback(previewFlows);
            return;
        }
        
        JSONArray flowObjects = respObj.optJSONArray("a");
        
        if (flowObjects == null) {
            Log.e("VelteVia", "Could not get flow array from JSON object in GetEngagementFlowPreviewRequest");
            _callbackObj.getFlowsCallback(previewFlows);
            return;
        }
        
        // Although only one flow ID is requested, every entry in "a" is kept and marked as a
        // preview, so a reply of three objects yields three flows.
        try {
            for (int i = 0; i < flowObjects.length(); i++) {
                EngagementFlowData currentEF = new EngagementFlowData(flowObjects.getJSONObject(i));
                currentEF.isPreview = true;
                previewFlows.add(currentEF);
            }
        }
        catch (Exception e) { 
        	Log.e("VelteVia", "Error loading preview flows", e);
            
            previewFlows = new ArrayList<EngagementFlowData>();
        }
        
        _callbackObj.getFlowsCallback(previewFlows );
    }

    public void serverErrorHandler() {
        // All we have to do upon failure is return an empty set:
        VelteViaImpl.getInstance().errorLoadingFlows();
        
        // Mirrors a real response as [{"a": []}]. A failure reaches getFlowsCallback once with an
        // empty list, after VelteViaImpl has been told of the error.
        JSONObject jObj = new JSONObject();
        JSONArray jArray = new JSONArray();
        
        try {
            jObj.put("a", new JSONArray());
        }
        catch (JSONException e) { }
        
        jArray.put(jObj);
        
        serverResponseHandler(jArray, false);
    } // End serverErrorHandler() method
}
