/*
 * Receives the ad units and flows loaded from the ad server. VelteViaImpl appends what the get
 * callbacks bring to the lists it keeps, while the reload callback first drops every kept ad unit.
 */
package com.veltevia.ads.interfaces;

import com.veltevia.ads.models.AdUnit;
import com.veltevia.ads.models.EngagementFlowData;

import java.util.ArrayList;

public interface IAdUnitLoaderCallbacks
{
	void getAdUnitsCallback(ArrayList<AdUnit> adUnits);

	void reloadAdUnitsCallback(ArrayList<AdUnit> adUnits);

	void getFlowsCallback(ArrayList<EngagementFlowData> flows);
}
