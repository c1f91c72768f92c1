/*
 * Base for the widgets here. It holds a position, size, visibility flag, z index and an arbitrary
 * value, and leaves per-frame update, touch handling and drawing to subclasses. draw only starts
 * drawing when the widget is visible, and passes a zero offset. Scroller and Spinner call drawAt
 * on their children with their own absolute origin, so a child's X and Y are relative to its
 * parent.
 */
package com.torteno.ui;

public abstract class Widget {
	private Object value;
	private boolean visible;
	private float x;
	private float y;
	private float width;
	private float height;
	private int zIndex;

	protected Widget() {
		this.setVisible(true);
		// Widgets start visible with z index -1, a value subclasses pass to batch.draw.
		this.setZIndex(-1);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setZIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public boolean contains(float x, float y) {
		// Left and top edges count as inside, right and bottom edges do not: a widget at x 10 with
		// width 20 contains 10 up to just under 30.
		return x >= this.x && y >= this.y && x < this.x + this.width && y < this.y + this.height;
	}

	public void draw(Batch batch) {
		if(visible) {
			this.drawAt(batch, 0.0f, 0.0f);
		}
	}

	protected abstract void drawAt(Batch batch, float x, float y);

	public abstract boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down);

	public abstract void update();
}
