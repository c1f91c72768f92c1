package com.torteno.ui;

/**
 * Per-state arrays are indexed by ScrollState.ordinal() and must hold one entry per state.
 */
public class ScrollerSkin {
	public int[] topWidth;
	public int[] topHeight;
	public int topSrcX;
	public int topSrcY;
	public int[] middleSrcX;
	public int[] middleSrcY;
	public int middleWidth;
	public int middleHeight;
	public int[] bottomWidth;
	public int[] bottomHeight;
	public int bottomSrcX;
	public int bottomSrcY;

	@Override
	public Object clone() {
		// Delegates to copy rather than super.clone, so the arrays are never shared.
		return this.copy();
	}

	public ScrollerSkin() {
		// Zero-filled arrays sized to the number of scroll states.
		this(new int[ScrollState.values().length], new int[ScrollState.values().length], 0, 0, new int[ScrollState.values().length], new int[ScrollState.values().length], 0, 0, new int[ScrollState.values().length], new int[ScrollState.values().length], 0, 0);
	}

	public ScrollerSkin(int[] topWidth, int[] topHeight, int topSrcX, int topSrcY, int[] middleSrcX, int[] middleSrcY, int middleWidth, int middleHeight, int[] bottomWidth, int[] bottomHeight, int bottomSrcX, int bottomSrcY) {
		this.topWidth = topWidth;
		this.topHeight = topHeight;
		this.topSrcX = topSrcX;
		this.topSrcY = topSrcY;
		this.middleSrcX = middleSrcX;
		this.middleSrcY = middleSrcY;
		this.middleWidth = middleWidth;
		this.middleHeight = middleHeight;
		this.bottomWidth = bottomWidth;
		this.bottomHeight = bottomHeight;
		this.bottomSrcX = bottomSrcX;
		this.bottomSrcY = bottomSrcY;
	}

	/**
	 * Deep copy. Array lengths follow this instance, not the state count.
	 */
	public ScrollerSkin copy() {
		ScrollerSkin clone = new ScrollerSkin();
		clone.topWidth = new int[topWidth.length];
		for(int i = 0; i < clone.topWidth.length; i++) {
			clone.topWidth[i] = this.topWidth[i];
		}
		clone.topHeight = new int[topHeight.length];
		for(int i = 0; i < clone.topHeight.length; i++) {
			clone.topHeight[i] = this.topHeight[i];
		}
		clone.topSrcX = this.topSrcX;
		clone.topSrcY = this.topSrcY;
		clone.middleSrcX = new int[this.middleSrcX.length];
		for(int i = 0; i < clone.middleSrcX.length; i++) {
			clone.middleSrcX[i] = this.middleSrcX[i];
		}
		clone.middleSrcY = new int[this.middleSrcY.length];
		for(int i = 0; i < clone.middleSrcY.length; i++) {
			clone.middleSrcY[i] = this.middleSrcY[i];
		}
		clone.middleWidth = this.middleWidth;
		clone.middleHeight = this.middleHeight;
		clone.bottomWidth = new int[this.bottomWidth.length];
		for(int i = 0; i < clone.bottomWidth.length; i++) {
			clone.bottomWidth[i] = this.bottomWidth[i];
		}
		clone.bottomHeight = new int[this.bottomHeight.length];
		for(int i = 0; i < clone.bottomHeight.length; i++) {
			clone.bottomHeight[i] = this.bottomHeight[i];
		}
		clone.bottomSrcX = this.bottomSrcX;
		clone.bottomSrcY = this.bottomSrcY;
		return clone;
	}
}
