/*
 * Carries one flow event to the log server as a flat map of short keys.
 * VelteViaImpl.reportEngagementFlowEvent creates it and queues it on the ad server request
 * manager.
 */
package com.veltevia.ads.requests;

import com.veltevia.ads.enums.ClientRequestTypeAds;
import com.veltevia.ads.enums.EngagementFlowStatEvent;
import com.veltevia.ads.managers.ServerRequestManagerBase;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;

/**
 * One engagement flow event for the log server; it waits in the log batch until that is sent.
 */
public class EngagementFlowStatRequest extends ClientRequest
{
	private HashMap<String, Object> _params = new HashMap<String, Object>();

	public EngagementFlowStatRequest(ServerRequestManagerBase serverRequestManagerBase, EngagementFlowStatEvent event, String placementID, String flowID, String canvasID, long value)
	{
		super(serverRequestManagerBase, ClientRequestTypeAds.ENGAGEMENT_FLOW_STAT, false);

		// Keys sent: "s" is the event name, "n" the placement, "f" the flow, "c" the canvas and
		// "t" the value. For example, a canvas seen for 12.6 s sends "canvas_view" with t = 13,
		// and a click-through sends t = 1.
		_params.put("s", event.getValue());
		_params.put("n", placementID);
		_params.put("f", flowID);
		_params.put("c", canvasID);
		_params.put("t", value);
	}

	@Override
	public boolean isLogServerRequest()
	{
		return true;
	}

	@Override
	public void mergeIntoQueue(Vector<ClientRequest> clientRequests)
	{
		// Appended as it is, never combined with earlier requests, so every reported event is sent
		// on its own.
		clientRequests.add(this);
	}

	@Override
	public HashMap<String, Object> getParamsToSerialize()
	{
		return _params;
	}

	/**
	 * The event needs no reply, so the flush, response and error handlers are left empty.
	 */
	@Override
	public void serverFlushHandler() { }

	@Override
	public void serverResponseHandler(JSONArray rawResponse, boolean loadedFromWeb) { }

	@Override
	public void serverErrorHandler() { }
}
