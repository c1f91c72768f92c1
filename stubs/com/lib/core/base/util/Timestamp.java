/*
 * Stand-in for the timestamp type of the maker's own library, which no registry serves.
 * Holds a time in milliseconds since the epoch.
 */
package com.lib.core.base.util;

public final class Timestamp {
	private final long millis;

	public Timestamp(long millis) {
		this.millis = millis;
	}
}
