/*
 * Holds one engagement canvas parsed from a JSON object and writes it back under the same
 * one-letter keys. The constructor requires "i", "t" and the "a" array of asset URLs; the flags,
 * delay and click-through URL fall back to opt defaults. A parse error is logged and leaves later
 * fields unset. getCanvasData then returns null if the type or URL list was never set.
 */
package com.veltevia.ads.models;

import android.util.Log;

import com.veltevia.ads.enums.EngagementCanvasType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EngagementCanvasData
{
	private String _canvasID, _clickThroughURL;
    private String _version;
	private ArrayList<String> _assetUrls;
	private boolean _autoPlay, _autoClose, _webClicksExternal;
	/**
	 * Stays 0 when "d" is absent, both from this initialiser and from optLong.
	 */
	private long _closeDelay = 0;
	
	private EngagementCanvasType _canvasType;

	public EngagementCanvasData(JSONObject rawObj)
	{
		try
		{
			_canvasID = rawObj.getString("i");
			String type = rawObj.getString("t");
			_canvasType = EngagementCanvasType.GetCanvasTypeFromString(type);

			// Created before "a" is read. If "i" and "t" parse but "a" is missing, the list is
			// empty rather than null.
			_assetUrls  = new ArrayList<String>();
			JSONArray aUrls = rawObj.getJSONArray("a");

			for(int i = 0; i < aUrls.length(); i++)
				_assetUrls.add(aUrls.getString(i));

			// optBoolean gives false and optString gives an empty string when the key is missing,
			// so only "i", "t" and "a" are required.
			_autoPlay = rawObj.optBoolean("p");
			_autoClose = rawObj.optBoolean("c");
			_webClicksExternal = rawObj.optBoolean("w");
			_closeDelay = rawObj.optLong("d");
			_clickThroughURL = rawObj.optString("u");
            _version = rawObj.has("v") ? rawObj.getString("v") : "";
		}
		catch (Exception e)
		{
			Log.e("VelteVia",  "Error initializing engagement canvas. This is masisvely bad but not much can be done", e);
		}
	}

	public ArrayList<String> getAssetUrls()
	{
		return _assetUrls;
	}

	public EngagementCanvasType getCanvasType()
	{
		return _canvasType;
	}

	public String getCanvasID()
	{
		return _canvasID;
	}

	public boolean getAutoPlay()
	{
		return _autoPlay;
	}

	public boolean getAutoClose()
	{
		return _autoClose;
	}

	public boolean getWebClicksExternal()
	{
		return _webClicksExternal;
	}

	public long getCloseDelay()
	{
		return _closeDelay;		
	}

	public String getClickThroughURL()
	{
		return _clickThroughURL;
	}

    public String getVersion()
    {
        return _version;
    }

	/**
	 * Mirrors the constructor's keys, copying the asset URLs into a new JSONArray in list order.
	 * Returns null when any step throws.
	 */
	public JSONObject getCanvasData()
	{
		JSONObject ret;
		
		try
		{
			ret = new JSONObject();
			ret.put("i", _canvasID);
			ret.put("t", _canvasType.getValue());
			
			JSONArray urlData = new JSONArray();
			
			for(String url : _assetUrls)
				urlData.put(url);
			
			ret.put("a", urlData);
			ret.put("p", _autoPlay);
			ret.put("c", _autoClose);
			ret.put("d", _closeDelay);
			ret.put("w", _webClicksExternal);
			ret.put("u", _clickThroughURL);
            ret.put("v", _version);
		}
		catch(Exception e)
		{
			Log.e("VelteVia", "Error seralizing data for engagement canvas with id" + _canvasID, e);
			ret = null;
		}
		
		return ret;
	}
}
