/*
 * Stand-in for the plain store licence of the maker's own commerce library, which no registry
 * serves. No store is reached here, so it answers as for a player who has not paid: the game stays
 * restricted and every order comes back unpaid.
 */
package com.lib.core.commerce.license;

public class DefaultLicense implements License {
	@Override
	public String getName() {
		return "Default";
	}

	@Override
	public boolean isChecked() {
		return true;
	}

	@Override
	public boolean isRestricted() {
		return true;
	}

	@Override
	public boolean isPurchasable() {
		return true;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void order(PurchaseCallback callback) {
		callback.onResult(false);
	}
}
