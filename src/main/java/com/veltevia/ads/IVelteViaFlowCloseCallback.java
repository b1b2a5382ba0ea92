package com.veltevia.ads;

import com.veltevia.ads.models.VelteViaEngagementFlow;

public interface IVelteViaFlowCloseCallback
{
	/**
	 * Returning true unregisters the callback from the flow.
	 */
	boolean onFlowClose(VelteViaEngagementFlow flow, boolean successfulView);
}
