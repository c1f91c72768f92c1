package com.torteno.game;

import com.torteno.combat.unit.Unit;
import com.torteno.game.session.Player;

/**
 * Callbacks for tile and site changes; NullGameListener implements every one as a no-op.
 */
public interface GameListener {
	void onTileAdded(Unit unit);
	void onTileRemoved(Unit unit);
	void onTileTransferred(Unit unit, Player from, Player to);
	void onTileMoved(Unit unit, Player to);
	void onTileActivated(Unit unit);
	void onSiteSelected(Player gate);
	void onSiteCleared(Player gate);
	void onSiteActivated(Player gate);
	void onReset();
}
