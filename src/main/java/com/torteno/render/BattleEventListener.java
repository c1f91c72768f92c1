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
	public void onPlayerEliminated(final Player owner)
		{
		// Stays silent on the first turn. The sound plays only from turn 2 onward and only when
		// sound is enabled.
		if ((screen.game.getWorld().getTime() >= 2) && GameSettings.isAdvancedMode())
			screen.playerEliminatedSound.play();
		}

	@Override
	public void onUnitBuilt(final Unit unit)
		{
		if (unit.getOwner() == screen.game.getPlayer())
			screen.unitConstructedSound.play();
		}

	@Override
	public void onBaseCaptured(final Unit unit)
		{
		if (unit.getOwner() == screen.game.getPlayer())
			screen.structureCapturedSound.play();
		}

	@Override
	public void onUnitDestroyed(final Unit unit, final Player attacker, final Player owner)
		{
		final Player player = screen.game.getPlayer();

		// A structure sounds only when the local player owned it. Any other unit sounds when the
		// local player is involved in any role.
		if (unit.isImpassable())
			{
			if (owner == player)
				screen.structureLostSound.play();
			}
		else
			{
			if (unit.getOwner() == player || owner == player || attacker == player)
				{
				screen.explosionSound.play();

				if ((unit.getOwner() == player) && GameSettings.isAdvancedMode())
					screen.unitLostSound.play();
				}
			}
		}

	@Override
	public void onUnitHit(final Unit unit, final Player attacker)
		{
		final Player player = screen.game.getPlayer();

		// throttled to at most once every 6 time units
		if ((unit.getOwner() == player) && GameSettings.isAdvancedMode())
			if (screen.nextUnderAttackTime <= screen.game.getWorld().getTime())
				{
				screen.underAttackSound.play();
				screen.nextUnderAttackTime = screen.game.getWorld().getTime() + 6f;
				}

		if ((unit.getOwner() == player) || (attacker == player))
			screen.impactSound.play();
		}

	@Override
	public void onFlagTaken(final Player owner)
		{
		screen.flagTakenSound.play();
		}

	@Override
	public void onFlagLost(final Player owner)
		{
		screen.flagLostSound.play();
		}

	@Override
	public void onUnitFired(final Unit unit)
		{
		final Formation activeShot = unit.getActiveShot();
		final Player player = screen.game.getPlayer();

		// Plays the sound for the shot's weapon when the unit or the shot's unit belongs to the
		// local player.
		if ((activeShot != null) && ((unit.getOwner() == player)
			|| ((activeShot.getTarget() != null) && (activeShot.getTarget().getOwner() == player))))
			screen.projectileSounds[(activeShot.getWeapon()).ordinal()].play();
		}

	@Override
	public void onIncome()
		{
		// Restarts income timing from the moment of the income.
		screen.incomeTime = screen.elapsedNanos;
		// Requires a player who holds a slot and is still in the roster.
		if (GameSettings.isAdvancedMode() && (screen.game.getPlayer().getIndex() >= 0l)
			&& screen.game.getWorld().getPlayers().contains(screen.game.getPlayer()))
			screen.incomeSound.play();
		}
	}
