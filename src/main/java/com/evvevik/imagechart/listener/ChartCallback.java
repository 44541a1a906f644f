/*
 * Listener for a chart's start, progress fraction and completion events.
 */
package com.evvevik.imagechart.listener;

public interface ChartCallback {
	
	public void onStart();
	public void onProgress(int fraction);
	public void onComplete();
	
}
