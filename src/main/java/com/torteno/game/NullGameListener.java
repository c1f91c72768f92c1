/*
 * Package-private GameListener with no state and empty callback bodies that ignore their
 * arguments. Only code in com.torteno.game can create it, and one instance can serve any number of
 * callers because no event changes anything.
 */
package com.torteno.game;

import com.torteno.combat.unit.Unit;
import com.torteno.game.session.Player;

final class NullGameListener implements GameListener {

	@Override
	public void onPlayerEliminated(Player player) {

	}

	@Override
	public void onUnitBuilt(Unit unit) {

	}

	@Override
	public void onBaseCaptured(Unit unit) {

	}

	@Override
	public void onUnitDestroyed(Unit unit, Player attacker, Player owner) {

	}

	@Override
	public void onUnitHit(Unit unit, Player attacker) {

	}

	@Override
	public void onUnitFired(Unit unit) {

	}

	@Override
	public void onFlagTaken(Player player) {

	}

	@Override
	public void onFlagLost(Player player) {

	}

	@Override
	public void onIncome() {

	}
}
