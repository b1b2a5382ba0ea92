/*
 * Loads the ad units of one campaign in preview mode and delivers them through one of two loader
 * callbacks. The response is read directly as an array of ad unit objects, and each one is built
 * with the request manager and switched into preview mode. _isReload, fixed at construction,
 * chooses reloadAdUnitsCallback over getAdUnitsCallback. serverErrorHandler reports the failure
 * and then sends an empty array through the same handler, so the caller still receives one
 * callback with an empty list.
 */
package com.veltevia.ads.requests;

import android.util.Log;

import com.veltevia.ads.enums.ClientRequestTypeAds;
import com.veltevia.ads.interfaces.IAdUnitLoaderCallbacks;
import com.veltevia.ads.managers.AdServerRequestManager;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.AdUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;

public class GetCampaignPreviewRequest extends ClientRequest
{
    protected String _campaignID;
    protected AdServerRequestManager _adServerRequestManager;
    private IAdUnitLoaderCallbacks _callbackObj;
    /**
     * Chooses only which callback receives the result and does not change how the units are
     * parsed.
     */
    private boolean _isReload;
    
    public GetCampaignPreviewRequest(String campaignID, AdServerRequestManager adServerRequestManager,
                                     IAdUnitLoaderCallbacks loaderCallbackReference, boolean isReload)
    {
        super(adServerRequestManager, ClientRequestTypeAds.PREVIEW_CAMPAIGN, true);
        _adServerRequestManager = adServerRequestManager;
        _callbackObj = loaderCallbackReference;
        _campaignID = campaignID;
        _isReload = isReload;
    } // End GetCampaignPreviewRequest() constructor.
    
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
    
    public void serverResponseHandler(final JSONArray adUnitArray, boolean loadedFromWeb)
    {
        ArrayList<AdUnit> previewUnits = new ArrayList<AdUnit>();

        try
        {
            // Unlike the flow requests, there is no wrapper object here: element i of the response
            // must itself be an ad unit object, or getJSONObject throws and the whole list is
            // discarded.
            for (int i = 0; i < adUnitArray.length(); i++)
            {
                AdUnit currentAdUnit = new AdUnit(_adServerRequestManager, adUnitArray.getJSONObject(i));
                currentAdUnit.setPreviewMode(true);
                previewUnits.add(currentAdUnit);
            }        
        }
        catch (Exception e)
        { 
        	Log.e("VelteVia", "Error loading campaign preview adunits", e);

            previewUnits = new ArrayList<AdUnit>();
        }
        
        if (_isReload)
            _callbackObj.reloadAdUnitsCallback(previewUnits);
        else
            _callbackObj.getAdUnitsCallback(previewUnits);
    }
    
    public void serverErrorHandler()
    {
        // All we have to do upon failure is return an empty set:
        VelteViaImpl.getInstance().errorLoadingAUs();
        serverResponseHandler(new JSONArray(), false);
    }
}
