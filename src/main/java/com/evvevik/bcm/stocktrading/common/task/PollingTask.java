/*
 * Loops on its thread, sleeping for interval milliseconds and then sending an acknowledgement
 * whenever the session reports a pending update. The loop ends after stop(), after an
 * interruption, or when a LibraryNotLoadedException is thrown.
 */
package com.evvevik.bcm.stocktrading.common.task;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.dispatch2.MessageSender;

public class PollingTask implements Runnable {
	private long interval = 0l;
	private boolean running = true;
	
	public PollingTask(long interval) {
		super();
		this.interval = interval;
	}
	
	/**
	 * The flag is checked only at the top of the loop, so a stop takes effect after the current
	 * sleep and send have finished.
	 */
	public void stop() {
		running = false;
	}
	
	@Override
	public void run() {
		while (running) {
			try {
				// An interval of zero returns from sleep at once, so the loop polls without
				// pausing.
				Thread.sleep(interval);
				if (SessionManager.getInstance().isUpdatePending()) {
					MessageSender.getInstance().sendAck();
				}
			} catch (LibraryNotLoadedException e1) {
				running = false;
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}
}
