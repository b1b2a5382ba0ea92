package com.veltevia.ads;

/**
 * Receives the loaded asset of an ad unit, or null data when it could not be loaded.
 */
public interface IVelteViaCallback
{
	void adDataCallback(VelteViaAdData adData, String inventoryID);
}
