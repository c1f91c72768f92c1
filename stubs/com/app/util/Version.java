/*
 * Stand-in for the version type of the maker's own library, which no registry serves.
 * Holds the installed package's version name, which may be null.
 */
package com.app.util;

public final class Version {
	private final String name;

	public Version(String name) {
		this.name = name;
	}

	/**
	 * True when the version is known: a host that tells no version runs a build this one can't
	 * vouch for.
	 */
	public boolean isSupported() {
		return name != null;
	}
}
