/*
 * Declares a single no-argument callback, onFinished, whose implementers receive no data.
 */
package com.evvevik.listener;

public interface FinishedListener {
	void onFinished();
}
