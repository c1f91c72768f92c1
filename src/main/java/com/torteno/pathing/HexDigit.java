package com.torteno.pathing;

/** Represents a single hexadecimal digit. */
public enum HexDigit
{
	/**
	 * Declaration order gives ordinals 0 through 15, so reordering the constants changes them.
	 */
	ID_0, ID_1, ID_2, ID_3, ID_4, ID_5, ID_6, ID_7, ID_8, ID_9, ID_A, ID_B, ID_C, ID_D, ID_E, ID_F;
}
