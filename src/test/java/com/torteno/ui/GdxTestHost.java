package com.torteno.ui;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.toolkit.base.content.text.Localizer;
import com.torteno.panels.Theme;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * libGDX without a screen for the tests: headless files (the app's assets are on the test class
 * path) and audio, and a GL20 stand-in that answers every query with success, lists the draw
 * calls and keeps the last texture upload.
 */
public final class GdxTestHost {
	public static int textureWidth;
	public static byte[] texturePixels;
	/** The index counts of the draw calls made. */
	public static final List<Integer> drawn = new ArrayList<Integer>();

	private GdxTestHost() {
	}

	public static synchronized void start(String language) {
		if (Gdx.app == null) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			config.updatesPerSecond = -1;
			new HeadlessApplication(new ApplicationAdapter() {
			}, config);
			Gdx.gl = Gdx.gl20 = gl();
		}
		Localizer.init(language);
	}

	/**
	 * The GL20 stand-in: every query answers with success.
	 */
	public static GL20 gl() {
		return (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (proxy, method, args) -> {
			String name = method.getName();
			if(name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				// Compiled and linked, with no active attributes or uniforms to list.
				int pname = (Integer)args[1];
				((IntBuffer)args[2]).put(0, pname == GL20.GL_ACTIVE_ATTRIBUTES || pname == GL20.GL_ACTIVE_UNIFORMS ? 0 : 1);
			}
			else if(name.equals("glDrawElements")) {
				drawn.add((Integer)args[1]);
			}
			else if(name.equals("glTexImage2D")) {
				ByteBuffer pixels = ((ByteBuffer)args[8]).duplicate();
				pixels.rewind();
				textureWidth = (Integer)args[3];
				texturePixels = new byte[pixels.remaining()];
				pixels.get(texturePixels);
			}
			Class<?> type = method.getReturnType();
			return type == int.class ? 1 : type == boolean.class ? true : type == float.class ? 0.0f : type == String.class ? "" : null;
		});
	}

	/**
	 * The HUD page as the screens build it: the GUI art with the font page of the current language
	 * pasted in.
	 */
	public static MultiTexture hudPage() {
		return new MultiTexture(Theme.getTextureFiles(), new int[] { 0 }, new int[] { 1297 }, 33071, 33071, 9729, 9729);
	}

	/**
	 * A batch over the HUD page, which also lists every sprite drawn.
	 */
	public static class RecordingBatch extends Batch {
		/** x, y, width, height, srcX, srcY, srcWidth, srcHeight of each draw. */
		public final List<int[]> draws = new ArrayList<int[]>();

		public RecordingBatch() {
			super(hudPage(), 2048);
			resize(800, 480);
			begin();
		}

		@Override
		public void draw(float x, float y, int srcX, int srcY, int width, int height, int z) {
			draws.add(new int[] { Math.round(x), Math.round(y), width, height, srcX, srcY, width, height });
			super.draw(x, y, srcX, srcY, width, height, z);
		}

		@Override
		public void draw(float x, float y, float width, float height, int srcX, int srcY, int srcWidth, int srcHeight, int z) {
			draws.add(new int[] { Math.round(x), Math.round(y), Math.round(width), Math.round(height), srcX, srcY, srcWidth, srcHeight });
			super.draw(x, y, width, height, srcX, srcY, srcWidth, srcHeight, z);
		}

		/**
		 * The draws whose source starts at (srcX, srcY).
		 */
		public List<int[]> from(int srcX, int srcY) {
			List<int[]> found = new ArrayList<int[]>();
			for(int[] draw : draws) {
				if(draw[4] == srcX && draw[5] == srcY) {
					found.add(draw);
				}
			}
			return found;
		}

		/**
		 * The number of draws whose source lies in rows top to bottom - 1.
		 */
		public int countRows(int top, int bottom) {
			int count = 0;
			for(int[] draw : draws) {
				if(draw[5] >= top && draw[5] < bottom) {
					count++;
				}
			}
			return count;
		}
	}
}
