/*
 * Stand-in for the purchase callback of the maker's own commerce library, which no registry serves.
 */
package com.lib.core.commerce.license;

public interface PurchaseCallback {
	void onResult(boolean paid);
}
