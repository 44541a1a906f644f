/*
 * Callbacks ListenerRegistry uses to announce range, page and index changes.
 */
package com.evvevik.e.listener;

public interface PageListener {
	public void onRangeChanged(int start, int end);
	public void onPageChanged(int index);
	public void onIndexChanged(int index);
}
