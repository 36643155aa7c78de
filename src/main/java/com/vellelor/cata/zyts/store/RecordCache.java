/*
 * Keeps a process-wide map from string keys to sets of timestamped entities, a default cache
 * configuration and a helper that deletes an app database file by name.
 */
package com.vellelor.cata.zyts.store;

import com.vellelor.cata.zyts.app.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class RecordCache {

	public static final Map<String, HashSet<TimestampedEntity>> recordsByKey = new HashMap<String, HashSet<TimestampedEntity>>();

	public static long version = -1;

	//Static

	public static CacheConfig defaultConfig;
	static {
		defaultConfig = new CacheConfig() {
			@Override
			public int getMaxSize() {
				return 5;
			}

			@Override
			public int getRetryCount() {
				return 80;
			}
		};
	}

	//Methods

	public static void deleteDatabase(String name) {
		// Resolves name plus ".db" in the app's database directory; any exception, including a
		// null context, is swallowed and the delete result ignored.
		try {
			File file = AppContext.context.getDatabasePath(name + ".db");
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A null key is ignored; otherwise the key's set is created on first use and the record added,
	 * e.g. two adds under "a" share one set, and records equal by equals are stored once.
	 */
	public static void addRecord(String key, TimestampedEntity record) {
		if (key != null) {
			synchronized (recordsByKey) {
			HashSet<TimestampedEntity> records = recordsByKey.get(key);
			if (records == null) {
				synchronized (recordsByKey) {
					records = recordsByKey.get(key);
					if (records == null) {
						records = new HashSet<TimestampedEntity>();
						recordsByKey.put(key, records);
					}
				}
			}

			records.add(record);
			}
		}
	}

	//Types

	public interface CacheConfig {

		public int getMaxSize();

		public int getRetryCount();
	}
}
