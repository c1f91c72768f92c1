/*
 * Looks of the scroll thumb; Scroller.drawAt uses the ordinal to index every ScrollerSkin array.
 */
package com.torteno.ui;

public enum ScrollState {
	NORMAL, ROLLOVER, PRESSED
}
