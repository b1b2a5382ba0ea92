/*
 * Keeps a list of ClientRequestBatch objects and routes each queued ClientRequest into one of two
 * open batches, one for log server requests and one for regular requests. A new batch is created
 * whenever the open one is missing or already sent. Each batch receives this manager, the queue
 * size, the timer length, a log flag and the current forced-wait time. removeBatchFromQueue
 * detaches a batch and clears the matching open-batch reference, so the next request of that kind
 * starts a fresh batch. Both removeForcedWait and removeBatchFromQueue zero the forced wait, so
 * later batches get none.
 */
package com.veltevia.ads.managers;

import android.util.Log;

import com.veltevia.ads.requests.ClientRequest;
import com.veltevia.ads.requests.ClientRequestBatch;
import com.veltevia.ads.util.ServerTimeStamp;

import java.util.Vector;

public class ServerRequestManagerBase {
	protected String _batchRequestDomainURL;
	protected String _batchRequestQueryString;
	protected String _logServerRequestDomainURL;
	
	/**
	 * Holds batches of both kinds, sent and unsent, until removeBatchFromQueue drops one.
	 */
	protected Vector<ClientRequestBatch> _clientRequestBatches = new Vector<ClientRequestBatch>();
	/**
	 * Open batch per kind; when it is null or already sent, the next request of that kind creates
	 * a new batch.
	 */
	protected ClientRequestBatch _currentClientRequestBatch = null;
	protected ClientRequestBatch _currentLogServerClientRequestBatch = null;
	protected int _maxQueueSize = 10;
	protected int _defaultQueueTimerLength = 60;
	/**
	 * Seconds-like value handed to each new batch at creation; once set to 0 it stays 0 for every
	 * later batch.
	 */
	protected int _forceWaitTime = 10;

	private ServerTimeStamp _serverTimeStamp = new ServerTimeStamp();
	
	public ServerRequestManagerBase() {
		
	}
	
	public String getBatchRequestURL() { 
		
		// The wifi flag is evaluated each time a URL is built, so it reflects connectivity at that
		// moment, for example ending in "&w=1" on wifi.
		return _batchRequestDomainURL+_batchRequestQueryString+"&w=" + (VelteViaImpl.isWifiConnected() ? "1" : "0");
	}
	
	public String getLogServerBatchRequestURL() {

		// Same query string as the batch URL; only the domain differs.
		return _logServerRequestDomainURL+_batchRequestQueryString+"&w=" + (VelteViaImpl.isWifiConnected() ? "1" : "0");
	}
	
	public ServerTimeStamp getServerTimeStamp() {
		return _serverTimeStamp;
	}
	
	public void queueRequest(ClientRequest clientRequest) {
		
		if(clientRequest.isLogServerRequest()) {
			// A sent batch is never reused; the request goes into a newly listed batch that
			// becomes the open one.
			if(_currentLogServerClientRequestBatch == null || _currentLogServerClientRequestBatch.isSentToServer()) {

				ClientRequestBatch requestBatch = new ClientRequestBatch(this, _maxQueueSize, _defaultQueueTimerLength, true, _forceWaitTime);
				_clientRequestBatches.add(requestBatch);
				_currentLogServerClientRequestBatch = requestBatch;
				_currentLogServerClientRequestBatch.queueRequest(clientRequest);
			}
			else {

				_currentLogServerClientRequestBatch.queueRequest(clientRequest);
			}
		}
		else {

			if(_currentClientRequestBatch == null || _currentClientRequestBatch.isSentToServer()) {

				ClientRequestBatch requestBatch = new ClientRequestBatch(this, _maxQueueSize, _defaultQueueTimerLength, false, _forceWaitTime);
				_clientRequestBatches.add(requestBatch);
				_currentClientRequestBatch = requestBatch;
				_currentClientRequestBatch.queueRequest(clientRequest);
			}
			else {

				_currentClientRequestBatch.queueRequest(clientRequest);
			}
		}

	}

	protected void removeForcedWait() {
		_forceWaitTime = 0;
		
		for(ClientRequestBatch currentBatch: _clientRequestBatches) {
			// Only unsent batches are released early; sent ones are left alone.
			if(! currentBatch.isSentToServer()) {
				currentBatch.forceDelayFinished();
			}
		}
	}

	public void flushBatchQueue() {

		// Sends every unsent batch of either kind, not just the two open ones.
		for(ClientRequestBatch currentBatch: _clientRequestBatches) {
			if(! currentBatch.isSentToServer()) {
				currentBatch.sendToServer();
			}
		}
	}
	
	public void removeBatchFromQueue(ClientRequestBatch batch) {

		// Any removal also zeroes the forced wait, even when the batch is not found.
		_forceWaitTime = 0;
		int batchIndex = _clientRequestBatches.indexOf(batch);

		// indexOf compares with equals; when nothing is found, only an error is logged.
		if(batchIndex  == -1) {

			Log.e("VelteVia", "Trying to remove client request that isn't in queue");
		}
		else {

			_clientRequestBatches.remove(batchIndex);
			// Clearing the open reference makes the next request of this kind create a new batch.
			if(batch == _currentClientRequestBatch) {
				_currentClientRequestBatch = null;
			}

			if(batch == _currentLogServerClientRequestBatch) {
				_currentLogServerClientRequestBatch = null;
			}
		}
	}
}
