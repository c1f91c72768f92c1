package com.torteno.game;

import com.torteno.core.game.unit.Unit;

/**
 * Callbacks for tile and site changes; NullGameListener implements every one as a no-op.
 */
public interface GameListener {
	void onTileAdded(Unit unit);
	void onTileRemoved(Unit unit);
	void onTileTransferred(Unit unit, com.torteno.core.game.session.Unit from, com.torteno.core.game.session.Unit to);
	void onTileMoved(Unit unit, com.torteno.core.game.session.Unit to);
	void onTileActivated(Unit unit);
	void onSiteSelected(com.torteno.core.game.session.Unit gate);
	void onSiteCleared(com.torteno.core.game.session.Unit gate);
	void onSiteActivated(com.torteno.core.game.session.Unit gate);
	void onReset();
}
