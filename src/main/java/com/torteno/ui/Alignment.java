/*
 * Sets where a label's text sits across its width; menu rows use CENTER.
 */
package com.torteno.ui;

public enum Alignment {
	LEFT, CENTER, RIGHT
}
