package com.veltevia.ads.enums;

import android.util.Log;

/**
* Enumerator for Engagement Flow Types: the size a flow is shown at, with or without a header
*/
public enum EngagementFlowType {
	FLOW_FULLSCREEN_FRAMED ("fullscreen_framed"),
	FLOW_FULLSCREEN_UNFRAMED ("fullscreen_unframed"),
	FLOW_LARGEST_AVAILABLE_FRAMED ("largest_available_framed"),
	FLOW_LARGEST_AVAILABLE_UNFRAMED ("largest_available_unframed"),
	FLOW_300x250_FRAMED ("300x250_framed"),
	FLOW_300x250_UNFRAMED ("300x250_unframed"),
	FLOW_640x480_FRAMED ("640x480_framed"),
	FLOW_640x480_UNFRAMED ("640x480_unframed");

	private String _value;

	public String getValue(){
		return _value;
	}

	/**
	 * Matching ignores case; an unknown string is logged and gives null.
	 */
	public static EngagementFlowType GetTypeFromString(String typeStr){
		for (EngagementFlowType type : values())
			if (type.getValue().equalsIgnoreCase(typeStr))
				return type;

		Log.e("VelteVia", "Unkown engagement flow type: " + typeStr);
		return null;
	}

	private EngagementFlowType(String value) {
		_value = value;
	}
}
