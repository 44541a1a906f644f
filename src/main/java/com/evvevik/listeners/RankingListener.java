/*
 * Callback that hands a RankingEvent to the implementer through onRankingEvent.
 */
package com.evvevik.listeners;

import com.evvevik.client.request.event.RankingEvent;

public interface RankingListener {
	void onRankingEvent(RankingEvent event);
}
