/*
 * Stand-in for the SnappCloud store of the maker's own commerce library, which no registry serves.
 * The key would go to the store's own service, which is not reached here.
 */
package com.lib.core.commerce.market;

public class SnappCloudStore extends Store {
	public SnappCloudStore(String key) {
		super("SnappCloud");
	}
}
