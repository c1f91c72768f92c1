package com.torteno.app.logic.action;

import com.engine.core.base.io.Input;
import com.engine.core.base.io.Output;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.game.MapGenerator;
import com.torteno.game.engine.control.Game;
import com.torteno.game.engine.play.LocalGameplay;
import com.torteno.game.session.Player;

import java.io.IOException;

/**
 * One command of a player, sent to every peer of a network game and carried out by each at the
 * same frame. The op code names the Game command; the int arguments are unit ids (a control group
 * index or a unit type index where the command takes one) and the float arguments a position:
 * <ul>
 * <li>one unit: its id, for ORDER_HALT, CLEAR_RALLY, STOP_UNIT, CANCEL_UNIT_ORDERS, DISBAND_UNIT,
 * FOCUS_UNIT, FOCUS_GROUP; with x, y for ORDER_UNIT_MOVE, ORDER_PATROL_MOVE, SET_RALLY;</li>
 * <li>a unit and its target: both ids, for ORDER_UNIT_TO, ORDER_PATROL_TO;</li>
 * <li>the target, then the units: for ORDER_GROUP_TO;</li>
 * <li>the units: for STOP_UNITS, CANCEL_UNITS_ORDERS, HOLD_UNITS, DISBAND_UNITS, FOCUS_UNITS; with
 * x, y for ORDER_GROUP_MOVE;</li>
 * <li>the group index, then the units: for ASSIGN_GROUP, MOVE_UNITS;</li>
 * <li>the factory, then the unit type's index in the scenario: for BUILD.</li>
 * </ul>
 * A unit that is gone by then is left out, and a command whose own unit or target is gone does
 * nothing, the same on every peer.
 */
public final strictfp class GameAction {

    public static final byte ORDER_UNIT_MOVE = 0;
    public static final byte ORDER_UNIT_TO = 1;
    public static final byte ORDER_GROUP_TO = 2;
    public static final byte ORDER_PATROL_TO = 3;
    public static final byte ORDER_GROUP_MOVE = 4;
    public static final byte ORDER_PATROL_MOVE = 5;
    public static final byte ORDER_HALT = 6;
    public static final byte SET_RALLY = 7;
    public static final byte CLEAR_RALLY = 8;
    public static final byte ASSIGN_GROUP = 9;
    public static final byte MOVE_UNITS = 10;
    public static final byte STOP_UNIT = 11;
    public static final byte STOP_UNITS = 12;
    public static final byte CANCEL_UNIT_ORDERS = 13;
    public static final byte CANCEL_UNITS_ORDERS = 14;
    public static final byte HOLD_UNITS = 15;
    public static final byte DISBAND_UNIT = 16;
    public static final byte DISBAND_UNITS = 17;
    public static final byte FOCUS_UNIT = 18;
    public static final byte FOCUS_GROUP = 19;
    public static final byte FOCUS_UNITS = 20;
    public static final byte BUILD = 21;

    private final byte op;
    private final int player;
    private final int[] ints;
    private final float[] floats;

    /**
     * @param player the acting player's position in the world's player list
     */
    public GameAction(byte op, int player, int[] ints, float... floats) {
        this.op = op;
        this.player = player;
        this.ints = ints;
        this.floats = floats;
    }

    /**
     * @return the given ints followed by the ids of the units
     */
    public static int[] ids(UnitList units, int... first) {
        int[] ids = new int[first.length + units.size()];
        System.arraycopy(first, 0, ids, 0, first.length);
        for (int i = 0; i < units.size(); i++) {
            ids[first.length + i] = units.get(i).getUnitId();
        }
        return ids;
    }

    public static GameAction read(Input in) throws IOException {
        byte op = in.readByte();
        if (op < ORDER_UNIT_MOVE || op > BUILD) {
            throw new IOException("Unknown action: " + op);
        }
        int player = in.readInt();
        int[] ints = new int[in.readInt()];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = in.readInt();
        }
        float[] floats = new float[in.readInt()];
        for (int i = 0; i < floats.length; i++) {
            floats[i] = in.readFloat();
        }
        return new GameAction(op, player, ints, floats);
    }

    public void write(Output out) throws IOException {
        out.writeByte(op);
        out.writeInt(player);
        out.writeInt(ints.length);
        for (int i = 0; i < ints.length; i++) {
            out.writeInt(ints[i]);
        }
        out.writeInt(floats.length);
        for (int i = 0; i < floats.length; i++) {
            out.writeFloat(floats[i]);
        }
    }

    /**
     * Carries out the command on the world as the acting player's local game does.
     */
    public void apply(MapGenerator world) {
        Game game = new LocalGameplay(world, (Player) world.getPlayers().get(player));
        Unit unit = unit(world, 0);
        Unit target = unit(world, 1);
        switch (op) {
            case ORDER_UNIT_MOVE:
                if (unit != null) game.orderUnitMove(unit, floats[0], floats[1]);
                break;
            case ORDER_UNIT_TO:
                if (unit != null && target != null) game.orderUnitTo(unit, target);
                break;
            case ORDER_GROUP_TO:
                if (unit != null) game.orderGroupTo(units(world, 1), unit);
                break;
            case ORDER_PATROL_TO:
                if (unit != null && target != null) game.orderPatrolTo(unit, target);
                break;
            case ORDER_GROUP_MOVE:
                game.orderGroupMove(units(world, 0), floats[0], floats[1]);
                break;
            case ORDER_PATROL_MOVE:
                if (unit != null) game.orderPatrolMove(unit, floats[0], floats[1]);
                break;
            case ORDER_HALT:
                if (unit != null) game.orderHalt(unit);
                break;
            case SET_RALLY:
                if (unit != null) game.setRally(unit, floats[0], floats[1]);
                break;
            case CLEAR_RALLY:
                if (unit != null) game.clearRally(unit);
                break;
            case ASSIGN_GROUP:
                game.assignGroup(game.getPlayer().getRegions().getRegion(ints[0]), units(world, 1));
                break;
            case MOVE_UNITS:
                game.moveUnits(game.getPlayer().getRegions().getRegion(ints[0]), units(world, 1));
                break;
            case STOP_UNIT:
                if (unit != null) game.stopUnit(unit);
                break;
            case STOP_UNITS:
                game.stopUnits(units(world, 0));
                break;
            case CANCEL_UNIT_ORDERS:
                if (unit != null) game.cancelUnitOrders(unit);
                break;
            case CANCEL_UNITS_ORDERS:
                game.cancelUnitsOrders(units(world, 0));
                break;
            case HOLD_UNITS:
                game.holdUnits(units(world, 0));
                break;
            case DISBAND_UNIT:
                if (unit != null) game.disbandUnit(unit);
                break;
            case DISBAND_UNITS:
                game.disbandUnits(units(world, 0));
                break;
            case FOCUS_UNIT:
                if (unit != null) game.focusUnit(unit);
                break;
            case FOCUS_GROUP:
                if (unit != null) game.focusGroup(unit);
                break;
            case FOCUS_UNITS:
                game.focusUnits(units(world, 0));
                break;
            case BUILD:
                if (unit != null) game.build(unit, (Hex) world.getScenario().getEntityTypes().get(ints[1]));
                break;
        }
    }

    private Unit unit(MapGenerator world, int index) {
        return index < ints.length ? world.getUnits().findById(ints[index]) : null;
    }

    private UnitList units(MapGenerator world, int from) {
        UnitList units = new UnitList(ints.length);
        for (int i = from; i < ints.length; i++) {
            Unit unit = world.getUnits().findById(ints[i]);
            if (unit != null) {
                units.add(unit);
            }
        }
        return units;
    }
}
