package com.torteno.game;

import com.torteno.combat.unit.Unit;
import com.torteno.game.session.Player;

/**
 * Every event does nothing, so code holding this listener can fire any event without a null check.
 */
final class NullGameListener implements GameListener {

	@Override
	public void onSiteSelected(Player siteUnit) {

	}

	@Override
	public void onTileAdded(Unit unit) {

	}

	@Override
	public void onTileRemoved(Unit unit) {

	}

	@Override
	public void onTileTransferred(Unit unit, Player from, Player to) {

	}

	@Override
	public void onTileMoved(Unit unit, Player to) {

	}

	@Override
	public void onTileActivated(Unit unit) {

	}

	@Override
	public void onSiteCleared(Player siteUnit) {

	}

	@Override
	public void onSiteActivated(Player siteUnit) {

	}

	@Override
	public void onReset() {

	}
}
