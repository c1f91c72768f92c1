/*
 * Stand-in for the maker's own stream writer, which no registry serves.
 * An Output over a buffered DataOutputStream; flush sends what was written.
 */
package com.engine.core.base.io.stream;

import com.engine.core.base.io.Output;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StreamOutput implements Output {
	private final DataOutputStream out;

	public StreamOutput(OutputStream out) {
		this.out = new DataOutputStream(new BufferedOutputStream(out));
	}

	public void writeByte(byte value) throws IOException {
		out.writeByte(value);
	}

	public void writeBoolean(boolean value) throws IOException {
		out.writeBoolean(value);
	}

	public void writeInt(int value) throws IOException {
		out.writeInt(value);
	}

	public void writeLong(long value) throws IOException {
		out.writeLong(value);
	}

	public void writeFloat(float value) throws IOException {
		out.writeFloat(value);
	}

	public void writeString(String value) throws IOException {
		out.writeBoolean(value != null);
		if (value != null) {
			out.writeUTF(value);
		}
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
