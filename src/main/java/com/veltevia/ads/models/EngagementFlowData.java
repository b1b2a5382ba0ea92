/*
 * Parses an engagement flow from JSON: its id, placement id, time range, optional rules array,
 * optional custom data and an ordered list of canvases, each parsed by EngagementCanvasData.
 * getFlowData writes the same keys back, serialising each canvas through its own getCanvasData,
 * unless isPreview is set. The raw "d" object and "f" array are kept and written back as read,
 * while a string-map copy of "d" serves getCustomData.
 */
package com.veltevia.ads.models;

import android.util.Log;

import com.veltevia.ads.enums.EngagementFlowType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class EngagementFlowData 
{
	private String _flowID, _supportedPlacementID;
    private String _version;
	/**
	 * Order follows the "c" array.
	 */
	private ArrayList<EngagementCanvasData> _canvases;
	private EngagementFlowType _flowType;
	private long _startTimestamp, _endTimestamp;
	private HashMap<String, String> _customData;
    /**
     * Null when "f" is absent. It is handed to Rules by VelteViaEngagementFlow and written back
     * unchanged by getFlowData.
     */
    private JSONArray rulesDefinitions;
	
	/**
	 * Kept alongside _customData so that serialisation writes the original object, not a map
	 * converted back.
	 */
	private JSONObject _customDataRaw;

	public EngagementFlowData(JSONObject rawObj) 
	{
		try
		{
			_flowID = rawObj.getString("i");
			_canvases = new ArrayList<EngagementCanvasData>();

			JSONArray canvasArray = rawObj.getJSONArray("c");
			
			for(int i = 0; i < canvasArray.length(); i ++)
			{
				// A canvas whose own parse fails is still added, with its unset fields null,
				// because EngagementCanvasData catches its own errors.
				EngagementCanvasData canvasData = new EngagementCanvasData(canvasArray.getJSONObject(i));
				_canvases.add(canvasData);
			}

            rulesDefinitions = rawObj.optJSONArray("f");

			String type = rawObj.getString("t");
			// A missing "t" throws from getString and jumps to the catch, which leaves custom
			// data, placement id, timestamps and version unset.
			if (type != null)
                _flowType = EngagementFlowType.GetTypeFromString(type);

            _customDataRaw = rawObj.optJSONObject("d");
            if (_customDataRaw != null)
            {
                _customData = new HashMap<String, String>();
                Iterator<String> keys = _customDataRaw.keys();

                while (keys.hasNext())
                {
                    String key = keys.next();
                    String value = _customDataRaw.getString(key);
                    _customData.put(key, value);
                }
            }

			// "n" is required. "b" and "e" default to 0 through optLong.
			_supportedPlacementID = rawObj.getString("n");
			_startTimestamp = rawObj.optLong("b");
			_endTimestamp = rawObj.optLong("e");
            _version = rawObj.has("v") ? rawObj.getString("v") : "";
		}
		catch (Exception e)
		{
			Log.e("VelteVia",  "Error initializing engagement flow. This is masisvely bad but not much can be done", e);
		}
	}
	
	public String getFlowID()
	{
		return _flowID;
	}
	
	public EngagementFlowType getFlowType() 
	{
		return _flowType;
	}

	public String getSupportedPlacementID()
	{
		return _supportedPlacementID;
	}

	public ArrayList<EngagementCanvasData> getCanvasData()
	{
		return _canvases;
	}
	
	public long getStartTimestamp()
	{
		return _startTimestamp;
	}

	public long getEndTimestamp()
	{
		return _endTimestamp;
	}
	
	public HashMap<String, String> getCustomData()
	{
		return _customData;
	}

    public JSONArray getRulesDefinitions()
    {
        return rulesDefinitions;
    }

    public String getVersion()
    {
        return _version;
    }

	/**
	 * Public and never set in this class. When true, getFlowData returns null.
	 */
	public boolean isPreview = false;
	
	public JSONObject getFlowData()
	{
		JSONObject ret;
		
		if(isPreview)
		{
			ret = null;
		}
		else
		{
			try
			{
				ret = new JSONObject();
				ret.put("i", _flowID);
				ret.put("t", _flowType.getValue());
				ret.put("n", _supportedPlacementID);
				ret.put("b", _startTimestamp);
				ret.put("e", _endTimestamp);
				// Putting a null value removes the mapping in org.json, so "f" and "d" are omitted
				// when they were absent on input.
				ret.put("f", rulesDefinitions);
				ret.put("d", _customDataRaw);
                ret.put("v", _version);
				
				JSONArray canvasJsonData = new JSONArray();
				
				// Each canvas is serialised with its own keys, in list order.
				for(EngagementCanvasData canvas : _canvases)
					canvasJsonData.put(canvas.getCanvasData());
				
				ret.put("c", canvasJsonData);
			}
			catch(Exception e)
			{
				Log.e("VelteVia", "Error seralizing data for engagement flow with id" + _flowID, e);
				ret = null;
			}
		}
		
		return ret;
	}
}
