package com.torteno.core.logic.ai.behavior;

import com.torteno.ai.planner.model.Task;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.game.engine.control.Game;

/**
 * Blackboard passed through the tree. It holds the unit the tree acts for, the faction's orders,
 * the game, and the last group lookup.
 */
public final strictfp class Context
{
    private Unit unit;
    private UnitGroup group;
    private Task task;

    private UnitOrders orders;
    private Game game;

    public Context(UnitOrders orders, Game game)
    {
        this.orders = orders;
        this.game = game;
    }

    public final void setUnit(Unit value)
    {
        unit = value;
    }

    public final UnitOrders getOrders()
    {
        return orders;
    }

    /**
     * The task that a task tree works on.
     */
    public final Task getTask()
    {
        return task;
    }

    public final void setTask(Task value)
    {
        task = value;
    }

    /**
     * Caches the group found for the current unit. getGroup stays stale after setUnit until
     * resolve is called again.
     */
    public final boolean resolve()
    {
        group = orders.getPlans().findGroupFor(unit);
        return group != null;
    }

    public final UnitGroup getGroup()
    {
        return group;
    }

    public final Unit getUnit()
    {
        return unit;
    }

    /**
     * These calls all use the current unit, so setUnit must come first.
     */
    public final boolean orderMove(float x, float y)
    {
        return game.orderUnitMove(unit, x, y);
    }

    public final boolean orderTo(Unit target)
    {
        return game.orderUnitTo(unit, target);
    }

    public final boolean canCancelMove()
    {
        return game.canCommandUnit(unit);
    }

    public final void cancelMove()
    {
        game.stopUnit(unit);
    }

    /**
     * Whether the factory can build a unit of the type now; build places the order.
     */
    public final boolean canBuild(Unit factory, Hex type)
    {
        return game.canBuild(factory, type);
    }

    public final void build(Unit factory, Hex type)
    {
        game.build(factory, type);
    }
}
