/*
 * Collects topic names in two sets, routing certain names into a separate special set; getTopics
 * returns a copy of only the ordinary set.
 */
package com.evvevik.e.registry;

import java.util.HashSet;

public class TopicSet {

	private static TopicSet instance = new TopicSet();
	
	private HashSet<String> topics = null;
	private HashSet<String> specialTopics = null;
	
	private TopicSet() {
		topics = new HashSet<String>();
		specialTopics = new HashSet<String>();
	}
	
	public static TopicSet getInstance() {
		return instance;
	}
	
	public synchronized void addTopic(String topic) {
		// Names starting with MT_CIIS_, and the exact names MT_A_SHARE and MT_CCOG, go to
		// specialTopics; repeated names are dropped by the sets.
		if (topic.startsWith("MT_CIIS_") || "MT_A_SHARE".equals(topic) || "MT_CCOG".equals(topic)) {
			specialTopics.add(topic);
		}
		else {
			topics.add(topic);
		}
	}
	
	public synchronized void clearTopics() {
		topics.clear();
		specialTopics.clear();
	}
	
	public synchronized HashSet<String> getTopics() {
		return new HashSet<String>(topics);
	}
}
