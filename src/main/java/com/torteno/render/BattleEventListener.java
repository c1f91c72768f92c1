package com.torteno.render;

import com.torteno.game.GameListener;
import com.torteno.game.session.Player;
import com.torteno.combat.unit.Formation;
import com.torteno.combat.unit.Unit;
import com.torteno.game.config.GameSettings;

/**
 * Implements graphical and audio hooks with appropriate events for a battle
 * scenario.
 */
class BattleEventListener implements GameListener
	{
	/** Screen currently being used. */
	private final MapRenderer screen;


	/**
	 * Creates a new game listener.
	 * 
	 * @param screen screen which is currently being used
	 */
	BattleEventListener(final MapRenderer screen)
		{
		this.screen = screen;
		}


	@Override
	public void onSiteSelected(final Player owner)
		{
		// Stays silent on the first turn. The sound plays only from turn 2 onward and only when
		// sound is enabled.
		if ((screen.game.getWorld().getTime() >= 2) && GameSettings.isAdvancedMode())
			screen.dimLayer.play();
		}

	@Override
	public void onTileAdded(final Unit tile)
		{
		if (tile.getOwner() == screen.game.getPlayer())
			screen.iconSprite.play();
		}

	@Override
	public void onTileRemoved(final Unit tile)
		{
		if (tile.getOwner() == screen.game.getPlayer())
			screen.markerLayer.play();
		}

	@Override
	public void onTileTransferred(final Unit tile, final Player from, final Player to)
		{
		final Player player = screen.game.getPlayer();

		// A passable tile sounds only when it passes to the local player. Any other tile sounds
		// for a transfer that involves the local player in any role.
		if (tile.isHexPassable())
			{
			if (to == player)
				screen.highlightLayer.play();
			}
		else
			{
			if (tile.getOwner() == player || to == player || from == player)
				{
				screen.explosionSound.play();

				if ((tile.getOwner() == player) && GameSettings.isAdvancedMode())
					screen.flagSprite.play();
				}
			}
		}

	@Override
	public void onTileMoved(final Unit tile, final Player from)
		{
		final Player player = screen.game.getPlayer();

		// throttled to at most once every 6 time units
		if ((tile.getOwner() == player) && GameSettings.isAdvancedMode())
			if (screen.alpha2 <= screen.game.getWorld().getTime())
				{
				screen.overlayLayer.play();
				screen.alpha2 = screen.game.getWorld().getTime() + 6f;
				}

		if ((tile.getOwner() == player) || (from == player))
			screen.alertSound.play();
		}

	@Override
	public void onSiteCleared(final Player owner)
		{
		screen.downSprite.play();
		}

	@Override
	public void onSiteActivated(final Player owner)
		{
		screen.flagLostSound.play();
		}

	@Override
	public void onTileActivated(final Unit tile)
		{
		final Formation activeShot = tile.getActiveShot();
		final Player player = screen.game.getPlayer();

		// Plays the sound for the shot's grid when the unit or the shot's tile belongs to the
		// local player.
		if ((activeShot != null) && ((tile.getOwner() == player)
			|| ((activeShot.getTile() != null) && (activeShot.getTile().getOwner() == player))))
			screen.fogLayers[(activeShot.getGrid()).ordinal()].play();
		}

	@Override
	public void onReset()
		{
		// Restarts shot timing from the moment of the reset.
		screen.shotElapsed = screen.elapsedNanos;
		// Requires a player who holds a slot and is still in the roster.
		if (GameSettings.isAdvancedMode() && (screen.game.getPlayer().getIndex() >= 0l)
			&& screen.game.getWorld().getPlayers().contains(screen.game.getPlayer()))
			screen.barSprite.play();
		}
	}
