package com.evvevik.listeners3;

/**************************************************************
 * Callback to be implemented by objects that want to react to
 * index, page and range changes
 **************************************************************/
public interface TickListener
{
	/**
	 * Called by TickDispatcher's dispatch methods, which take no lock and may run alongside
	 * registration changes.
	 */
	public void onIndexChanged(int newIndex);
	public void onPageChanged(int newPage);
	public void onRangeChanged(int startIndex, int endIndex);	
}
