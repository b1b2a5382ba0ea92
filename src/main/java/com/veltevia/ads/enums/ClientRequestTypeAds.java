package com.veltevia.ads.enums;

/**
* Enumerator for the request types sent to the ad server; getValue() is sent as "z".
*/
public enum ClientRequestTypeAds {
	GET_ACTIVE_ADUNITS ("active_adunits"),
	GET_ENGAGEMENT_FLOWS ("engagement_flows"),
	GET_CAMPAIGN_PREVIEW_ENGAGEMENT_FLOWS ("campaign_preview_engagement_flows"),
	PREVIEW_CAMPAIGN ("preview_campaign"),
	GET_PREVIEW_ENGAGEMENT_FLOWS ("preview_engagement_flows"),
	GET_EXAMPLE_OBJECTS ("example_objects"),
	ENGAGEMENT_FLOW_STAT ("engagement_flow_stat");

	private String _value;

	public String getValue(){
		return _value;
	}

	private ClientRequestTypeAds(String value) {
		_value = value;
	}
}
