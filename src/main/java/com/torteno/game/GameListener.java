package com.torteno.game;

import com.torteno.combat.unit.Unit;
import com.torteno.game.session.Player;

/**
 * Callbacks for the events of the simulation; NullGameListener implements every one as a no-op.
 */
public interface GameListener {
	void onUnitBuilt(Unit unit);
	void onBaseCaptured(Unit unit);
	void onUnitDestroyed(Unit unit, Player attacker, Player owner);
	void onUnitHit(Unit unit, Player attacker);
	void onUnitFired(Unit unit);
	void onPlayerEliminated(Player player);
	void onFlagTaken(Player player);
	void onFlagLost(Player player);
	void onIncome();
}
