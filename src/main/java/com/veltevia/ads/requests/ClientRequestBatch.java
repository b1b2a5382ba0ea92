package com.veltevia.ads.requests;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;

import com.veltevia.ads.enums.ClientRequestTypeAds;
import com.veltevia.ads.managers.VelteViaImpl;
import com.veltevia.ads.managers.ServerRequestManagerBase;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects requests and sends them in one POST, one serialized line per request. The server's "r"
 * array is handed back to the requests by position.
 */
public class ClientRequestBatch 
{
	// ivars
	private Vector<ClientRequest>		_clientRequests;
	private long					   	_defaultDelaySeconds;
	protected ServerRequestManagerBase 	_serverRequestManagerBase;
	protected long					   	_maxQueueSize;
	private MyCounter					_timer;
	private SendData 					_request;
	private String 						_postData;
	private int 						requestAttempts 		= 0;
	private final int					MAX_RETRY_ATTEMPTS 		= 3; 
	private boolean 					_sentToServer 			= false;
	private boolean 					_isTimerRunning 		= false;
	private long 						_forceDelaySeconds;
	private MyCounter 					_forceDelayTimer;
	private boolean 					_isLogServerBatch;
	private boolean 					_shouldFlushAfterForceDelay;

	
	
	public ClientRequestBatch(ServerRequestManagerBase serverRequestManagerBase, int maxQueueSize, int defaultQueueTimerLength, boolean isLogServerBatch, int forceDelayTime)
	{
		_clientRequests = new Vector<ClientRequest>();
		
		_serverRequestManagerBase = serverRequestManagerBase;
		_maxQueueSize = maxQueueSize;
		_defaultDelaySeconds = defaultQueueTimerLength;
		_forceDelaySeconds = forceDelayTime;
		
		if (_forceDelaySeconds > 0)
		{
			// Seconds are converted to milliseconds with one-second ticks, so 5 gives 5000 ms.
			_forceDelayTimer = new MyCounter(_forceDelaySeconds * 1000, 1000, true);
		}

		_timer = new MyCounter(_defaultDelaySeconds * 1000, 1000, false);
		_isLogServerBatch = isLogServerBatch;
	}
	
	public boolean isSentToServer()
	{
		return _sentToServer;
	}
	
	public Vector<ClientRequest> getClientRequests()
	{
		return _clientRequests;
	}
	
	public void queueRequest(ClientRequest clientRequest)
	{
		if (_sentToServer)
		{
			Log.e("VelteVia", "batch already sent!");
		}
		else
		{
			clientRequest.mergeIntoQueue(_clientRequests);
			flushQueueCheck(clientRequest.isFlushNow());
		}
	}
		
	/**
	 * While a force delay is set, flushNow and the queue size cap are both ignored. A flush
	 * request is only remembered and then runs in forceDelayFinished.
	 */
	protected void flushQueueCheck(boolean flushNow) 
	{
		if (_forceDelaySeconds != 0)
		{
			// forcing a delay
			if (flushNow)
			{
				// a flush was requested, but a flush delay is being forced, so just tag
				// this batch as needing a flush once the delay is up
				_shouldFlushAfterForceDelay = true;
			}
		}
		else
		{
			// normal flush rules
			if (flushNow || (_clientRequests.size() >= _maxQueueSize))
			{
				// N.B. this will catch flushNow = true as well
				sendToServer();
				return;
			}		
		}

		// The flag is set only by the first onTick, so calls made before that tick call start
		// again.
		if (!_isTimerRunning) 
		{
			_timer.start();
			
			if (_forceDelayTimer != null)
			{
				_forceDelayTimer.start();
			}
		}
	}
	
	public void sendToServer()
	{
		if (_clientRequests.size() < 1)
		{
			// no requests to send
		}
		else
		{
			// Built once, so retries send exactly the same body. queueRequest rejects new requests
			// once the batch is sent, so the body cannot go stale.
			if (_postData == null)
			{
				_postData = buildPostData();
			}

			if(_timer != null)
			{
				_timer.cancel();
				_timer = null;
			}

			_sentToServer = true;
			// Counts sends for the retry limit. A value of 1 also marks the first send, where each
			// request's serverFlushHandler runs.
			requestAttempts = requestAttempts + 1;
			_request = new SendData();
			
			_request.execute();
		}
	}
	
	/**
	 * Called when a forced queue-flush delay time period expires for this event. If a queue flush is waiting, this will flush the queue.
	 */
	public void forceDelayFinished()
	{
		if (!_sentToServer)
		{
			// we haven't sent out this batch of requests yet, so check if any of them need to be flushed
			if (_shouldFlushAfterForceDelay)
			{
				sendToServer();
			}
		}
		
		// clean up the timer for this force delay object
		if (_forceDelayTimer != null)
		{
			_forceDelayTimer.cancel();
			_forceDelayTimer = null;
		}
	}
	
	private String buildPostData()
	{
		String result = "";

		// Each request becomes one line ending in "\n", in queue order.
		for (int i = 0; i < getClientRequests().size(); i++)
		{
			ClientRequest clientRequest = getClientRequests().get(i);

			result += clientRequest.serialize() + "\n";
		}

		return result;
	}

	public boolean verifyPostData__FOR_TEST(String expectedRequestMethod, Map<String, String> expectedKeyValues) throws JSONException, UnsupportedEncodingException 
	{
		if (_clientRequests.size() < 1)
		{
			// no requests to send - react accordingly
			Log.i("DEBUG_TEST", "post data not present");
			return false;
		}
		
		String decodedPostData = URLDecoder.decode(_postData, "UTF-8");
		
		// get JSON array from rawData and check for correct data
		int JSONStart 	= decodedPostData.indexOf('[');
		// Uses the first '[' and the first ']', so a nested or earlier bracket changes the
		// extracted part.
		int JSONEnd		= decodedPostData.indexOf(']') + 1;			// + 1 get the end ']' character as well
		
		String postDataJSONArrayPart = decodedPostData.substring(JSONStart, JSONEnd);
		JSONArray allJSONObjs = new JSONArray(postDataJSONArrayPart);
		
		// look for matching object in batch
		for (int idx = 0; idx < allJSONObjs.length(); idx++)
		{
			boolean JSONObjVerified = true;
			JSONObject thisStats = allJSONObjs.getJSONObject(idx);
			Iterator<Map.Entry<String, String>> expectedParamsIt = expectedKeyValues.entrySet().iterator();
			
			while (expectedParamsIt.hasNext())
			{
				Map.Entry<String, String> expectedParam = expectedParamsIt.next();
				String actualValue = thisStats.getString(expectedParam.getKey());
				
				if (!expectedParam.getValue().equals(actualValue))
				{
					JSONObjVerified = false;
					break;
				}
			}
			
			if (JSONObjVerified)
			{
				// mismatch not found, so found expeceted JSON object in this POST data
				return true;
			}
		}
		
		Log.d("DEBUG_TEST", "post data not as expected: '" + decodedPostData + "'");
		Log.d("DEBUG_TEST", "expected: '" + expectedKeyValues + "'");

		
		// didn't find expected JSON object in this POST data
		return false;
	}

	
	/**
	 * A null response leaves the batch in the queue. "t" updates the server time delta, and "r" is
	 * indexed by request order. A lone object is wrapped in an array, and any other type gives the
	 * handler null. Once parsing is done or has failed, the batch is removed.
	 */
	private void completeEventHandler(String response) 
	{
		if (response != null)
		{
			try 
			{
				JSONObject responseObject = new JSONObject(response);
				
				// set our delta
				int serverTime = responseObject.getInt("t");
				_serverRequestManagerBase.getServerTimeStamp().updateDeltaFromServerTime(serverTime);
				
				// now distribute out the JSON responses
				JSONArray responseArray = responseObject.getJSONArray("r");
				int currentIndex = 0;
				
				for(ClientRequest currentRequest: _clientRequests)
				{
					Object reqResponse = responseArray.get(currentIndex);
					JSONArray currentRequestResponse = null;
					
					if (reqResponse instanceof JSONObject)
					{
						// response wasn't encapsulated in array, so add it now
						currentRequestResponse = new JSONArray();
						currentRequestResponse.put(reqResponse);
					}
					else if (reqResponse instanceof JSONArray)
					{
						currentRequestResponse = (JSONArray)reqResponse;
					}
					
					// message this request's server response msg handler
					currentRequest.serverResponseHandler(currentRequestResponse, true);

					currentIndex++;
				}
			} 
			catch (Exception e) 
			{
				Log.e("VelteVia", "Error parsing server response", e);
			}
			
			// this batch is done, clear all data and then remove from queue
			_request = null;
			_serverRequestManagerBase.removeBatchFromQueue(this);			
		}
	}

	private void ioErrorEventHandler(String msg) 
	{
		// Three attempts in all, retried immediately with no backoff. After that, local archives
		// are tried first, and only the requests left over get serverErrorHandler.
		if (requestAttempts >= MAX_RETRY_ATTEMPTS)
		{
			// we tried getting server data several times and have failed - we need to notify about this failure rather than retrying
			
			// first try getting aus and flows locally if they aren't loaded already
			handleRequestsLocally();
			
			// now notify whatever is left
			for(ClientRequest currentRequest: _clientRequests)
			{
				currentRequest.serverErrorHandler();
			}
			
			_serverRequestManagerBase.removeBatchFromQueue(this);
		}
		else
		{
			// try again
			sendToServer();
		}
	}
	
	private void handleRequestsLocally() 
	{
		// first find an ad units request & a engagement flows request on the queue
		ClientRequest auReq = null;
		ClientRequest efReq = null;
		
		// If a type appears more than once, only its last request is served locally; the others
		// get the error handler.
		for(ClientRequest currentRequest: _clientRequests)
		{
			if(currentRequest.getClientRequestType().equals(ClientRequestTypeAds.GET_ACTIVE_ADUNITS))
			{
				auReq = currentRequest;
			}
			else if(currentRequest.getClientRequestType().equals(ClientRequestTypeAds.GET_ENGAGEMENT_FLOWS))
			{
				efReq = currentRequest;
			}
		}
		
		// see if we have any locally archived data for them
		if ((auReq != null) || (efReq != null))
		{
			JSONArray archivedAdUnits = VelteViaImpl.getInstance().unarchiveAdUnits();
			JSONArray archivedFlows = VelteViaImpl.getInstance().unarchiveFlows();
			
			if ((auReq != null) && (archivedAdUnits != null))
			{
				// have au request and data, so load that up and remove the au response from queue
				auReq.serverResponseHandler(archivedAdUnits, false);
				_clientRequests.remove(auReq);
			}
			
			if (efReq != null)
			{
				try
				{
					JSONObject jObj = new JSONObject();
					JSONArray jArray = new JSONArray();
					
					if (archivedFlows != null)
					{
						// Wrapped as [{"a": flows}] so the handler gets the same shape as a server
						// response.
						jObj.put("a", archivedFlows);
						jArray.put(jObj);
						efReq.serverResponseHandler(jArray, false);
						_clientRequests.remove(efReq);	
					}
				}
				catch (Exception e) 
				{
					Log.e("VelteVia", "Error loading local Engagement Flows", e);
					VelteViaImpl.getInstance().errorLoadingFlows();		// error with archiving, so notify that we couldn't load  
				}
			}
		}
	}

	public class MyCounter extends CountDownTimer 
	{
		private boolean _isForceDelay;
		
		public MyCounter(long millisInFuture, long countDownInterval, boolean isForceDelay) 
		{
			super(millisInFuture, countDownInterval);
			
			_isForceDelay = isForceDelay;
		}

		@Override
		public void onFinish() 
		{
			if (_isForceDelay)
			{
				// a forced delay causes this, so let the clientServerBatch take care of things
				forceDelayFinished();
			}
			else
			{
				sendToServer();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			_isTimerRunning = true;
		}
	}

	class SendData extends AsyncTask<String, Void, Integer> 
	{
		String response;

		@Override
		protected void onPostExecute(Integer result) 
		{
			// 0 means success and 1 means failure; no other value is produced.
			if (result == 0) 
			{
				completeEventHandler(this.response);
			}
			else if (result == 1)
			{
				ioErrorEventHandler("Unable to Connect Server, Please check Network Connection");
			}
		}

		@Override
		protected Integer doInBackground(String... params) 
		{
			Integer result;

			// check to see network is connected
			if (!VelteViaImpl.deviceStatus.isNetworkAvaliable()) 
			{
				result = 1;
			}
			else
			{
				HttpURLConnection connection = null;

				try 
				{
					if (requestAttempts == 1)
					{
						// first attempt within this batch, so do a flush on each (individual) request object
						for(ClientRequest currentRequest: _clientRequests)
						{
							currentRequest.serverFlushHandler();
						}
					}
					
					String serverUrl;
					if (_isLogServerBatch)
					{
						serverUrl = _serverRequestManagerBase.getLogServerBatchRequestURL();
					}
					else
					{
						serverUrl = _serverRequestManagerBase.getBatchRequestURL();
					}
					
					URL url = new URL(serverUrl);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("POST");
					connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
					// writeBytes writes one byte per char, so this length matches the body only
					// while the body is single-byte characters.
					connection.setRequestProperty( "Content-Length", Integer.toString(_postData.getBytes().length));
					connection.setRequestProperty( "Content-Language", "en-US");
					connection.setUseCaches (false);
					connection.setDoInput(true);
					connection.setDoOutput(true);
					
					// send post data
					DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());
					wr.writeBytes (_postData);
					wr.flush ();
					wr.close ();

					// Get Response   
					InputStream is = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String line;
					StringBuilder response = new StringBuilder();
					while ((line = reader.readLine()) != null) 
					{
						response.append(line).append("\n");
					}
					reader.close();
					this.response = response.toString();
					result = 0;
				} 
				catch (Exception e)
				{
					result = 1;
					Log.e("VelteVia", "Error getting data from server: connection error: ", e);
					
					// error has occured, so call all handlers as if getting data had failed
					VelteViaImpl.getInstance().errorLoadingFlows();
					VelteViaImpl.getInstance().errorLoadingAUs();
				} 
				finally 
				{
					if (connection != null)
					{
						connection.disconnect();
					}
				}
			}
			return result;
		}
	}
	
	
	
}
