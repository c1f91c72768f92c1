/*
 * Holds where a button's images sit in an atlas: one source X/Y pair per ToggleButtonState,
 * doubled so the second half covers the toggled look, plus one shared width and height. copy and
 * clone give a deep copy, so changing the copy's arrays leaves this skin as it was.
 */
package com.torteno.ui;

public class ButtonSkin {
	public int[] stateSrcX;//normal,rollover,pressed,disabled,normal_pressed,rollover_pressed,pressed_pressed,disabled_pressed
	public int[] stateSrcY;//normal,rollover,pressed,disabled,normal_pressed,rollover_pressed,pressed_pressed,disabled_pressed
	public int width;
	public int height;

	@Override
	public Object clone() {
		return this.copy();
	}

	public ButtonSkin() {
		// ToggleButtonState has 4 values, so each array gets 8 zeroed slots, matching the indices
		// 0 to 7 that ToggleButton.drawAt computes.
		this(new int[ToggleButtonState.values().length * 2], new int[ToggleButtonState.values().length * 2], 0, 0);
	}

	public ButtonSkin(int[] stateSrcX, int[] stateSrcY, int width, int height) {
		this.stateSrcX = stateSrcX;
		this.stateSrcY = stateSrcY;
		this.width = width;
		this.height = height;
	}

	/**
	 * The new arrays take this skin's lengths, not the default 8, so arrays of any length are
	 * copied in full.
	 */
	public ButtonSkin copy() {
		ButtonSkin clone = new ButtonSkin();
		clone.stateSrcX = new int[this.stateSrcX.length];
		for(int i = 0; i < clone.stateSrcX.length; i++) {
			clone.stateSrcX[i] = this.stateSrcX[i];
		}
		clone.stateSrcY = new int[this.stateSrcY.length];
		for(int i = 0; i < clone.stateSrcY.length; i++) {
			clone.stateSrcY[i] = this.stateSrcY[i];
		}
		clone.width = this.width;
		clone.height = this.height;
		return clone;
	}
}
