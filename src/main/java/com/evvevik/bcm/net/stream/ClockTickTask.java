/*
 * Advances the shared clock by one tick per run, swallowing exceptions so the fixed-rate schedule
 * keeps repeating.
 */
package com.evvevik.bcm.net.stream;

import com.evvevik.bcm.session.core.ClockManager;

public class ClockTickTask implements Runnable
{
	public ClockTickTask()
	{
		
	}

	public void run() 
	{
		try
		{
			ClockManager.getInstance().onTick();
		}
		catch(Exception e)
		{
			
		}
	}
}
