/*
 * Stand-in for the licence type of the maker's own commerce library, which no registry serves.
 * A licence tells whether the game runs restricted and whether the full game can be bought.
 */
package com.lib.core.commerce.license;

public interface License {
	String getName();

	/** True once the licence has been checked. */
	boolean isChecked();

	/** True while the full game is not paid for. */
	boolean isRestricted();

	boolean isPurchasable();

	void dispose();

	/** Asks for the full game; the callback hears whether it was paid. */
	void order(PurchaseCallback callback);
}
