package com.veltevia.ads.models.rules;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One rule of a flow. Rules without instance state keep the empty defaults.
 */
public abstract class Rule
{
	public abstract boolean doesFollow();

	public void onStartEngagementFlow() { }

	public void onCanvasClose(int canvasClosed, long timeViewed) { }

	public void applyStateData(JSONObject stateData) throws JSONException { }

	public JSONObject serializeRuleInstanceState()
	{
		return new JSONObject();
	}

	public void resetInstanceState__FOR_TEST() { }
}
