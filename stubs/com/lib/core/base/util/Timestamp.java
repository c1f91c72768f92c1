/*
 * Stand-in for the timestamp type of the maker's own library, which no registry serves.
 * A time in milliseconds since the epoch; nothing in the game reads it back.
 */
package com.lib.core.base.util;

public final class Timestamp {
	public Timestamp(long millis) {
	}
}
