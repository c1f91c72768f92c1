/*
 * Stand-in for the maker's own binary input interface, which no registry serves.
 * Reads the values an Output wrote, in the same order.
 */
package com.engine.core.base.io;

import java.io.IOException;

public interface Input {
	byte readByte() throws IOException;

	boolean readBoolean() throws IOException;

	int readInt() throws IOException;

	long readLong() throws IOException;

	float readFloat() throws IOException;

	/** A string, or null where null was written. */
	String readString() throws IOException;

	void close() throws IOException;
}
