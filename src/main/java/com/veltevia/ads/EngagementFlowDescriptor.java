package com.veltevia.ads;

import com.veltevia.ads.models.EngagementFlowData;

/**
 * What a flow close callback is told about the flow: its ID and the placement it fills.
 */
public class EngagementFlowDescriptor
{
	private String _flowID, _placementID;

	public EngagementFlowDescriptor(EngagementFlowData flowData)
	{
		_flowID = flowData.getFlowID();
		_placementID = flowData.getSupportedPlacementID();
	}

	public String getFlowID()
	{
		return _flowID;
	}

	public String getPlacementID()
	{
		return _placementID;
	}
}
