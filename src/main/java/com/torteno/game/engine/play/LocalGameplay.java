/*
 * Carries out each Game command directly on the MapGenerator and Player given at construction,
 * after the same checks as Game's can methods. Orders work by setting the unit's UnitOrder mode
 * and then its move and attack targets: DIRECT for plain moves, PATROL with the attack point as
 * the patrol's anchor, REPAIR for recall, and AUTO toggled by focusUnit. Group membership lives in
 * two places, the unit's region and the group's unit list, and assignGroup and disbandUnit change
 * both together.
 */
package com.torteno.game.engine.play;

import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.game.MapGenerator;
import com.torteno.game.WorldUpdater;
import com.torteno.game.engine.control.Game;
import com.torteno.game.session.Player;
import com.torteno.game.session.Region;

/**
 * The commands of one player in a game on this device: each is carried out on the world at once.
 */
public final strictfp class LocalGameplay extends Game {
	private final MapGenerator world;
	private final Player player;

	public LocalGameplay(MapGenerator world, Player player) {
		this.world = world;
		this.player = player;
	}

	@Override
	public Player getPlayer() {
		return player;
	}

	@Override
	public MapGenerator getWorld() {
		return world;
	}

	@Override
	public void build(Unit factory, Hex type) {
		if (canBuild(factory, type)) {
			// canBuild has already required budget >= cost, so the balance cannot go below zero
			// here: a budget of 500 and a cost of 120 leave 380.
			player.setBudget(player.getBudget() - type.getCost());
			world.spawnClone(type, factory, player);
		}
	}

	@Override
	public boolean orderUnitMove(Unit unit, float x, float y) {
		// A false answer counts as not taken in Game.orderGroupMove, which ORs together the
		// results for each unit.
		if (!canCommandUnit(unit) || !world.getTileMap().isInside(x, y)) {
			return false;
		}
		unit.setMode(UnitOrder.DIRECT);
		// Clearing the attack drops any patrol anchor left by an earlier patrol order, so the unit
		// only moves.
		unit.clearAttack();
		unit.moveToPoint(x, y);
		return true;
	}

	@Override
	public boolean orderUnitTo(Unit unit, Unit target) {
		if (!canCommandUnit(unit) || unit == target || !unit.canBeSentTo(target)) {
			return false;
		}
		unit.setMode(UnitOrder.DIRECT);
		unit.clearAttack();
		unit.moveToUnit(target);
		return true;
	}

	@Override
	public boolean orderPatrolTo(Unit unit, Unit target) {
		if (!canCommandUnit(unit) || unit == target) {
			return false;
		}
		unit.setMode(UnitOrder.PATROL);
		// The attack point holds the spot the unit stood on when ordered, the near end of the
		// patrol; the move target is the far end.
		unit.attackPoint(unit.getPosition().getX(), unit.getPosition().getY());
		unit.moveToUnit(target);
		return true;
	}

	@Override
	public boolean orderPatrolMove(Unit unit, float x, float y) {
		if (!canCommandUnit(unit) || !world.getTileMap().isInside(x, y)) {
			return false;
		}
		unit.setMode(UnitOrder.PATROL);
		unit.attackPoint(unit.getPosition().getX(), unit.getPosition().getY());
		unit.moveToPoint(x, y);
		return true;
	}

	@Override
	public boolean orderHalt(Unit unit) {
		if (!canCommandUnit(unit)) {
			return false;
		}
		unit.clearMove();
		return true;
	}

	/**
	 * Only the player's structures that hold units have a rally point.
	 */
	@Override
	public boolean setRally(Unit unit, float x, float y) {
		if (unit.getOwner() != player || !unit.isImpassable() || !unit.getHex().hasSupply()
				|| !world.getTileMap().isInside(x, y)) {
			return false;
		}
		unit.setRallyPoint(x, y);
		return true;
	}

	@Override
	public boolean clearRally(Unit unit) {
		if (unit.getOwner() != player || !unit.isRallyPending()) {
			return false;
		}
		unit.clearRallyPending();
		return true;
	}

	@Override
	public void assignGroup(Region group, UnitList units) {
		for (int i = 0; i < units.size(); i++) {
			Unit unit = units.get(i);
			// Skipping units already in this group means a unit listed twice is added only once;
			// disbandUnit first removes it from its old group's list.
			if (canCommandUnit(unit) && unit.getRegion() != group) {
				disbandUnit(unit);
				unit.setRegion(group);
				group.getUnits().add(unit);
			}
		}
	}

	@Override
	public void stopUnit(Unit unit) {
		if (canCommandUnit(unit)) {
			unit.setMode(UnitOrder.DIRECT);
			unit.clearMove();
			unit.clearAttack();
		}
	}

	/**
	 * In repair mode the world keeps sending the unit to the nearest friend that takes it in.
	 */
	@Override
	public void cancelUnitOrders(Unit unit) {
		if (canCommandUnit(unit)) {
			unit.setMode(UnitOrder.REPAIR);
			unit.clearAttack();
			Unit friend = WorldUpdater.findNearestFriend(world, unit);
			if (friend != null) {
				unit.moveToUnit(friend);
			} else {
				unit.clearMove();
			}
		}
	}

	@Override
	public void disbandUnit(Unit unit) {
		// Only ownership is checked, so destroyed or immobile units still leave their group, which
		// lets Game.moveUnits drop them.
		if (unit.getOwner() == player && unit.getRegion() != null) {
			unit.getRegion().getUnits().remove(unit);
			unit.setRegion(null);
		}
	}

	@Override
	public void focusUnit(Unit unit) {
		if (canCommandUnit(unit)) {
			// A unit in PATROL or REPAIR mode goes to AUTO, and only AUTO goes back to DIRECT.
			unit.setMode(unit.getMode() == UnitOrder.AUTO ? UnitOrder.DIRECT : UnitOrder.AUTO);
		}
	}

	@Override
	public void focusGroup(Unit host) {
		if (host.getOwner() == player) {
			host.setSelected(!host.isSelected());
		}
	}
}
