package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.TargetAssignment;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.tree.ActionNode;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

/**
 * Spawns a rogue unit, or groups an already spawned one
 */
public final strictfp class SpawnRogueTask extends ActionNode {

    /**
     * Temporary collection of candidate units
     */
    private UnitList    candidates;

    /**
     * Constructs new node
     */
    public SpawnRogueTask() {

        this.candidates = new UnitList();
    }

    @Override
    public String getName() {

        return "IROG";
    }

    @Override
    public void reset() {

        this.candidates.clear();
    }

    @Override
    public Status execute(final Context ctx) {

        Hex h;

        final Scenario scenario = ctx.getOrders().getScenario();

        // Pick the rogue hex at random

        if (ctx.getOrders().getRandom().nextInt(100) < 70) {

            h = scenario.getRoles().getSpawnHexA();
        }
        else {

            h = scenario.getRoles().getSpawnHexB();
        }

        // Check whether a rogue has already spawned

        final UnitList pending = ctx.getOrders().getPending();

        Unit rogue = null;

        // An already pending unit on the chosen hex is reused instead of spawning another; only
        // the first match is taken.
        for (int i = 0; i < pending.size(); ++i) {

            if (pending.get(i).getHex() == h) {

                rogue = pending.get(i);
                break;
            }
        }

        if (rogue == null) {

            // Find units to spawn from

            final UnitList localUnits = ctx.getOrders().getLocalUnits();

            for (int i = 0; i < localUnits.size(); ++i) {

                // Only units on the home hex can be spawned from; reset() empties this list.
                if (localUnits.get(i).getHex() == scenario.getRoles().getHomeHex()) {

                    this.candidates.add(localUnits.get(i));
                }
            }

            if (this.candidates.size() > 0) {

                // Pick unit at random

                final Unit from = this.candidates.get(ctx.getOrders().getRandom().nextInt(this.candidates.size()));

                // When placement is refused, the node fails without adding a group.
                if (ctx.canBuild(from, h)) {
                    ctx.build(from, h);
                    // Create a singleton group

                    final UnitGroup group = UnitGroup.create();

                    // The new group holds an assignment of the source unit to the hex, not units.
                    group.getAssignments().add(TargetAssignment.of(from, h));

                    ctx.getTask().getGroups().add(group);

                    return Status.SUCCESS;
                }
                return Status.FAILURE;
            }

            return Status.FAILURE;
        }

        // Create a group for the spawned rogue

        final UnitGroup group = UnitGroup.create();

        // The group is added to the task before its units are filled in from the pending rogue.
        ctx.getTask().getGroups().add(group);

        // Collect the rogue's units into the group

        ctx.getOrders().collectDependencies(group.getUnits(), //
                rogue);

        return Status.SUCCESS;
    }
}
