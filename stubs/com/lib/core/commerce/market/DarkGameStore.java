/*
 * Stand-in for the DarkGame store of the maker's own commerce library, which no registry serves.
 */
package com.lib.core.commerce.market;

public class DarkGameStore extends Store {
	public DarkGameStore() {
		super("DarkGame");
	}
}
