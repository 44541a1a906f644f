/*
 * Callback that receives a SearchEvent, passed in as the parameter named result.
 */
package com.evvevik.listeners;

import com.evvevik.client.request.event.SearchEvent;

public interface SearchListener {
	public void onSearchEvent(SearchEvent result);
}
