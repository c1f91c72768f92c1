/*
 * Describes the scroller thumb in a texture atlas as three pieces: a top cap, a stretchable middle
 * and a bottom cap. Each piece has one source X and Y per ScrollState, plus a width and height
 * shared by all states. Scroller.drawAt indexes these arrays by state ordinal, so each array needs
 * at least three entries. copy and clone give a deep copy whose new arrays take this skin's
 * lengths.
 */
package com.torteno.ui;

public class ScrollerSkin {
	/**
	 * Indexed by ScrollState ordinal: NORMAL 0, ROLLOVER 1, PRESSED 2. The other SrcX and SrcY
	 * arrays use the same order.
	 */
	public int[] topSrcX;
	public int[] topSrcY;
	public int topWidth;
	/**
	 * topHeight + bottomHeight is the smallest thumb height Scroller draws.
	 */
	public int topHeight;
	public int[] middleSrcX;
	public int[] middleSrcY;
	/**
	 * Also sets the scroll bar's hit width and draw width, through Scroller.getScrollBarWidth.
	 */
	public int middleWidth;
	/**
	 * Source height of the middle piece; drawing stretches it to the thumb height minus both caps.
	 */
	public int middleHeight;
	public int[] bottomSrcX;
	public int[] bottomSrcY;
	public int bottomWidth;
	public int bottomHeight;

	@Override
	public Object clone() {
		return this.copy();
	}

	public ScrollerSkin() {
		// Each array gets one zeroed slot per ScrollState, three in all, and every size is 0.
		this(new int[ScrollState.values().length], new int[ScrollState.values().length], 0, 0, new int[ScrollState.values().length], new int[ScrollState.values().length], 0, 0, new int[ScrollState.values().length], new int[ScrollState.values().length], 0, 0);
	}

	public ScrollerSkin(int[] topSrcX, int[] topSrcY, int topWidth, int topHeight, int[] middleSrcX, int[] middleSrcY, int middleWidth, int middleHeight, int[] bottomSrcX, int[] bottomSrcY, int bottomWidth, int bottomHeight) {
		this.topSrcX = topSrcX;
		this.topSrcY = topSrcY;
		this.topWidth = topWidth;
		this.topHeight = topHeight;
		this.middleSrcX = middleSrcX;
		this.middleSrcY = middleSrcY;
		this.middleWidth = middleWidth;
		this.middleHeight = middleHeight;
		this.bottomSrcX = bottomSrcX;
		this.bottomSrcY = bottomSrcY;
		this.bottomWidth = bottomWidth;
		this.bottomHeight = bottomHeight;
	}

	/**
	 * The arrays from the default constructor are replaced at once; only the copied fields matter.
	 */
	public ScrollerSkin copy() {
		ScrollerSkin clone = new ScrollerSkin();
		clone.topSrcX = new int[topSrcX.length];
		for(int i = 0; i < clone.topSrcX.length; i++) {
			clone.topSrcX[i] = this.topSrcX[i];
		}
		clone.topSrcY = new int[topSrcY.length];
		for(int i = 0; i < clone.topSrcY.length; i++) {
			clone.topSrcY[i] = this.topSrcY[i];
		}
		clone.topWidth = this.topWidth;
		clone.topHeight = this.topHeight;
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
		clone.bottomSrcX = new int[this.bottomSrcX.length];
		for(int i = 0; i < clone.bottomSrcX.length; i++) {
			clone.bottomSrcX[i] = this.bottomSrcX[i];
		}
		clone.bottomSrcY = new int[this.bottomSrcY.length];
		for(int i = 0; i < clone.bottomSrcY.length; i++) {
			clone.bottomSrcY[i] = this.bottomSrcY[i];
		}
		clone.bottomWidth = this.bottomWidth;
		clone.bottomHeight = this.bottomHeight;
		return clone;
	}
}
