package com.torteno.game;

import com.torteno.core.game.unit.Unit;

/**
 * Every event does nothing, so code holding this listener can fire any event without a null check.
 */
final class NullGameListener implements GameListener {

	@Override
	public void onSiteSelected(com.torteno.core.game.session.Unit siteUnit) {

	}

	@Override
	public void onTileAdded(Unit unit) {

	}

	@Override
	public void onTileRemoved(Unit unit) {

	}

	@Override
	public void onTileTransferred(Unit unit, com.torteno.core.game.session.Unit from, com.torteno.core.game.session.Unit to) {

	}

	@Override
	public void onTileMoved(Unit unit, com.torteno.core.game.session.Unit to) {

	}

	@Override
	public void onTileActivated(Unit unit) {

	}

	@Override
	public void onSiteCleared(com.torteno.core.game.session.Unit siteUnit) {

	}

	@Override
	public void onSiteActivated(com.torteno.core.game.session.Unit siteUnit) {

	}

	@Override
	public void onReset() {

	}
}
