package com.veltevia.ads.util;

/**
 * The ad server's clock, in seconds: the device clock plus the offset seen in the last batch reply.
 */
public class ServerTimeStamp
{
	private long _delta = 0;

	public long getCurrentServerTime()
	{
		return System.currentTimeMillis() / 1000 + _delta;
	}

	public void updateDeltaFromServerTime(int serverTime)
	{
		_delta = serverTime - System.currentTimeMillis() / 1000;
	}
}
