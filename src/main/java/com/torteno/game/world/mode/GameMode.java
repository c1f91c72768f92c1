package com.torteno.game.world.mode;

import com.torteno.game.MapGenerator;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;

/**
 * Rules that end a match. Every mode ends once one side is left: one team, or one player where
 * players have no team. The factor is the mode's time in minutes, where the mode has one.
 */
public abstract strictfp class GameMode {
	protected MapGenerator world;
	protected float factor;

	public void attach(MapGenerator world) {
		this.world = world;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public float getFactor() {
		return factor;
	}

	public boolean hasTimeLimit() {
		return false;
	}

	/**
	 * Game time in seconds at which the match ends.
	 */
	public float getTimeLimit() {
		return 0.0f;
	}

	public boolean isOver() {
		return world.getPlayers().countScore() <= 1;
	}

	/**
	 * The sides still in play: every active player with its team mates.
	 */
	public PlayerList getWinners() {
		return getSides(world.getPlayers());
	}

	/**
	 * Players who are one of the active leaders or share a team with one, in world order.
	 */
	protected final PlayerList getSides(PlayerList leaders) {
		PlayerList players = world.getPlayers();
		PlayerList sides = new PlayerList();
		for (int i = 0; i < players.size(); i++) {
			Player player = (Player) players.get(i);
			for (int j = 0; j < leaders.size(); j++) {
				Player leader = (Player) leaders.get(j);
				if (leader.isActive() && (leader == player
						|| leader.getTeam() != null && leader.getTeam() == player.getTeam())) {
					sides.add(player);
					break;
				}
			}
		}
		return sides;
	}
}
