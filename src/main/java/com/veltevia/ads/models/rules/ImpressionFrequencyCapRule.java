package com.veltevia.ads.models.rules;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Rule type "impressions": {"type":"impressions","max":2,"period":86400} lets a flow start at most
 * "max" times within any "period" seconds. Each start is one impression; the start times are the
 * rule's state ("t", epoch milliseconds).
 */
public class ImpressionFrequencyCapRule extends Rule
{
	private int _max;
	private long _periodMillis;
	private ArrayList<Long> _impressions = new ArrayList<Long>();

	public ImpressionFrequencyCapRule(JSONObject definition) throws JSONException
	{
		_max = definition.getInt("max");
		_periodMillis = definition.getLong("period") * 1000;
	}

	@Override
	public boolean doesFollow()
	{
		long since = System.currentTimeMillis() - _periodMillis;

		// impressions older than the period no longer count
		for (Iterator<Long> it = _impressions.iterator(); it.hasNext(); )
			if (it.next() <= since)
				it.remove();

		return _impressions.size() < _max;
	}

	@Override
	public void onStartEngagementFlow()
	{
		_impressions.add(System.currentTimeMillis());
	}

	@Override
	public void applyStateData(JSONObject stateData) throws JSONException
	{
		JSONArray times = stateData.getJSONArray("t");
		_impressions.clear();
		for (int i = 0; i < times.length(); i++)
			_impressions.add(times.getLong(i));
	}

	@Override
	public JSONObject serializeRuleInstanceState()
	{
		JSONObject state = new JSONObject();
		try
		{
			state.put("t", new JSONArray(_impressions));
		}
		catch (JSONException e) { }
		return state;
	}

	@Override
	public void resetInstanceState__FOR_TEST()
	{
		_impressions.clear();
	}

	@Override
	public String toString()
	{
		return "impressions: " + _impressions.size() + " of " + _max + " per " + (_periodMillis / 1000) + " s";
	}
}
