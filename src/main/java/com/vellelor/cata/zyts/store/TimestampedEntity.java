/*
 * Contract for entities kept in RecordCache: a name plus a timestamp that can be read and set.
 */
package com.vellelor.cata.zyts.store;

public interface TimestampedEntity {

	String getName();

	void setTimestamp(long timestamp);

	long getTimestamp();
}
