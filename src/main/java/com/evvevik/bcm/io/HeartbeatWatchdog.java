package com.evvevik.bcm.io;

import com.evvevik.bcm.auth.SequenceTracker;
import com.evvevik.bcm.auth.SocketConnection;

/**
 * Class <code>HeartbeatWatchdog</code> is
 * an implementation of the heartbeat failure detector.
 * 
 *
 */
public class HeartbeatWatchdog implements Runnable
{

	// ==========================================================
	private long timeoutMillis = 0L;

	// ==========================================================	
	/**
	 * Constructor.
	 * 
	 * @param timeoutMillis
	 */
	public HeartbeatWatchdog (long timeoutMillis)
	{
		this.timeoutMillis = timeoutMillis;
	}

	// ==========================================================	
	/**
	 * Analyze timestamp difference and
	 * notify client if heartbeat timeout occurs.
	 */
	@Override
	public void run ()
	{
		long lastUpdated = SequenceTracker.getInstance ().getLastUpdated ();

		// Times out only when strictly more than timeoutMillis have passed since the tracker's
		// last update. Each run checks once, so repeated checks need repeated scheduling.
		if ((System.currentTimeMillis () - lastUpdated) > timeoutMillis)
		{
			// Only reports the timeout; nothing is reset or closed here.
			SocketConnection.getInstance ().notifyError (new Exception (
				"EG Heartbeat Timeout"));
		}
	}
}
