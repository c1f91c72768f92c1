package com.torteno.ai.tasks;

import com.torteno.game.ai.planner.behavior.ActionNode;
import com.torteno.game.ai.planner.behavior.NodeStatus;
import com.torteno.game.ai.planner.behavior.TickContext;
import com.torteno.ai.planner.model.AssignmentList;
import com.torteno.ai.planner.model.TargetAssignment;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.game.combat.faction.Faction;
import com.torteno.combat.unit.Hex;
import com.torteno.game.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.toolkit.base.core.debug.Tracer;

public final strictfp class WaterBuildTask extends ActionNode {
    @Override
    public String getName() {
        return "WBLD";
    }

    @Override
    public void reset() {
    }

    @Override
    public NodeStatus execute(final TickContext context) {
        // With no assignments in any group there is nothing to wait for, so the node succeeds at
        // once.
        if (!context.getObjective().getGroups().anyHasAssignments())
            return NodeStatus.SUCCESS;

        Faction player = context.getOrders().getUnit();
        UnitGroupList grops = context.getObjective().getGroups();

        for (int i = 0; i < grops.size(); ++i) {
            AssignmentList assignmentList = grops.get(i).getAssignments();

            if (assignmentList.size() < 1)
                continue;

            // Only the first assignment of the first group that has any is examined. Every path
            // below returns, so later groups are never reached.
            TargetAssignment ta = assignmentList.get(0);

            // An assignment whose unit has another owner fails the node instead of being waited
            // on.
            if (ta.getUnit().getOwner() != player) {
                return NodeStatus.FAILURE;
            }

            Hex target = ta.getTarget();
            UnitList transports = ta.getUnit().getChildren();

            // Keep running while a matching child has not been targeted yet
            for (int k = 0; k < transports.size(); ++k) {
                Unit transport = transports.get(k);

                if ((transport.getHex() == target) && !context.getOrders().isTargeted(transport))
                    return null;
            }

            return NodeStatus.FAILURE;
        }

        // Reached only if the any-assignments check passed but no group has an assignment.
        Tracer.error("Coding error - shouldn't get here!");

        return NodeStatus.FAILURE;
    }
}
