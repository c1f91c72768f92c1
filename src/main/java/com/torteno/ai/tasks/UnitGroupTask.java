package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.Task;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.ai.tree.ActionNode;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.UnitList;

/**
 * Base behavior tree node which makes decisions on a group of units
 */
public abstract strictfp class UnitGroupTask extends ActionNode {

    /**
     * Final so that every subclass's execute only sees pruned groups, and never runs when pruning
     * leaves an impossible state.
     */
    @Override
    public final Status tick(final Context ctx) {

        final Scenario scenario = ctx.getOrders().getScenario();

        final Task task = ctx.getTask();
        final UnitGroupList groups = task.getGroups();

        boolean evictedGround = false;
        boolean evictedPort = false;

        int i, j;

        Hex h;

        // Evict destroyed units

        for (i = 0; i < groups.size(); ++i) {

            final UnitList units = groups.get(i).getUnits();

            j = 0;
            // j advances only when a unit is kept, because removing one shifts the next into slot
            // j.
            while (j < units.size()) {

                if (units.get(j).isDestroyed()) {

                    h = units.get(j).getHex();

                    if (h == scenario.getRoles().getGroundHex() || h == scenario.getRoles().getAnyHex()) {

                        evictedGround = true;
                    }
                    else if (h.isPortHex()) {

                        evictedPort = true;
                    }

                    // A destroyed unit on a supply hex empties its whole group, which also ends this
                    // loop; otherwise only that unit is dropped.
                    if (h.hasSupply()) {

                        units.clear();
                    }
                    else {

                        units.remove(j);
                    }
                }
                else {

                    ++j;
                }
            }
        }

        // Evict transport units if no heavy or fort units are present

        for (i = 0; i < groups.size(); ++i) {

            final UnitList units = groups.get(i).getUnits();

            boolean hasTransport = false;
            boolean hasHeavy = false;

            for (j = 0; j < units.size(); ++j) {

                h = units.get(j).getHex();

                if (h == scenario.getRoles().getTransportHex()) {

                    hasTransport = true;
                }
                else if (h == scenario.getRoles().getHeavyHex() //
                        || h == scenario.getRoles().getFortHex()) {

                    hasHeavy = true;
                }
            }

            // A group holding a transport-hex unit but no heavy or fort unit is emptied.
            if (hasTransport && !hasHeavy) {

                units.clear();
            }
        }

        // Evict empty groups

        i = 0;
        while (i < groups.size()) {

            if (!groups.get(i).hasUnits()) {

                groups.remove(i);
            }
            else {

                ++i;
            }
        }

        // Prune impossible state, give up

        if (evictedGround && !groups.anyHasUnitFor(scenario.getRoles().getGroundHex()) //
                && !groups.anyHasUnitFor(scenario.getRoles().getAnyHex()) //
        ) {

            return Status.FAILURE;
        }

        // Fails when a destroyed port-hex unit was evicted and no group has port units left.
        if (evictedPort && !groups.anyHasPortUnits()) {

            return Status.FAILURE;
        }

        if (!groups.anyHasUnits()) {

            return Status.FAILURE;
        }

        return execute(ctx);
    }

    public abstract Status execute(Context ctx);
}
