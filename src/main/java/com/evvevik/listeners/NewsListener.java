package com.evvevik.listeners;

import com.evvevik.client.request.event.NewsEvent;

public interface NewsListener {
	/** Notification event on news query status
	 * @param event News data retrieved from query
	 */
	void onNewsEvent(NewsEvent event);
}
