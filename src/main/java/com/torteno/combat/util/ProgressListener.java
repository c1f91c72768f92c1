package com.torteno.combat.util;

/**
 * Receives the progress of a long build, from 0 to 1.
 */
public interface ProgressListener {
	void setProgress(float progress);
}
