/*
 * Called with a finished bitmap plus its two ids and request id.
 */
package com.evvevik.imagechart.listener;

import android.graphics.Bitmap;

public interface BitmapCallback {
	
	public void onImageReady(byte matId, byte viewId, String requestId, Bitmap image);
}
