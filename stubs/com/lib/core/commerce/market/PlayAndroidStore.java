/*
 * Stand-in for the PlayAndroid store of the maker's own commerce library, which no registry serves.
 * The key would go to the store's own service, which is not reached here.
 */
package com.lib.core.commerce.market;

public class PlayAndroidStore extends Store {
	public PlayAndroidStore(String key) {
		super("PlayAndroid");
	}
}
