package com.torteno.ui;

/**
 * Source rectangle of a sprite in the texture page, in pixels with y measured from the top.
 * Instances are mutable and may be shared, so a change shows wherever the region is drawn.
 */
public class Region {
	public int x;
	public int y;
	public int width;
	public int height;

	public Region() {
	}

	public Region(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
