package com.veltevia.ads;

import com.veltevia.ads.models.EngagementFlowData;

/**
 * What a flow close callback is told about the flow: its ID.
 */
public class EngagementFlowDescriptor
{
	private String _flowID;

	public EngagementFlowDescriptor(EngagementFlowData flowData)
	{
		_flowID = flowData.getFlowID();
	}

	public String getFlowID()
	{
		return _flowID;
	}
}
