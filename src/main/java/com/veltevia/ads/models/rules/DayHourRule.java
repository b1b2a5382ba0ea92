package com.veltevia.ads.models.rules;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Rule type "time": {"type":"time","days":[1,2,3,4,5],"hours":[18,19,20]} lets a flow start only
 * on those days of the week (0 = Sunday) and hours of the day (0-23), in device local time. A
 * missing list allows every day or hour.
 */
public class DayHourRule extends Rule
{
	private JSONArray _days, _hours;

	public DayHourRule(JSONObject definition)
	{
		_days = definition.optJSONArray("days");
		_hours = definition.optJSONArray("hours");
	}

	@Override
	public boolean doesFollow()
	{
		Calendar now = Calendar.getInstance();

		return allows(_days, now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) && allows(_hours, now.get(Calendar.HOUR_OF_DAY));
	}

	private static boolean allows(JSONArray allowed, int value)
	{
		if (allowed == null)
			return true;

		for (int i = 0; i < allowed.length(); i++)
			if (allowed.optInt(i, -1) == value)
				return true;

		return false;
	}

	@Override
	public String toString()
	{
		return "time: days " + _days + ", hours " + _hours;
	}
}
