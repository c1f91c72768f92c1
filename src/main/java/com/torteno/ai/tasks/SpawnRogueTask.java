package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.TargetAssignment;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.game.ai.commander.tree.ActionNode;
import com.torteno.game.ai.commander.tree.NodeStatus;
import com.torteno.game.ai.commander.tree.TickContext;
import com.torteno.game.world.data.Player;
import com.torteno.combat.unit.Hex;
import com.torteno.game.world.unit.Unit;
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
    public NodeStatus tick(final TickContext ctx) {

        Hex h;

        final Player wd = ctx.getOrders().getWorldData();

        // Pick the rogue hex at random

        if (ctx.getOrders().getRenderer().nextInt(100) < 70) {

            h = wd.getHexes().getSpawnHexA();
        }
        else {

            h = wd.getHexes().getSpawnHexB();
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

            final UnitList allUnits = ctx.getOrders().getLocalUnits();

            for (int i = 0; i < allUnits.size(); ++i) {

                // Only units on the home hex can be spawned from; reset() empties this list.
                if (allUnits.get(i).getHex() == wd.getHexes().getHomeHex()) {

                    this.candidates.add(allUnits.get(i));
                }
            }

            if (this.candidates.size() > 0) {

                // Pick unit at random

                final Unit from = this.candidates.get(ctx.getOrders().getRenderer().nextInt(this.candidates.size()));

                // When placement is refused, the node fails without adding a group.
                if (ctx.canPlaceRogue(from, h)) {
                    ctx.placeRogue(from, h);
                    // Create a singleton group

                    final UnitGroup group = UnitGroup.create();

                    // The new group holds an assignment of the source unit to the hex, not units.
                    group.getAssignments().add(TargetAssignment.of(from, h));

                    ctx.getTask().getGroups().add(group);

                    return NodeStatus.SUCCESS;
                }
                return NodeStatus.FAILURE;
            }

            return NodeStatus.FAILURE;
        }

        // Create a group for the spawned rogue

        final UnitGroup group = UnitGroup.create();

        // The group is added to the task before its units are filled in from the pending rogue.
        ctx.getTask().getGroups().add(group);

        // Collect the rogue's units into the group

        ctx.getOrders().collectDependencies(group.getUnits(), //
                rogue);

        return NodeStatus.SUCCESS;
    }
}
