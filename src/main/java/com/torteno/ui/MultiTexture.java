package com.torteno.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/**
 * One GL texture made of several image files: the first file is the base, and each further file
 * is pasted into it at its (x, y). Wrap and filter modes are GL constants.
 */
public class MultiTexture {
	private final Texture texture;

	public MultiTexture(FileHandle file, int wrapS, int wrapT, int minFilter, int magFilter) {
		this(new FileHandle[] { file }, new int[0], new int[0], wrapS, wrapT, minFilter, magFilter);
	}

	/**
	 * xs and ys hold one entry fewer than files: the position of files[i] is (xs[i - 1], ys[i - 1]).
	 */
	public MultiTexture(FileHandle[] files, int[] xs, int[] ys, int wrapS, int wrapT, int minFilter, int magFilter) {
		Pixmap base = new Pixmap(files[0]);
		base.setBlending(Pixmap.Blending.None);
		for(int i = 1; i < files.length; i++) {
			Pixmap part = new Pixmap(files[i]);
			base.drawPixmap(part, xs[i - 1], ys[i - 1]);
			part.dispose();
		}
		texture = new Texture(base);
		base.dispose();
		texture.setWrap(wrap(wrapS), wrap(wrapT));
		texture.setFilter(filter(minFilter), filter(magFilter));
	}

	private static Texture.TextureWrap wrap(int glEnum) {
		for(Texture.TextureWrap wrap : Texture.TextureWrap.values()) {
			if(wrap.getGLEnum() == glEnum) {
				return wrap;
			}
		}
		throw new IllegalArgumentException("Wrap mode " + glEnum);
	}

	private static Texture.TextureFilter filter(int glEnum) {
		for(Texture.TextureFilter filter : Texture.TextureFilter.values()) {
			if(filter.getGLEnum() == glEnum) {
				return filter;
			}
		}
		throw new IllegalArgumentException("Filter " + glEnum);
	}

	Texture getTexture() {
		return texture;
	}

	public void bind() {
		texture.bind();
	}

	public void dispose() {
		texture.dispose();
	}
}
