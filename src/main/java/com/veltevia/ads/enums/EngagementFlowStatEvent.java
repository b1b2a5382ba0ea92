package com.veltevia.ads.enums;

/**
* Enumerator for the engagement flow events reported to the log server
*/
public enum EngagementFlowStatEvent {
	CANVAS_VIEW ("canvas_view"),
	CANVAS_PAUSED ("canvas_paused"),
	CANVAS_UNREACHABLE ("canvas_unreachable"),
	CANVAS_CLICK_THROUGH ("canvas_click_through");

	private String _value;

	public String getValue(){
		return _value;
	}

	private EngagementFlowStatEvent(String value) {
		_value = value;
	}
}
