/*
 * Stand-in for the GamersGate store of the maker's own commerce library, which no registry serves.
 */
package com.lib.core.commerce.market;

public class GamersGateStore extends Store {
	public GamersGateStore() {
		super("GamersGate");
	}
}
