/*
 * Stand-in for the Immanitas store of the maker's own commerce library, which no registry serves.
 */
package com.lib.core.commerce.market;

public class ImmanitasStore extends Store {
	public ImmanitasStore() {
		super("Immanitas");
	}
}
