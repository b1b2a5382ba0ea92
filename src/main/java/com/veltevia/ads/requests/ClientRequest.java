/*
 * Base type for queued server requests: a subclass supplies its parameters, how it joins a request
 * queue, and its flush, response and error handlers. serialize turns the request type and those
 * parameters into one form-encoded string for the batch body.
 */
package com.veltevia.ads.requests;

import android.util.Log;

import com.veltevia.ads.enums.ClientRequestTypeAds;
import com.veltevia.ads.managers.ServerRequestManagerBase;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

/* This class is a base class for all server request objects. Each subclass must override
 * most of the member functions in this class.
 */

public class ClientRequest 
{
	/**
	 * Key of the first pair in every serialized request, whose value is the request type.
	 */
	public final static 	String REQUEST_METHOD_POST_KEY 		= "z";

	public ClientRequestTypeAds getClientRequestType()
	{
		
		return _clientRequestType;
	}

	public boolean isFlushNow()
	{
		return _flushNow;
	}

	public boolean isLogServerRequest()
	{
		return false;
	}

	// ivars
	protected				ClientRequestTypeAds	_clientRequestType;
	protected 				ServerRequestManagerBase 	_serverRequestManagerBase;
	protected				Boolean					_flushNow;


	public ClientRequest(ServerRequestManagerBase serverRequestManagerBase, ClientRequestTypeAds clientRequestType, boolean flushNow)
	{
		_serverRequestManagerBase = serverRequestManagerBase;
		_clientRequestType = clientRequestType;
		_flushNow = flushNow;
	}

	public String serialize()
	{
		String result;

		try
		{
			HashMap<String, Object>  params = getParamsToSerialize();
			Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
			StringBuilder sb = new StringBuilder();

			// The type value and the keys are written unencoded; only parameter values are
			// URL-encoded. For example, type value 7 with params {a: "x y"} gives "z=7&a=x+y", but
			// the order of pairs after z follows HashMap order, which is unspecified.
			sb.append(REQUEST_METHOD_POST_KEY).append("=").append(getClientRequestType().getValue());

			while (it.hasNext())
			{
				Map.Entry<String, Object> entry = it.next();
				sb.append("&");
				sb.append(entry.getKey());
				sb.append("=");
				// A null parameter value throws here, and serialize then returns an empty string.
				sb.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
			}

			result = sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = "";
		}

		return result;
	}

	public void mergeIntoQueue(Vector<ClientRequest> clientRequests)
	{
		Log.e("VelteVia", "Must be subclassed in a child class");
	}

	public void serverFlushHandler()
	{
		Log.e("VelteVia", "Must be subclassed in a child class");
	}

	public HashMap<String, Object> getParamsToSerialize()
	{
		// Subclasses must override this before serialize is called, because the base version
		// always throws.
		throw new InternalError("Must be subclassed in a child class");
	}

	public void serverResponseHandler(JSONArray rawResponse, boolean loadedFromWeb)
	{
		Log.e("VelteVia", "Must be subclassed in a child class");
	}
	
	public void serverErrorHandler()
	{
		Log.e("VelteVia", "Must be subclassed in a child class");
	}
		
}
