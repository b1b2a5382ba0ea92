/*
 * Told when an engagement flow closes: which flow it was, and whether it counted as a successful
 * view.
 */
package com.veltevia.ads;

public interface IVelteViaEngagementFlowCloseCallback
{
	void onFlowClose(EngagementFlowDescriptor flow, boolean successfulView);
}
