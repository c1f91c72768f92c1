package com.torteno.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug overlay of lines and text in screen pixels, y down. What is drawn between begin() and
 * end() shows at end().
 */
public class ShapeBatch {
	private final ShapeRenderer shapes;
	private final SpriteBatch batch;
	private final BitmapFont font;
	private final OrthographicCamera camera;
	private final Color color;
	private final FloatArray lines;
	private final IntArray lineColors;
	private final List<String> texts;
	private final IntArray textValues;

	/**
	 * capacity is the most lines drawn in one go.
	 */
	public ShapeBatch(int capacity) {
		shapes = new ShapeRenderer(capacity * 2);
		batch = new SpriteBatch();
		// libGDX's own font, flipped for y-down drawing.
		font = new BitmapFont(true);
		camera = new OrthographicCamera();
		color = new Color();
		lines = new FloatArray();
		lineColors = new IntArray();
		texts = new ArrayList<String>();
		textValues = new IntArray();
	}

	public void resize(int width, int height) {
		camera.setToOrtho(true, width, height);
		shapes.setProjectionMatrix(camera.combined);
		batch.setProjectionMatrix(camera.combined);
	}

	public void begin() {
		lines.clear();
		lineColors.clear();
		texts.clear();
		textValues.clear();
	}

	/**
	 * color is ARGB.
	 */
	public void drawLine(int x1, int y1, int x2, int y2, int color) {
		lines.addAll(x1, y1, x2, y2);
		lineColors.add(color);
	}

	/**
	 * size is the line height in pixels; color is ARGB.
	 */
	public void drawText(int x, int y, String text, int size, int color) {
		texts.add(text);
		textValues.addAll(x, y, size, color);
	}

	public void end() {
		shapes.begin(ShapeRenderer.ShapeType.Line);
		for(int i = 0; i < lineColors.size; i++) {
			Color.argb8888ToColor(color, lineColors.get(i));
			shapes.setColor(color);
			shapes.line(lines.get(4 * i), lines.get(4 * i + 1), lines.get(4 * i + 2), lines.get(4 * i + 3));
		}
		shapes.end();
		batch.begin();
		for(int i = 0; i < texts.size(); i++) {
			font.getData().setScale(1.0f);
			font.getData().setScale(textValues.get(4 * i + 2) / font.getLineHeight());
			Color.argb8888ToColor(color, textValues.get(4 * i + 3));
			font.setColor(color);
			font.draw(batch, texts.get(i), textValues.get(4 * i), textValues.get(4 * i + 1));
		}
		batch.end();
		begin();
	}
}
