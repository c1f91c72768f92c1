package com.torteno.ui;

/**
 * Clip area in screen pixels, y down. Right and bottom are inclusive.
 */
public class Rectangle {
	int left;
	int top;
	int right;
	int bottom;

	public void setLeft(int left) {
		this.left = left;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}
}
