/*
 * Keeps records per integer key in sorted maps, keyed by each record's version and ordered by the
 * store's comparator, in one eagerly created instance. Writers add or replace a version. Readers
 * copy either the first max entries or an inclusive version range into a new map with the same
 * ordering. One static lock guards every access to the inner TreeMaps, which are not thread-safe.
 */
package com.evvevik.net.registry;

import com.evvevik.marketdata.model.MessageHeader;
import com.evvevik.protocol.decode.DescendingIntComparator;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class RecordStore {

	private static RecordStore instance = new RecordStore();
	private static final Object LOCK = new Object();

	private ConcurrentHashMap<Integer, TreeMap<Integer, MessageHeader>> recordsByKey = null;

	private final DescendingIntComparator comparator;

	private RecordStore() {
		recordsByKey = new ConcurrentHashMap<Integer, TreeMap<Integer, MessageHeader>>();
		comparator = new DescendingIntComparator();
	}

	public static RecordStore getInstance() {
		return instance;
	}

	/**
	 * Returns null for an unknown key; otherwise copies the first max entries in comparator order,
	 * so a max of 0 or less gives an empty map.
	 */
	public TreeMap<Integer, MessageHeader> getRecordsFrom(int key, int max) {
		Integer recordKey = key;
		TreeMap<Integer, MessageHeader> records = recordsByKey.get(recordKey);
		TreeMap<Integer, MessageHeader> subset = null;
		if (records != null) {
			subset = new TreeMap<Integer, MessageHeader>(comparator);
			synchronized (LOCK) {
				Iterator<Integer> keys = records.keySet().iterator();
				Integer insertKey = null;
				int count = 0;
				while (keys.hasNext() && count < max) {
					insertKey = keys.next();
					subset.put(insertKey, records.get(insertKey));
					count++;
				}
			}
		}
		return subset;
	}

	/**
	 * Keeps versions with from <= version <= to by scanning every entry, so from greater than to
	 * gives an empty map; an unknown key gives null.
	 */
	public TreeMap<Integer, MessageHeader> getRecordsInRange(int key, int from, int to) {
		Integer recordKey = key;
		TreeMap<Integer, MessageHeader> records = recordsByKey.get(recordKey);
		TreeMap<Integer, MessageHeader> subset = null;
		if (records != null) {
			subset = new TreeMap<Integer, MessageHeader>(comparator);
			synchronized (LOCK) {
				Set<Integer> keys = records.keySet();
				Iterator<Integer> iterator = keys.iterator();
				Integer insertKey = null;
				while (iterator.hasNext()) {
					insertKey = iterator.next();
					if ((insertKey >= from) && (insertKey <= to)) {
						subset.put(insertKey, records.get(insertKey));
					}
				}
			}
		}
		return subset;
	}

	public void putRecord(int key, MessageHeader record) {
		Integer recordKey = key;
		Integer versionKey = record.getVersion();

		TreeMap<Integer, MessageHeader> records = recordsByKey.get(recordKey);
		if (records == null) {
			TreeMap<Integer, MessageHeader> created = new TreeMap<Integer, MessageHeader>(comparator);
			// putIfAbsent returns the map another thread stored first, so both writers share it
			// and no record is lost.
			records = recordsByKey.putIfAbsent(recordKey, created);
			if (records == null) {
				records = created;
			}
		}

		synchronized (LOCK) {
			// A record whose version already exists replaces the earlier one.
			records.put(versionKey, record);
		}
		recordsByKey.put(recordKey, records);
	}
}
