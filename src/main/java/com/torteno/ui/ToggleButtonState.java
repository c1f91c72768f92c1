/*
 * Touch states of a ToggleButton; ordinals 0 to 3 index the first half of ButtonSkin's arrays.
 */
package com.torteno.ui;

public enum ToggleButtonState {
	NORMAL, ROLLOVER, PRESSED, DISABLED
}
