/*
 * Runnable that calls SessionStarter's runStartup and prints any exception instead of letting it
 * escape run.
 */
package com.evvevik.net;

import com.evvevik.events.SessionStarter;

public class RefreshTask implements Runnable {
		
	@Override
	public void run() {
		try {
			SessionStarter.getInstance().runStartup();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
