/*
 * Callback for a component that reports one chosen byte value.
 */
package com.evvevik.bcm.imagechart.gui.listeners;

public interface ByteSelectListener {
	public void onByteSelected(byte b);
}
