package com.veltevia.ads.enums;

import android.util.Log;

/**
* Enumerator for Engagement Canvas Types
* 
*
*/
public enum EngagementCanvasType {
	/**
	 * The first argument is the value matched by GetCanvasTypeFromString, and the second is the
	 * file extension.
	 */
	IMAGE ("image", "png"), 
	VIDEO ("video", "mp4"),
	WEB ("web_view", "");
	
	private String _value;
	private String _fileExt;
	
	/**
	 * Gets the string value of the Engagement Canvas Type
	 * @return	the value
	 */
	public String getValue(){
		return _value;
	}
	
	/**
	 * Gets the file extension for this canvas type
	 * @return	the file extension (excluding the '.')
	 */
	public String getFileExt(){
		return _fileExt;
	}
	
	/**
	 * Creates a canvas type from a string
	 * @param typeStr	the string of the canvas type
	 * @return	the canvas type represented by the string, or null if the string is not a known canvas type
	 */
	public static EngagementCanvasType GetCanvasTypeFromString(String typeStr){
		EngagementCanvasType type = null;
		
		// typeStr must not be null, because it is dereferenced here. Matching ignores case, so
		// "Video" gives VIDEO.
		if(typeStr.equalsIgnoreCase(IMAGE.getValue()))
			type = IMAGE;
		else if(typeStr.equalsIgnoreCase(VIDEO.getValue()))
			type = VIDEO;
		else if(typeStr.equalsIgnoreCase(WEB.getValue()))
			type = WEB;
		else{
			// Unknown strings are logged and give null, so callers must handle a null type.
			Log.e("VelteVia", "Unkown ad asset type: " + typeStr);
			type = null;
		}
		
		return type;
	}
	
	EngagementCanvasType(String value, String fileExt) {
		_value = value;
		_fileExt = fileExt;
	}
}
