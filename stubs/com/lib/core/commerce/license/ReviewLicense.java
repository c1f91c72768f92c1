/*
 * Stand-in for the reviewer's licence of the maker's own commerce library, which no registry
 * serves. Its key would be checked by the maker's licence server for the given number of days;
 * that server is not reached here, so the check always refuses: the game stays restricted and
 * nothing can be bought.
 */
package com.lib.core.commerce.license;

public class ReviewLicense extends DefaultLicense {
	public ReviewLicense(String key, int days) {
	}

	@Override
	public String getName() {
		return "Review";
	}

	@Override
	public boolean isPurchasable() {
		return false;
	}
}
