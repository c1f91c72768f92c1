package com.torteno.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Draws source rectangles of one texture page in screen pixels with the origin at the top left
 * and y down. The z argument is the widget's draw depth; the HUD draws with the depth test off, so
 * the order of the calls decides what is on top.
 */
public class Batch {
	private final SpriteBatch batch;
	private final Texture texture;
	private final OrthographicCamera camera;
	private final Color color;
	private int width;
	private int height;

	/**
	 * size is the most sprites sent to GL in one go.
	 */
	public Batch(MultiTexture page, int size) {
		batch = new SpriteBatch(Math.min(size, 8191));
		texture = page.getTexture();
		camera = new OrthographicCamera();
		color = new Color();
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		camera.setToOrtho(true, width, height);
		batch.setProjectionMatrix(camera.combined);
	}

	public void begin() {
		batch.begin();
	}

	public void end() {
		batch.end();
	}

	/**
	 * Draws the source rectangle at its own size.
	 */
	public void draw(float x, float y, int srcX, int srcY, int width, int height, int z) {
		batch.draw(texture, x, y, width, height, srcX, srcY, width, height, false, true);
	}

	/**
	 * Draws the source rectangle stretched to width by height.
	 */
	public void draw(float x, float y, float width, float height, int srcX, int srcY, int srcWidth, int srcHeight, int z) {
		batch.draw(texture, x, y, width, height, srcX, srcY, srcWidth, srcHeight, false, true);
	}

	/**
	 * Tints what is drawn next; ARGB, 0xFFFFFFFF draws the page as it is.
	 */
	public void setColor(int argb) {
		Color.argb8888ToColor(color, argb);
		batch.setColor(color);
	}

	/**
	 * Limits drawing to the rectangle; null draws everywhere again.
	 */
	public void clip(Rectangle area) {
		batch.flush();
		if(area == null) {
			Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
		}
		else {
			// GL counts rows from the bottom of the back buffer, which may be larger than the
			// layout size on dense screens.
			float scaleX = Gdx.graphics.getBackBufferWidth() / (float)width;
			float scaleY = Gdx.graphics.getBackBufferHeight() / (float)height;
			Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
			Gdx.gl.glScissor(Math.round(area.left * scaleX), Math.round((height - area.bottom - 1) * scaleY), Math.round((area.right - area.left + 1) * scaleX), Math.round((area.bottom - area.top + 1) * scaleY));
		}
	}

	public void dispose() {
		batch.dispose();
	}
}
