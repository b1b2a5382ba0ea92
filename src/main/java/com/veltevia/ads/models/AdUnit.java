/*
 * Builds an ad unit from a JSON object with one-letter keys and can write it back out under the
 * same keys. The constructor needs "i", "u" and "n", fills optional keys with defaults, and copies
 * the "d" object into a string map. Any parse error is logged, and every field after the failing
 * step keeps its default. getAdUnitInfo reverses the parse, but returns null when preview mode,
 * which only the setter changes, is on.
 */
package com.veltevia.ads.models;

import android.util.Log;

import com.veltevia.ads.enums.AssetType;
import com.veltevia.ads.managers.AdServerRequestManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AdUnit 
{
	/**
	 * Filled from one-letter JSON keys in the constructor. Optional ones default to an empty
	 * string; required ones stay null if parsing stops before them.
	 */
	private String _captionText, _clickURL, _assetURL, _symbolName, _supportedInventoryID, _uniqueID, _version;
	private long _startTimestamp, _endTimestamp;

	private AssetType _assetType;

	/**
	 * Not read from JSON. When true, getAdUnitInfo returns null instead of serialising.
	 */
	private boolean _previewMode = false;
	private boolean _supportedInventoryIsSingleUse = false;
	/**
	 * Null unless the source JSON had a "d" object.
	 */
	private HashMap<String, String> _customData;

	public AdUnit(AdServerRequestManager adServerRequestManager, JSONObject rawAdUnitData)
	{
		try
		{
			// Matching is case-insensitive against each enum's value string. An unrecognised value
			// is only logged and leaves _assetType null, and getAdUnitInfo then throws on getValue
			// and returns null.
			if(rawAdUnitData.has("a"))
			{
				String assetTypeString = rawAdUnitData.getString("a");

				if (assetTypeString.equalsIgnoreCase(AssetType.PNG.getValue()))
					_assetType = AssetType.PNG;
				else if (assetTypeString.equalsIgnoreCase(AssetType.MP3.getValue()))
					_assetType = AssetType.MP3;
				else if (assetTypeString.equalsIgnoreCase(AssetType.SWF.getValue()))
					_assetType = AssetType.SWF;
				else if (assetTypeString.equalsIgnoreCase(AssetType.YOUTUBE_VIDEO.getValue()))
					_assetType = AssetType.YOUTUBE_VIDEO;
				else
                    Log.e("VelteVia", "Unkown ad asset type: " + assetTypeString);
			}

			_clickURL = rawAdUnitData.has("c") ? rawAdUnitData.getString("c") : "";
			_captionText = rawAdUnitData.has("t") ? rawAdUnitData.getString("t") : "";

			// "i" and "u" are required. getString throws when either is missing, which jumps to
			// the catch and leaves every later field unset, including "n" and the custom data.
			_uniqueID = rawAdUnitData.getString("i");
			_assetURL = rawAdUnitData.getString("u");
			_symbolName = rawAdUnitData.has("s") ? rawAdUnitData.getString("s") : "";
			_startTimestamp = rawAdUnitData.has("b") ? rawAdUnitData.getLong("b") : 0;
			_endTimestamp = rawAdUnitData.has("e") ? rawAdUnitData.getLong("e") : 0;

            // Any asset URL containing the YouTube host gets this suffix string appended exactly
            // as written.
            if (_assetURL.indexOf("www.youtube.com") >= 0)
                _assetURL = _assetURL + "'?version=3&rel=0'";

			_supportedInventoryID = rawAdUnitData.getString("n");

			_supportedInventoryIsSingleUse = rawAdUnitData.has("p") ? rawAdUnitData.getBoolean("p") : false;
			_version = rawAdUnitData.has("v") ? rawAdUnitData.getString("v") : "";
			// optJSONObject returns null when "d" is absent or not an object, so the map is only
			// created for an object value.
			JSONObject adUnitCustomData = rawAdUnitData.optJSONObject("d");
			if (adUnitCustomData != null)
			{
				_customData = new HashMap<String, String>();
				Iterator<String> keys = adUnitCustomData.keys();

				while (keys.hasNext())
				{
					String key = keys.next();
					String value = adUnitCustomData.getString(key);
					_customData.put(key, value);
				}
			}
		}
		catch(Exception e)
		{
			Log.e("VelteVia", "Error creating AdUnit", e);
		}		
	}

	public boolean getPreviewMode()
	{
		return _previewMode;
	}

	public void setPreviewMode(boolean previewMode)
	{
		_previewMode = previewMode;
	}

	public AssetType getAssetType()
	{
		return _assetType;
	}

	public String getClickURL()
	{
		return _clickURL;
	}

	public String getCaptionText()
	{
		return _captionText;
	}

	public String getAssetURL()
	{
		return _assetURL;
	}

	public String getSupportedInventoryID()
	{
		return _supportedInventoryID;
	}

	public String getSymbolName()
	{
		return _symbolName;
	}

	public long getStartTimestamp()
	{
		return _startTimestamp;
	}

	public long getEndTimestamp()
	{
		return _endTimestamp;
	}

	public String getUniqueID()
	{
		return _uniqueID;
	}

	public String getVersion()
	{
		return _version;
	}

	public HashMap<String, String> getCustomData()
	{
		return _customData;
	}

	public boolean getSupportedInventoryIsSingleUse()
	{
		return _supportedInventoryIsSingleUse;
	}

	/**
	 * Writes the same keys the constructor reads, so the result can be parsed back into an AdUnit.
	 * Returns null in preview mode or when any step throws, for example on a null asset type.
	 */
	public JSONObject getAdUnitInfo()
	{
		JSONObject ret;
		
		if(_previewMode)
		{
			ret = null;
		}
		else
		{
			try
			{
				ret = new JSONObject();
				ret.put("a", this.getAssetType().getValue());
				ret.put("u", this.getAssetURL());
				ret.put("c", this.getClickURL());
				ret.put("n", this.getSupportedInventoryID());
				ret.put("i", this.getUniqueID());
				ret.put("b", this.getStartTimestamp());
				ret.put("e", this.getEndTimestamp());
				ret.put("p", _supportedInventoryIsSingleUse);
				ret.put("v", _version);
				ret.put("t", _captionText);
				ret.put("s", _symbolName);
				// "d" is always written, as an empty object when there is no custom data.
				JSONObject customData = new JSONObject();
				if (_customData != null)
				{
					for (Map.Entry<String, String> e : _customData.entrySet())
						customData.put(e.getKey(), e.getValue());
				}
				ret.put("d", customData);
			}
			catch (Exception e)
			{
				Log.e("VelteVia", "Error saving out AdUnit info", e);
				ret = null;
			}
		}
		
		return ret;
	}
}
