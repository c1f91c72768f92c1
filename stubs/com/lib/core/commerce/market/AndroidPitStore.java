/*
 * Stand-in for the AndroidPit store of the maker's own commerce library, which no registry serves.
 * The key would go to the store's own service, which is not reached here.
 */
package com.lib.core.commerce.market;

public class AndroidPitStore extends Store {
	public AndroidPitStore(String key) {
		super("AndroidPit");
	}
}
