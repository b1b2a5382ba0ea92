package com.veltevia.ads.models.rules;

import android.content.Context;
import android.util.Log;

import com.veltevia.ads.managers.VelteViaImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the rules for one identifier; an item follows them only when every rule's doesFollow
 * passes. Rule state is archived per identifier and restored by position.
 */
public class Rules 
{
	public static final String RULES_PATH = "velteVia_rules";
	public static final String FILE_NAME_PREFIX = "rules_";
	public static final String FILE_NAME_EXT = ".json";

	private final String STATE_DATA_KEY			= "s";	// rule state data object

	protected 	Rule[] 	_currentRules;
	protected 	String 	identifier;

	public Rules(JSONArray newRulesDefinitions, String identifier) 
	{
		// With no definitions there are no rules, the identifier stays null and no archived state
		// is read, so doesFollow always returns true.
		if (newRulesDefinitions == null)
		{
			_currentRules = new Rule[0];
			return;
		}
		
		this.identifier = identifier;
		parseRules(newRulesDefinitions);

		// Must run after parseRules, because archived state is matched to rules by index.
		reloadRulesStates();
	}

	/**
	 * Any failure here leaves every rule with the state it was parsed with.
	 */
	private void reloadRulesStates() 
	{
		try 
		{
			// See if we have archived state data for this rules object
			JSONObject rulesStateData = VelteViaImpl.getInstance().unarchiveJSON(getFileName(), Rules.RULES_PATH, true, false);
	
			if (rulesStateData != null)
			{
				// we have state data, try to apply it to our rules
				JSONArray rulesStates = getStateDataFromInstanceData(rulesStateData);
				applyStateData(rulesStates);
			}			
		} 
		catch (Exception e) 
		{
			// archived state data is ignored in this case
			Log.e("VelteVia", "Error reloading rule states.  Archived state data will not be used.", e);
		}
	}

	private void parseRules(JSONArray newRulesDefinitions) 
	{
		try 
		{
			// we have rules to parse
			_currentRules = new Rule[newRulesDefinitions.length()];
			int count = 0;
				
			for (int i = 0; i < newRulesDefinitions.length(); i++)
			{
				JSONObject nextRuleObj = newRulesDefinitions.getJSONObject(i);
				String ruleType	= nextRuleObj.getString("type");
					
				// An unknown type takes no slot, so archived state is matched to the known rules in
				// their order.
				if (ruleType.equals("impressions"))
				{
					_currentRules[count++] = new ImpressionFrequencyCapRule(nextRuleObj);
				}
				else if (ruleType.equals("time"))
				{
					_currentRules[count++] = new DayHourRule(nextRuleObj);
				}
				else
				{
					// unknown rule type, ignore
					Log.w("VelteVia", "Unknown rule type.  Type specified was: " + ruleType);
				}
			}
			_currentRules = Arrays.copyOf(_currentRules, count);
		}
		catch (Exception e) 
		{
			Log.e("VelteVia", "Error parsing rules", e);
			// One bad definition discards the whole set, not just that entry.
			_currentRules = new Rule[0];
		}
	}

	/**
	 * State entry i goes to rule i. A missing or non-object entry throws JSONException, which is
	 * caught per rule, so only that rule keeps its parsed state.
	 */
	private void applyStateData(JSONArray rulesStates) 
	{
		for (int i = 0; i < _currentRules.length; i++)
		{
			try
			{
				_currentRules[i].applyStateData(rulesStates.getJSONObject(i));
			}
			catch (JSONException e) 
			{
				Log.w("VelteVia", "State data could not be applied to rule", e);
				e.printStackTrace();
			}
		}
	}

	private JSONArray getStateDataFromInstanceData(JSONObject instanceData) throws JSONException
	{
		return instanceData.getJSONArray(STATE_DATA_KEY);
	}

	/**
	 * Get the file name to use when archiving data for this rules object.
	 */
	private String getFileName()
	{
		// For example, identifier "abc" gives "rules_abc.json".
		return FILE_NAME_PREFIX + identifier + FILE_NAME_EXT;
	}

	/**
	 * Serializes the state data for this Rules object as a JSONObject using this
	 * object's identifier in the filename. 
	 * 
	 * The instance data consists of an array of serialized rules JSONObjects.
	 */
	public void archiveInstanceStateData()
	{
		try
		{
			JSONObject archiveObj = new JSONObject();
			JSONArray allStatesSerialized = new JSONArray();
			
			for (int i = 0; i < _currentRules.length; i++)
			{
				JSONObject nextParamObj = _currentRules[i].serializeRuleInstanceState();
				allStatesSerialized.put(nextParamObj);
			}
			archiveObj.put(STATE_DATA_KEY, allStatesSerialized);
			
			// Written to the app-private RULES_PATH directory, the same directory and file name
			// that reloadRulesStates reads from.
			File file = new File(VelteViaImpl.applicationContext.getDir(Rules.RULES_PATH, Context.MODE_PRIVATE), getFileName());
			FileWriter fstream = new FileWriter(file);
			BufferedWriter out = new BufferedWriter(fstream);
			try
			{
				out.write(archiveObj.toString());
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			Log.e("VelteVia", "Error archiving rules for object with id " + identifier, e);
		}
	}
	
	public boolean doesFollow() 
	{
		// Stops at the first failing rule; an empty rule set returns true.
		for (int i = 0; i < _currentRules.length; i++)
		{
			if (!_currentRules[i].doesFollow())
			{
				// not following rules, so return
				return false;
			}
		}
		
		return true;
	}
	
	public void onStartEngagementFlow()
	{
		for (int i = 0; i < _currentRules.length; i++)
		{
			_currentRules[i].onStartEngagementFlow();
		}
	}
	
	public void onCanvasClose(int canvasClosed, long timeViewed)
	{
		for (int i = 0; i < _currentRules.length; i++)
		{
			_currentRules[i].onCanvasClose(canvasClosed, timeViewed);
		}
	}
	
	/*****************************************************************************
	 * The following methods are for testing purposes only
	 ****************************************************************************/
	
	public void resetInstanceState__FOR_TEST()
	{
		VelteViaImpl.getInstance().deleteFile__FOR_TEST(getFileName(), Rules.RULES_PATH);

		for (int i = 0; i < _currentRules.length; i++)
		{
			_currentRules[i].resetInstanceState__FOR_TEST();
		}
	}
	
	public Rule[] getCurrentRules__FOR_TEST()
	{
		return _currentRules;
	}
	
	@Override
	public String toString()
	{
		String result;

		if (_currentRules == null)
		{
			result = "NULL";
		}
		else
		{
			StringBuilder builder = new StringBuilder();
			
			builder.append("Rules for id " + identifier + "\n"); 
	
			for (int i = 0; i < _currentRules.length; i++)
			{
				if (_currentRules[i] != null)
				{
					builder.append(_currentRules[i].toString());
				}
				else
				{
					builder.append("null");
				}
			
				builder.append("\n");
			}
			
			result = builder.toString();
		}
		
		return result;
	}
	
}
