package com.torteno.ui;

/**
 * Draws its region stretched over its own bounds; update() resets the bounds to the region size.
 */
public class Image extends Widget {
	private Region region;

	public Image(Region region) {
		this.region = region;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	public void refresh() {
		update();
	}

	@Override
	public void update() {
		this.setWidth(region.width);
		this.setHeight(region.height);
	}

	@Override
	public boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down) {
		return false;
	}

	@Override
	public void drawAt(Batch batch, float x, float y) {
		batch.draw(getX() + x, getY() + y, getWidth(), getHeight(), region.x, region.y, region.width, region.height, this.getZIndex());
	}
}
