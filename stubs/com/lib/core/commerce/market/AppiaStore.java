/*
 * Stand-in for the Appia store of the maker's own commerce library, which no registry serves.
 */
package com.lib.core.commerce.market;

public class AppiaStore extends Store {
	public AppiaStore() {
		super("Appia");
	}
}
