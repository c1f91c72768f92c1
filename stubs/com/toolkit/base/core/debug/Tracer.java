/*
 * Stand-in for the maker's own debug tracer, which no registry serves.
 * Reports through the log stand-in.
 */
package com.toolkit.base.core.debug;

import com.toolkit.engine.system.log.Log;

public final class Tracer {
	private Tracer() {
	}

	public static void error(String message) {
		Log.error(message);
	}
}
