/*
 * Single-method callback for objects that reload themselves when asked.
 */
package com.evvevik.e.listener;

public interface Refreshable {
	public void refresh();
}
