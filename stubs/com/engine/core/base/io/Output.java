/*
 * Stand-in for the maker's own binary output interface, which no registry serves.
 * Values are written in order and read back by an Input.
 */
package com.engine.core.base.io;

import java.io.IOException;

public interface Output {
	void writeByte(byte value) throws IOException;

	void writeBoolean(boolean value) throws IOException;

	void writeInt(int value) throws IOException;

	void writeLong(long value) throws IOException;

	void writeFloat(float value) throws IOException;

	/** Writes a string; null is allowed. */
	void writeString(String value) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;
}
