package com.torteno.ui;

/**
 * Source positions per ToggleButtonState, indexed by ordinal(). A -1 entry means the state has no
 * image.
 */
public class ButtonStyle {
	public int[] xs;
	public int[] ys;
	public int width;
	public int height;

	public ButtonStyle(int[] xs, int[] ys, int width, int height) {
		this.xs = xs;
		this.ys = ys;
		this.width = width;
		this.height = height;
	}

	/**
	 * Deep copy, so a button can change its own positions without touching the shared style.
	 */
	public ButtonStyle getStyle() {
		return new ButtonStyle(xs.clone(), ys.clone(), width, height);
	}
}
