/*
 * Tests session rules without a running world: fog through OccupancyGrid, cell matching for
 * EntityPoint, Ratings levels, and team counting in PlayerList. Players come from
 * Worlds.player(index, team), each with an unexplored 8 x 8 grid and nothing to build. Units are
 * spawned into a bare UnitList and placed by hand.
 */
package com.torteno.game.session;

import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.pathing.EntityPoint;
import com.torteno.pathing.Point;
import org.junit.Test;

public class SessionTest {
	@Test
	public void fogShowsAUnitOnlyToThePlayerWhoSeesIt() {
		Player red = player(0, TeamId.TEAM_A);
		Player blue = player(1, TeamId.TEAM_B);
		UnitList units = new UnitList();
		Unit tank = units.spawn(hex('T'), blue);
		Unit fort = units.spawn(hex('B'), blue);
		tank.setPositionXY(3.5f, 3.5f);
		fort.setPositionXY(6.5f, 6.5f);

		// Primary marks the cells as explored.
		red.getGrid().setPrimaryAt(3, 3, true);
		red.getGrid().setPrimaryAt(6, 6, true);
		// Explored but not in sight: a structure stays shown, a moving unit does not.
		assertFalse(red.getGrid().isVisibleTo(tank));
		assertTrue(red.getGrid().isVisibleTo(fort));
		// Secondary puts the tank's cell in sight, which makes the moving unit visible.
		red.getGrid().setSecondaryAt(3, 3, true);
		assertTrue(red.getGrid().isVisibleTo(tank));
		// Blue's own grid was never set, so it does not show the tank.
		assertFalse(blue.getGrid().isVisibleTo(tank));

		// Only a visible enemy of another team is a target.
		Unit gun = units.spawn(hex('T'), red);
		gun.setPositionXY(2.5f, 3.5f);
		assertTrue(red.isValidTarget(blue));
		// Moving blue onto red's team makes blue no longer a valid target.
		blue.setTeam(TeamId.TEAM_A);
		assertFalse(red.isValidTarget(blue));
	}

	@Test
	public void aPointAttachedToAUnitIsInTheUnitsCell() {
		Unit tank = new UnitList().spawn(hex('T'), null);
		tank.setPositionXY(4.5f, 2.5f);
		EntityPoint target = new EntityPoint();
		target.setSource(tank);
		// Both points fall in cell 4, 2, the cell of the tank the point follows.
		assertTrue(target.isSameCell(new Point(4.2f, 2.9f)));
		assertTrue(target.isSameCell(4.9f, 2.1f));
	}

	@Test
	public void ratingLevelsFallAsLossesGrow() {
		Ratings ratings = new Ratings();
		// A fresh Ratings starts at the top level, 3.
		assertEquals(3, ratings.getUnitsLevel());
		ratings.setUnitsKilled(100);
		ratings.setUnitsLost(75);
		// For example, 100 kills against 75 losses drops the level to 2, and against 200 losses to
		// 0.
		assertEquals(2, ratings.getUnitsLevel());
		ratings.setUnitsLost(200);
		assertEquals(0, ratings.getUnitsLevel());
		ratings.setDamageDealt(10);
		ratings.setDamageTaken(10);
		ratings.setBasesCaptured(1);
		ratings.setBasesLost(4);
		// Equal damage, 10 against 10, gives level 1; 1 base captured against 4 lost gives level
		// 0.
		assertEquals(1, ratings.getDamageLevel());
		assertEquals(0, ratings.getBasesLevel());
	}

	@Test
	public void activeTeamsAreCountedOnce() {
		PlayerList players = new PlayerList();
		players.add(player(0, TeamId.TEAM_A));
		players.add(player(1, TeamId.TEAM_A));
		players.add(player(2, TeamId.TEAM_C));
		// Two team A players count as one team, plus team C, for 2.
		assertEquals(2, players.countTeams());
		((Player) players.get(2)).setActive(false);
		// An inactive player's team is no longer counted.
		assertEquals(1, players.countTeams());
	}
}
