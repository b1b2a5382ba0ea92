package com.veltevia.ads.deprecated;

import com.veltevia.ads.models.VelteViaEngagementFlow;

/**
 * Receives a loaded engagement flow (null when it failed to load or its rules forbid it) and a
 * flow restored from saved state. Both run on a worker thread.
 */
public interface IVelteViaCallback_Deprecated
{
	void startEngagementFlowCallback(VelteViaEngagementFlow flow, String placementID);

	void restoreEngagementFlowCallback(VelteViaEngagementFlow flow, String placementID);
}
