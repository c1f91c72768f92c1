/*
 * Drives a group-move task in two phases keyed on state. The first tick checks the target and
 * sends every group either after the target unit or to the task position in MOVE_TO_POSITION
 * stance, then sets state 1. Each later tick counts an attempt and tests arrival. For a position,
 * arrival means each group's strongest unit is within a squared-distance threshold of its group
 * position. For a unit, it means every member the target can take has that target as its position
 * source. SUCCESS or FAILURE decides the task, and null means no outcome yet.
 */
package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.OrderPhase;
import com.torteno.ai.planner.model.Task;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.game.session.Player;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

/**
 * Moves the groups towards the task's target unit or position
 */
public final strictfp class ApproachEnemyTask extends UnitGroupTask {

    /**
     * 0 before any orders are issued and 1 afterwards; only reset() puts it back to 0.
     */
    private int state;

    /**
     * Order-clock time of the first tick, used as the base of the timeout check.
     */
    private float startTime;

    /**
     * Number of ticks after the first one; it is counted before the arrival checks, so a tick that
     * succeeds still adds to it.
     */
    private int attempts;

    @Override
    public String getName() {

        return "MREA";
    }

    @Override
    public void reset() {

        // startTime and attempts are not cleared here; they are set again on the next first-phase
        // tick.
        this.state = 0;
    }

    @Override
    public Status execute(final Context ctx) {

        Player player = ctx.getOrders().getPlayer();

        final Task task = ctx.getTask();

        final Unit targetUnit = task.getTargetUnit();

        if (this.state == 0) {

            this.startTime = ctx.getOrders().getTime();
            this.attempts = 0;

            if (targetUnit != null) {

                // The target unit is checked up front, so a target without an owner fails before
                // any group receives an order.
                if ((targetUnit.getOwner() == null) || !player.isValidTarget(targetUnit.getOwner())) {
                    return Status.FAILURE;
                }
            }

            final UnitGroupList groups = task.getGroups();

            for (int i = 0; i < groups.size(); ++i) {

                final UnitGroup g = groups.get(i);

                if (targetUnit != null) {

                    // A group follows the unit when one is set; the task position is used only
                    // when there is no target unit.
                    g.setTargetUnit(targetUnit);
                }
                else {

                    g.setPosition(task.getPosition().getX(), //
                            task.getPosition().getY());
                }

                g.setStance(OrderPhase.MOVE_TO_POSITION);
                g.setEngaged(false);
            }

            this.state = 1;
        }
        else {
            this.attempts += 1;
            if (targetUnit == null) {

                // Check whether target position has been reached

                boolean reached = true;

                final UnitGroupList groups = task.getGroups();

                for (int i = 0; i < groups.size(); ++i) {

                    final UnitGroup g = groups.get(i);

                    // Only each group's strongest unit is measured; the other members have no
                    // effect on arrival.
                    final Unit unit = g.strongestUnit();

                    final float dist;

                    if (unit.getHex().isSupplyHex()) {

                        dist = unit.getPosition().distanceSquaredTo(g.getPosition());
                    }
                    else {

                        dist = unit.getPosition().distanceSquaredTo(g.getPosition());
                    }

                    // Both sides are squared distances: 0.2 allows about 0.45 from the group
                    // position on a supply hex, and 7.0 about 2.65 elsewhere; for example, offsets
                    // of (2, 1) give 5, which counts as reached off a supply hex.
                    if (dist >= (unit.getHex().isSupplyHex() ? 0.2F : 7.0F)
                    ) {

                        reached = false;
                        break;
                    }
                }

                if (reached) {

                    return Status.SUCCESS;
                }
            }
            else {

                // Give up when the target has no owner or fails the owner check

                if ((targetUnit.getOwner() == null) || !player.isValidTarget(targetUnit.getOwner())) {
                    return Status.FAILURE;
                }

                // Check whether the units have reached the target

                boolean reached = true;

                final UnitGroupList groups = task.getGroups();

                for (int i = 0; i < groups.size(); ++i) {

                    final UnitList units = groups.get(i).getUnits();

                    for (int j = 0; j < units.size(); ++j) {

                        final Unit unit = units.get(j);

                        // Units the target cannot take are ignored; the break leaves only the
                        // inner loop, but reached stays false, so the result is the same.
                        if (targetUnit.canJoinGroup(unit) && unit.getPosition().getSource() != targetUnit) {
                            reached = false;
                            break;
                        }

                    }
                }

                if (reached) {

                    return Status.SUCCESS;
                }
            }

            // Give up after 180 seconds and at least 5 attempts

            if (this.startTime + 180.0 < ctx.getOrders().getTime()) {
                // Both limits must hold, so many quick ticks still wait out 180 seconds, and a
                // long wait still needs five checks.
                if (this.attempts >= 5)
                return Status.FAILURE;
            }
        }

        // Null is returned whenever no outcome is decided, which includes every first tick that
        // passes the target check.
        return null;
    }
}
