package com.torteno.ui;

/**
 * Column edges x0 to x3 and row edges y0 to y3 of a nine-piece skin in the texture page.
 */
public class NinePatchSkin {
	public int x0;
	public int x1;
	public int x2;
	public int x3;
	public int y0;
	public int y1;
	public int y2;
	public int y3;

	public NinePatchSkin(int x0, int x1, int x2, int x3, int y0, int y1, int y2, int y3) {
		this.x0 = x0;
		this.x1 = x1;
		this.x2 = x2;
		this.x3 = x3;
		this.y0 = y0;
		this.y1 = y1;
		this.y2 = y2;
		this.y3 = y3;
	}
}
