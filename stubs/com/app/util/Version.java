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
}
