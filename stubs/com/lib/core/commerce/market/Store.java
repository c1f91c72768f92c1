/*
 * Stand-in for the app-store type of the maker's own commerce library, which no registry serves.
 * A store is known by its name; the licence the game gets is chosen by that name.
 */
package com.lib.core.commerce.market;

public abstract class Store {
	private final String name;

	protected Store(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
