/*
 * Stand-in for the Review store of the maker's own commerce library, which no registry serves.
 */
package com.lib.core.commerce.market;

public class ReviewStore extends Store {
	public ReviewStore() {
		super("Review");
	}
}
