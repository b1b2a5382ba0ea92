/*
 * Fetches the engagement flows of one campaign for preview and hands them to the loader callbacks
 * as a list. getParamsToSerialize supplies the campaign ID. serverResponseHandler expects the
 * first array element to be an object whose "a" array holds one object per flow, and it marks each
 * parsed flow as a preview. Every path, serverErrorHandler included, ends in exactly one
 * getFlowsCallback call, so a failure reaches the caller as an empty list rather than as no call
 * at all.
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

public class GetCampaignEngagementFlowsPreviewRequest extends ClientRequest
{
    protected String _campaignID;
    private IAdUnitLoaderCallbacks _callbackObj;
    
    
    public GetCampaignEngagementFlowsPreviewRequest(String campaignID, AdServerRequestManager adServerRequestManager, IAdUnitLoaderCallbacks loaderCallbackReference)
    {
        super(adServerRequestManager, ClientRequestTypeAds.GET_CAMPAIGN_PREVIEW_ENGAGEMENT_FLOWS, false);
        _callbackObj = loaderCallbackReference;
        _campaignID = campaignID;
    }
    
    /**
     * Appends this request unchanged and never combines it with another queued request, so two
     * previews of the same campaign stay in the queue as separate entries.
     */
    public void mergeIntoQueue(Vector<ClientRequest> clientRequests)
    {
        clientRequests.add(this);
    }
    
    public HashMap<String, Object> getParamsToSerialize()
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("b", _campaignID);
        return params;
    } // End getParamsToSerialize() method.

    public void serverFlushHandler() { }
    
    public void serverResponseHandler(final JSONArray rawResponse, final boolean loadedFromWeb)
    {
        ArrayList<EngagementFlowData> previewFlows = new ArrayList<EngagementFlowData>();
        
        // optJSONObject returns null for an empty array or a non-object first element, and the
        // check below turns that into an empty result instead of an exception.
        JSONObject respObj = rawResponse.optJSONObject(0);
        
        if (respObj == null)
        {
            Log.e("VelteVia", "Could not get JSON object from array in GetCampaignEngagementFlowPreviewRequest");
            _callbackObj.getFlowsCallback(previewFlows);
            return;
        }
        
        JSONArray flowObjects = respObj.optJSONArray("a");
        
        if (flowObjects == null)
        {
            Log.e("VelteVia", "Could not get flow array from JSON object in GetCampaignEngagementFlowPreviewRequest");
            _callbackObj.getFlowsCallback(previewFlows);
            return;
        }
        
        try
        {
            // Parsing is all or nothing: if the third of five entries fails, the catch below
            // replaces the two flows already added with an empty list.
            for (int i = 0; i < flowObjects.length(); i++)
            {
                EngagementFlowData currentEF = new EngagementFlowData(flowObjects.getJSONObject(i));
                currentEF.isPreview = true;
                previewFlows.add(currentEF);
            }
        }
        catch (Exception e)
        {
        	Log.e("VelteVia", "Error loading campaign preview flows", e);

            previewFlows = new ArrayList<EngagementFlowData>();
        }
        _callbackObj.getFlowsCallback(previewFlows );
    }

    public void serverErrorHandler()
    {
        // All we have to do upon failure is return an empty set:
        VelteViaImpl.getInstance().errorLoadingFlows();
        
        JSONObject jObj = new JSONObject();
        JSONArray jArray = new JSONArray();
        
        try
        {jObj.put("a", new JSONArray());} catch (JSONException e) { }
        
        jArray.put(jObj);
        
        // Running the synthetic [{"a": []}] through the normal handler makes the loop run zero
        // times, so the caller gets an empty list through the same callback a success uses.
        serverResponseHandler(jArray, false);
    } // End serverErrorHandler() method
}
