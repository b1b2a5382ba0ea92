package com.veltevia.ads.enums;

/**
* Enumerator for Asset Types
* 
*
*/
public enum AssetType{
	/**
	 * Each constant carries the lowercase string that getValue() returns.
	 */
	PNG ("png"), 
	YOUTUBE_VIDEO ("youtube_video"),
	SWF ("swf"),
	MP3("mp3");
	
	private String _value;
	
	/**
	 * Gets the string value of the Asset Type
	 * @return	the value
	 */
	public String getValue(){
		return _value;
	}
	
	private AssetType(String value) {
		_value = value;
	}
}
