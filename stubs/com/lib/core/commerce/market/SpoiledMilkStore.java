/*
 * Stand-in for the SpoiledMilk store of the maker's own commerce library, which no registry serves.
 */
package com.lib.core.commerce.market;

public class SpoiledMilkStore extends Store {
	public SpoiledMilkStore() {
		super("SpoiledMilk");
	}
}
