package com.evvevik.net.registry;

import com.evvevik.net.connection.model.VersionedRecord;
import com.evvevik.protocol.decode.DescendingIntComparator;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class RecordStore {

	private static RecordStore instance = new RecordStore();
	private static final Object LOCK = new Object();

	private ConcurrentHashMap<Integer, TreeMap<Integer, VersionedRecord>> recordsByKey = null;

	private final DescendingIntComparator comparator;

	private RecordStore() {
		recordsByKey = new ConcurrentHashMap<Integer, TreeMap<Integer, VersionedRecord>>();
		comparator = new DescendingIntComparator();
	}

	public static RecordStore getInstance() {
		return instance;
	}

	public TreeMap<Integer, VersionedRecord> getRecordsFrom(int key, int max) {
		Integer recordKey = key;
		TreeMap<Integer, VersionedRecord> records = recordsByKey.get(recordKey);
		TreeMap<Integer, VersionedRecord> subset = null;
		if (records != null) {
			subset = new TreeMap<Integer, VersionedRecord>(comparator);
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

	public TreeMap<Integer, VersionedRecord> getRecordsInRange(int key, int from, int to) {
		Integer recordKey = key;
		TreeMap<Integer, VersionedRecord> records = recordsByKey.get(recordKey);
		TreeMap<Integer, VersionedRecord> subset = null;
		if (records != null) {
			subset = new TreeMap<Integer, VersionedRecord>(comparator);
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

	public void putRecord(int key, VersionedRecord record) {
		Integer recordKey = key;
		Integer versionKey = record.getVersion();

		TreeMap<Integer, VersionedRecord> records = recordsByKey.get(recordKey);
		if (records == null) {
			records = new TreeMap<Integer, VersionedRecord>(comparator);
		}

		synchronized (LOCK) {
			records.put(versionKey, record);
		}
		recordsByKey.put(recordKey, records);
	}
}
