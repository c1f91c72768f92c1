/*
 * Stand-in for the JoyMoa store of the maker's own commerce library, which no registry serves.
 */
package com.lib.core.commerce.market;

public class JoyMoaStore extends Store {
	public JoyMoaStore() {
		super("JoyMoa");
	}
}
