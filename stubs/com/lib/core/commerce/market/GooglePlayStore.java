/*
 * Stand-in for the GooglePlay store of the maker's own commerce library, which no registry serves.
 * The key would go to the store's own service, which is not reached here.
 */
package com.lib.core.commerce.market;

public class GooglePlayStore extends Store {
	public GooglePlayStore(String key) {
		super("GooglePlay");
	}
}
