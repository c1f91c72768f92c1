package com.torteno.game.engine.control;

import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.game.MapGenerator;
import com.torteno.game.session.Player;
import com.torteno.game.session.Region;

/**
 * The commands one player gives the world: the map screen gives them for the person playing, and
 * an AiPlayer for a computer player. Each subclass carries them out its own way; the boolean
 * commands answer whether the order was taken.
 */
public abstract strictfp class Game {

	public abstract Player getPlayer();

	public abstract MapGenerator getWorld();

	/**
	 * The player's own mobile units take orders, unless they are destroyed.
	 */
	public boolean canCommandUnit(Unit unit) {
		return unit.getOwner() == getPlayer() && !unit.isImpassable() && !unit.isDestroyed();
	}

	/**
	 * True when at least one of the units takes orders.
	 */
	public boolean canCommandUnits(UnitList units) {
		for (int i = 0; i < units.size(); i++) {
			if (canCommandUnit(units.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The player's factory builds the types in its hex's build list that the player may use, while
	 * it has room for one more unit and the player can pay for it.
	 */
	public boolean canBuild(Unit factory, Hex type) {
		Player player = getPlayer();
		return factory.getOwner() == player && !factory.isDestroyed() && factory.getHex().getAdjacent().contains(type)
				&& player.getResources().contains(type)
				&& factory.getChildren().size() < factory.getHex().getSupplyCount()
				&& player.getBudget() >= type.getCost();
	}

	/**
	 * Pays for a unit of the type and starts it in the factory; nothing happens if canBuild is false.
	 */
	public abstract void build(Unit factory, Hex type);

	/**
	 * Sends the unit to a point of the map.
	 */
	public abstract boolean orderUnitMove(Unit unit, float x, float y);

	/**
	 * Sends the unit to another one: to attack it, capture it, board it or follow it.
	 */
	public abstract boolean orderUnitTo(Unit unit, Unit target);

	/**
	 * Gives each unit the order; true when at least one took it.
	 */
	public boolean orderGroupTo(UnitList units, Unit target) {
		boolean taken = false;
		for (int i = 0; i < units.size(); i++) {
			taken |= orderUnitTo(units.get(i), target);
		}
		return taken;
	}

	public boolean orderGroupMove(UnitList units, float x, float y) {
		boolean taken = false;
		for (int i = 0; i < units.size(); i++) {
			taken |= orderUnitMove(units.get(i), x, y);
		}
		return taken;
	}

	/**
	 * The unit patrols between where it stands and the target.
	 */
	public abstract boolean orderPatrolTo(Unit unit, Unit target);

	public abstract boolean orderPatrolMove(Unit unit, float x, float y);

	/**
	 * The unit stops where it is.
	 */
	public abstract boolean orderHalt(Unit unit);

	/**
	 * Units the structure releases go to the rally point.
	 */
	public abstract boolean setRally(Unit unit, float x, float y);

	public abstract boolean clearRally(Unit unit);

	/**
	 * Adds the units to the control group, taking them out of any other.
	 */
	public abstract void assignGroup(Region group, UnitList units);

	/**
	 * Makes the control group hold exactly these units.
	 */
	public void moveUnits(Region group, UnitList units) {
		UnitList members = group.getUnits();
		for (int i = members.size() - 1; i >= 0; i--) {
			if (!units.contains(members.get(i))) {
				disbandUnit(members.get(i));
			}
		}
		assignGroup(group, units);
	}

	/**
	 * Drops the unit's move, attack and patrol.
	 */
	public abstract void stopUnit(Unit unit);

	public void stopUnits(UnitList units) {
		for (int i = 0; i < units.size(); i++) {
			stopUnit(units.get(i));
		}
	}

	/**
	 * Calls the unit back to the nearest friend that takes it in, for repair.
	 */
	public abstract void cancelUnitOrders(Unit unit);

	public void cancelUnitsOrders(UnitList units) {
		for (int i = 0; i < units.size(); i++) {
			cancelUnitOrders(units.get(i));
		}
	}

	/**
	 * The units stop where they are.
	 */
	public void holdUnits(UnitList units) {
		for (int i = 0; i < units.size(); i++) {
			orderHalt(units.get(i));
		}
	}

	/**
	 * Takes the unit out of its control group.
	 */
	public abstract void disbandUnit(Unit unit);

	public void disbandUnits(UnitList units) {
		for (int i = 0; i < units.size(); i++) {
			disbandUnit(units.get(i));
		}
	}

	/**
	 * Switches the unit's automatic fire on or off.
	 */
	public abstract void focusUnit(Unit unit);

	/**
	 * Switches automatic fire on or off for the units docked in the host.
	 */
	public abstract void focusGroup(Unit host);

	public void focusUnits(UnitList units) {
		for (int i = 0; i < units.size(); i++) {
			focusUnit(units.get(i));
		}
	}
}
