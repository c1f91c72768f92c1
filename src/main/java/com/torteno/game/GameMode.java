/*
 * Three game modes, SURVIVAL, SUPREMACY and CAPTURE_FLAG, that carry no data.
 */
package com.torteno.game;

public enum GameMode {
	SURVIVAL,
	SUPREMACY,
	CAPTURE_FLAG
}
