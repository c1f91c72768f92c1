/*
 * Wraps an OpenGL buffer object through libGDX's Gdx.gl. A constructor copies a float or short
 * array into a native-order direct buffer. initBuffer then creates a GL name, uploads the data
 * once with glBufferData and unbinds the target. The direct buffer is kept, so callers can change
 * it through getData and send it again with upload or updateRange. Those calls write to whatever
 * buffer is bound to the target, so bind comes first. dispose deletes the GL buffer and sets the
 * handle to 0.
 */
package com.torteno.ui;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public final class GlBuffer {
	private int target;
	private int size;
	private Buffer data;
	private int handle;

	public GlBuffer(int target, float[] data, int usage) {
		// Size in bytes: Float.SIZE is 32 bits, so 10 floats take 10 * 32 / 8 = 40 bytes.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * Float.SIZE / 8);
		// GL reads the bytes raw, so they must be in the platform's byte order.
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.clear();
		floatBuffer.put(data);
		// flip sets the limit to the count written and the position back to 0, so GL reads from
		// the first element.
		floatBuffer.flip();
		this.initBuffer(target, data.length * Float.SIZE / 8, floatBuffer, usage);
	}

	public GlBuffer(int target, short[] data, int usage) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * Short.SIZE / 8);
		byteBuffer.order(ByteOrder.nativeOrder());
		ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
		shortBuffer.clear();
		shortBuffer.put(data);
		shortBuffer.flip();
		this.initBuffer(target, data.length * Short.SIZE / 8, shortBuffer, usage);
	}

	private final void initBuffer(int target, int size, Buffer data, int usage) {
		this.target = target;
		this.size = size;
		this.data = data;
		com.badlogic.gdx.graphics.GL20 gl = com.badlogic.gdx.Gdx.gl;
		// glGenBuffers writes the new name into a buffer, so a one-int direct buffer receives it.
		IntBuffer handleBuffer = ByteBuffer.allocateDirect(Integer.SIZE / 8).order(ByteOrder.nativeOrder()).asIntBuffer();
		gl.glGenBuffers(1, handleBuffer);
		this.handle = handleBuffer.get(0);
		gl.glBindBuffer(target, handle);
		gl.glBufferData(target, size, data, usage);
		// Leaves the target unbound, so bind is needed before upload or updateRange.
		gl.glBindBuffer(target, 0);
	}

	public final int getSize() {
		return size;
	}

	public final Buffer getData() {
		return data;
	}

	public final void bind() {
		com.badlogic.gdx.Gdx.gl.glBindBuffer(target, handle);
	}

	public final void upload() {
		this.updateRange(0, size);
	}
	
	/**
	 * offset and length are byte counts within the size given at creation.
	 */
	public final void updateRange(int offset, int length) {
		com.badlogic.gdx.Gdx.gl.glBufferSubData(target, offset, length, data);
	}

	public final void unbind() {
		com.badlogic.gdx.Gdx.gl.glBindBuffer(target, 0);
	}

	public final void dispose() {
		com.badlogic.gdx.graphics.GL20 gl = com.badlogic.gdx.Gdx.gl;
		// glDeleteBuffers takes names in a buffer, so the handle goes into a fresh one-int buffer,
		// flipped for reading.
		IntBuffer intBuffer = ByteBuffer.allocateDirect(Integer.SIZE / 8).order(ByteOrder.nativeOrder()).asIntBuffer();
		intBuffer.clear();
		intBuffer.put(handle);
		intBuffer.flip();
		gl.glBindBuffer(target, 0);
		gl.glDeleteBuffers(1, intBuffer);
		handle = 0;
	}
}
