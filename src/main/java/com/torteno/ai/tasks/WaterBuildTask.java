/*
 * Checks whether the facility in a group's build assignment now has a child of the target type
 * that is not yet grouped. Only the first group with any assignment is examined, and only its
 * first assignment. A facility not owned by the current player gives FAILURE, an ungrouped
 * matching child gives no status, and anything else gives FAILURE.
 */
package com.torteno.ai.tasks;

import com.torteno.ai.tree.ActionNode;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.ai.planner.model.AssignmentList;
import com.torteno.ai.planner.model.TargetAssignment;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.game.session.Player;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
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
    public Status execute(final Context context) {
        if (!context.getTask().getGroups().anyHasAssignments())
            return Status.SUCCESS;

        Player player = context.getOrders().getPlayer();
        UnitGroupList groups = context.getTask().getGroups();

        for (int i = 0; i < groups.size(); ++i) {
            AssignmentList assignmentList = groups.get(i).getAssignments();

            if (assignmentList.size() < 1)
                continue;

            TargetAssignment assignment = assignmentList.get(0);

            if (assignment.getUnit().getOwner() != player) {
                return Status.FAILURE;
            }

            Hex target = assignment.getTarget();
            UnitList children = assignment.getUnit().getChildren();

            // Keep running while a matching child has not been grouped yet
            for (int k = 0; k < children.size(); ++k) {
                Unit child = children.get(k);

                if ((child.getHex() == target) && !context.getOrders().isGrouped(child))
                    return null;
            }

            // Because the loop returns here, groups after the first one with assignments are never
            // examined.
            return Status.FAILURE;
        }

        // Reached only if no group in the loop has an assignment, even though the
        // anyHasAssignments check passed.
        Tracer.error("Coding error - shouldn't get here!");

        return Status.FAILURE;
    }
}
