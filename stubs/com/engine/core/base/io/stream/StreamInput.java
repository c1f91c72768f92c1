/*
 * Stand-in for the maker's own stream reader, which no registry serves.
 * An Input over a DataInputStream.
 */
package com.engine.core.base.io.stream;

import com.engine.core.base.io.Input;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamInput implements Input {
	private final DataInputStream in;

	public StreamInput(InputStream in) {
		this.in = new DataInputStream(in);
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public boolean readBoolean() throws IOException {
		return in.readBoolean();
	}

	public int readInt() throws IOException {
		return in.readInt();
	}

	public long readLong() throws IOException {
		return in.readLong();
	}

	public float readFloat() throws IOException {
		return in.readFloat();
	}

	public String readString() throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	public void close() throws IOException {
		in.close();
	}
}
