package com.evvevik.listeners;

import com.evvevik.client.request.event.DepthParser;

public interface PortfolioListener {
	/** Notification event on portfolio query status
	 * @param result Query status of portfolio
	 */
	void onPortfolioEvent(DepthParser result);
}
