/*
 * Turns each Game command into a GameAction sent through the GameClient, after testing it against
 * this device's copy of the world with the same conditions LocalGameplay uses. send builds each
 * action from an op code, the local slot, an int array of ids and an optional position, and passes
 * the test's result back to the caller. getPlayer and getWorld ask the connection on each call, so
 * they follow whatever slot and session it holds at that moment. Group commands are overridden so
 * that a whole selection goes as a single action rather than one per unit.
 */
package com.torteno.game.engine.play;

import com.torteno.app.logic.action.GameAction;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.game.MapGenerator;
import com.torteno.game.engine.control.Game;
import com.torteno.game.session.Player;
import com.torteno.game.session.Region;
import com.torteno.network.game.GameClient;

/**
 * The commands of the player of a network game: each goes to the host as a GameAction, and every
 * peer carries it out at the same frame. The player is the slot this device holds, null until it
 * has picked one. A command is sent when the local game would take it on this device's copy of
 * the world, and the boolean commands answer so.
 */
public final strictfp class NetworkGameplay extends Game {
	private final GameClient connection;

	public NetworkGameplay(GameClient connection) {
		this.connection = connection;
	}

	@Override
	public Player getPlayer() {
		return connection.getLocalPlayer();
	}

	@Override
	public MapGenerator getWorld() {
		return connection.getSession();
	}

	/**
	 * The position varargs are empty for orders without a point, such as ORDER_HALT, whose action
	 * carries just the unit's id.
	 */
	private boolean send(boolean taken, byte op, int[] ids, float... position) {
		if (taken) {
			connection.sendAction(new GameAction(op, connection.getLocalSlot(), ids, position));
		}
		return taken;
	}

	private static int[] id(Unit unit) {
		return new int[] { unit.getUnitId() };
	}

	private boolean isInside(float x, float y) {
		return getWorld().getTileMap().isInside(x, y);
	}

	/**
	 * Shared by orderUnitTo and orderGroupTo so that the single and group checks stay the same.
	 */
	private boolean canAttack(Unit unit, Unit target) {
		return canCommandUnit(unit) && unit != target && unit.canBeSentTo(target);
	}

	@Override
	public void build(Unit factory, Hex type) {
		// The ids array carries the factory's id followed by the type's index, not a unit id.
		send(canBuild(factory, type), GameAction.BUILD, new int[] { factory.getUnitId(), type.getIndex() });
	}

	@Override
	public boolean orderUnitMove(Unit unit, float x, float y) {
		return send(canCommandUnit(unit) && isInside(x, y), GameAction.ORDER_UNIT_MOVE, id(unit), x, y);
	}

	@Override
	public boolean orderUnitTo(Unit unit, Unit target) {
		return send(canAttack(unit, target), GameAction.ORDER_UNIT_TO, new int[] { unit.getUnitId(), target.getUnitId() });
	}

	@Override
	public boolean orderGroupTo(UnitList units, Unit target) {
		boolean taken = false;
		for (int i = 0; i < units.size(); i++) {
			// One unit that passes is enough to send: with three selected and one able to go, the
			// action still carries all three ids plus the target's.
			taken |= canAttack(units.get(i), target);
		}
		return send(taken, GameAction.ORDER_GROUP_TO, GameAction.ids(units, target.getUnitId()));
	}

	@Override
	public boolean orderGroupMove(UnitList units, float x, float y) {
		// canCommandUnits needs only one commandable unit in the list.
		return send(canCommandUnits(units) && isInside(x, y), GameAction.ORDER_GROUP_MOVE, GameAction.ids(units), x, y);
	}

	@Override
	public boolean orderPatrolTo(Unit unit, Unit target) {
		// No canBeSentTo test here, matching LocalGameplay.orderPatrolTo.
		return send(canCommandUnit(unit) && unit != target, GameAction.ORDER_PATROL_TO, new int[] { unit.getUnitId(), target.getUnitId() });
	}

	@Override
	public boolean orderPatrolMove(Unit unit, float x, float y) {
		return send(canCommandUnit(unit) && isInside(x, y), GameAction.ORDER_PATROL_MOVE, id(unit), x, y);
	}

	@Override
	public boolean orderHalt(Unit unit) {
		return send(canCommandUnit(unit), GameAction.ORDER_HALT, id(unit));
	}

	@Override
	public boolean setRally(Unit unit, float x, float y) {
		return send(unit.getOwner() == getPlayer() && unit.isImpassable() && unit.getHex().hasSupply() && isInside(x, y),
				GameAction.SET_RALLY, id(unit), x, y);
	}

	@Override
	public boolean clearRally(Unit unit) {
		return send(unit.getOwner() == getPlayer() && unit.isRallyPending(), GameAction.CLEAR_RALLY, id(unit));
	}

	@Override
	public void assignGroup(Region group, UnitList units) {
		// Sent without checks, as are the commands below; the group travels as its index.
		send(true, GameAction.ASSIGN_GROUP, GameAction.ids(units, group.getIndex()));
	}

	@Override
	public void moveUnits(Region group, UnitList units) {
		// Overridden because Game.moveUnits would call disbandUnit per member and then
		// assignGroup, each of which sends its own action; MOVE_UNITS replaces them with one.
		send(true, GameAction.MOVE_UNITS, GameAction.ids(units, group.getIndex()));
	}

	@Override
	public void stopUnit(Unit unit) {
		send(true, GameAction.STOP_UNIT, id(unit));
	}

	@Override
	public void stopUnits(UnitList units) {
		send(true, GameAction.STOP_UNITS, GameAction.ids(units));
	}

	@Override
	public void cancelUnitOrders(Unit unit) {
		send(true, GameAction.CANCEL_UNIT_ORDERS, id(unit));
	}

	@Override
	public void cancelUnitsOrders(UnitList units) {
		send(true, GameAction.CANCEL_UNITS_ORDERS, GameAction.ids(units));
	}

	@Override
	public void holdUnits(UnitList units) {
		send(true, GameAction.HOLD_UNITS, GameAction.ids(units));
	}

	@Override
	public void disbandUnit(Unit unit) {
		send(true, GameAction.DISBAND_UNIT, id(unit));
	}

	@Override
	public void disbandUnits(UnitList units) {
		send(true, GameAction.DISBAND_UNITS, GameAction.ids(units));
	}

	@Override
	public void focusUnit(Unit unit) {
		send(true, GameAction.FOCUS_UNIT, id(unit));
	}

	@Override
	public void focusGroup(Unit host) {
		send(true, GameAction.FOCUS_GROUP, id(host));
	}

	@Override
	public void focusUnits(UnitList units) {
		send(true, GameAction.FOCUS_UNITS, GameAction.ids(units));
	}
}
