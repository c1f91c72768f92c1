/*
 * Stand-in for the logger of the maker's own library, which no registry serves.
 * Writes through the Log stand-in: libGDX's application log once the application runs, else
 * standard error.
 */
package com.lib.core.base.log;

import com.toolkit.engine.system.log.Log;

public final class Logger {
	private Logger() {
	}

	public static void error(String message) {
		Log.warn(message);
	}

	public static void log(String message) {
		Log.info(message);
	}
}
