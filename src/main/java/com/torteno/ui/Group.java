package com.torteno.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Container; children are placed relative to the group and drawn in the order they were added.
 */
public class Group extends Widget {
	private final List<Widget> children = new ArrayList<Widget>();

	public void add(Widget child) {
		children.add(child);
	}

	public void addChild(Widget child) {
		add(child);
	}

	public void remove(Widget child) {
		children.remove(child);
	}

	/**
	 * Updates the children, then takes the size of the box from the group origin to their farthest
	 * edges.
	 */
	@Override
	public void update() {
		float width = 0.0f;
		float height = 0.0f;
		for(Widget child : children) {
			child.update();
			width = Math.max(width, child.getX() + child.getWidth());
			height = Math.max(height, child.getY() + child.getHeight());
		}
		setWidth(width);
		setHeight(height);
	}

	/**
	 * Every visible child sees the touch, so buttons outside it drop their pressed state.
	 */
	@Override
	public boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down) {
		boolean handled = false;
		if(isVisible()) {
			for(int i = 0; i < children.size(); i++) {
				Widget child = children.get(i);
				if(child.isVisible()) {
					handled |= child.processTouch(listener, touchX - getX(), touchY - getY(), down);
				}
			}
		}
		return handled;
	}

	@Override
	protected void drawAt(Batch batch, float x, float y) {
		for(Widget child : children) {
			if(child.isVisible()) {
				child.drawAt(batch, getX() + x, getY() + y);
			}
		}
	}
}
