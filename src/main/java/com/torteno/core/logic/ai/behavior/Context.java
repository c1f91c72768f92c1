package com.torteno.core.logic.ai.behavior;

import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.core.logic.session.Game;
import com.torteno.core.world.unit.Unit;

/**
 * Blackboard passed through the tree. It holds the target unit, the faction's orders, the game,
 * and the last group lookup.
 */
public final strictfp class Context
{
    private Unit target;
    private UnitGroup result;

    private UnitOrders owner;
    private Game units;

    public Context(UnitOrders owner, Game units)
    {
        this.owner = owner;
        this.units = units;
    }

    public final void setTarget(Unit value)
    {
        target = value;
    }

    public final UnitOrders getOwner()
    {
        return owner;
    }

    /**
     * Caches the group found for the current target. getResult stays stale after setTarget until
     * resolve is called again.
     */
    public final boolean resolve()
    {
        result = owner.getPlans().findGroupFor(target);
        return result != null;
    }

    public final UnitGroup getResult()
    {
        return result;
    }

    public final Unit getTarget()
    {
        return target;
    }

    /**
     * These queries all use the current target, so setTarget must come first.
     */
    public final boolean isInRange(float reach, float turnRate)
    {
        return units.isInRange(target, reach, turnRate);
    }

    public final boolean canAttack(Unit candidate)
    {
        return units.canAttack(target, candidate);
    }

    public final boolean isVisible()
    {
        return units.isVisible(target);
    }

    public final boolean isOccluded()
    {
        return units.isOccluded(target);
    }
}
