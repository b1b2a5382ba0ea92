package com.veltevia.ads.requests;

import android.util.Log;

import com.veltevia.ads.enums.ClientRequestTypeAds;
import com.veltevia.ads.interfaces.IAdUnitLoaderCallbacks;
import com.veltevia.ads.managers.AdServerRequestManager;
import com.veltevia.ads.managers.VelteViaAssetProvider;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.models.AdUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdUnitsRequest extends ClientRequest 
{

	// ivars
	protected 	AdServerRequestManager 		_adServerRequestManager;
	private 	IAdUnitLoaderCallbacks 		_callbackObj;
	private 	boolean 					_isReload;
	
	public GetAdUnitsRequest(AdServerRequestManager adServerRequestManager, IAdUnitLoaderCallbacks callback, boolean isReload)
	{
		// Always asks for an immediate flush.
		super(adServerRequestManager, ClientRequestTypeAds.GET_ACTIVE_ADUNITS, true);
				
		_adServerRequestManager = adServerRequestManager;
		_callbackObj = callback;
		_isReload = isReload;
	}

	@Override
	public void mergeIntoQueue(Vector<ClientRequest> clientRequests)
	{
		// No merging: every request is appended, so duplicates stay in the batch.
		clientRequests.add(this);
	}

	@Override
	public HashMap<String, Object> getParamsToSerialize()
	{
		// No parameters, so this serializes to just "z=<type>".
		HashMap<String, Object> params = new HashMap<String, Object>();
		return params;
	}

	@Override
	public void serverFlushHandler()
	{

	}
	
	@Override
	public void serverResponseHandler(JSONArray rawResponse, boolean loadedFromWeb)
	{
		ArrayList<AdUnit> currentAdUnits = new ArrayList<AdUnit>();
		
		try 
		{
			// Server time decides the window. For example, with start 100 and end 200, time 150
			// keeps the unit and time 250 drops it unless its inventory is single-use.
			long currentTimestamp = _adServerRequestManager.getServerTimeStamp().getCurrentServerTime();
		
			for (int i = 0; i < rawResponse.length(); i++) 
			{
				AdUnit currentAdUnit = new AdUnit(_adServerRequestManager, (JSONObject)rawResponse.get(i));
				long currentAdUnitStartTimestamp = currentAdUnit.getStartTimestamp();
				long currentAdUnitEndTimestamp = currentAdUnit.getEndTimestamp();
				
				// keep ad units that have started and have not ended yet; single-use inventory is kept even after its end time
				if (currentAdUnitStartTimestamp <= currentTimestamp && (currentAdUnitEndTimestamp >= currentTimestamp || currentAdUnit.getSupportedInventoryIsSingleUse()))
				{
					currentAdUnits.add(currentAdUnit);
				}
			}
		}
		catch (Exception e) 
		{
			Log.e("VelteVia", "Error loading adunits", e);
			// Any failure drops every unit, including ones already accepted.
			currentAdUnits = new ArrayList<AdUnit>();			// something went wrong, so clear out ad units
		}
		
		// Go through the loaded ad-units and find the files that are needed and
		// delete any other file in the cache so old images and videos can be
		// removed.
		
		VelteViaAssetProvider.getInstance().cleanOldFiles( currentAdUnits );
		
		// call response handler on this object
		if (_isReload)
		{
			_callbackObj.reloadAdUnitsCallback(currentAdUnits);
		}
		else
		{
			_callbackObj.getAdUnitsCallback(currentAdUnits);
		}
	}
	
	@Override
	public void serverErrorHandler()
	{
		// notify that ad units could not be loaded
		VelteViaImpl.getInstance().errorLoadingAUs();
		// send empty array to server response handler
		serverResponseHandler(new JSONArray(), false);
	}

}
