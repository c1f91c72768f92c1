/*
 * Stand-in for the ChinaMobile store of the maker's own commerce library, which no registry serves.
 */
package com.lib.core.commerce.market;

public class ChinaMobileStore extends Store {
	public ChinaMobileStore() {
		super("ChinaMobile");
	}
}
