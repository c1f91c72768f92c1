/*
 * Supplies a cruiser for the task's water operation, first by claiming the nearest pending cruiser
 * and otherwise by ordering one built. The anchor point comes from the first group, or from the
 * task position when there are no groups. A failed search sets placementFailed, so a later execute
 * without reset takes the build path, and either path adds a new unit group. Unlike the carrier
 * logic, no aircraft or airfield check comes before the search.
 */
package com.torteno.ai.tasks;

import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.ai.planner.model.AssignmentList;
import com.torteno.ai.planner.model.TargetAssignment;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.pathing.Point;

public final strictfp class CruiserTask extends AbstractPlacementTask {
    /**
     * Set to 1 when no pending cruiser is found; only reset returns it to 0.
     */
    private int placementFailed;

    @Override
    public String getName() {
        return "ACRU";
    }

    @Override
    public void reset() {
        placementFailed = 0;
    }

    @Override
    public Status execute(final Context context) {
        Scenario scenario = context.getOrders().getScenario();
        final boolean waterBasedAO;
        final Point dominantPoint;
        final UnitGroupList groups = context.getTask().getGroups();

        // With no groups yet, use the objective's center point
        if (groups.size() == 0) {
            final Point centerpoint = context.getTask().getPosition();

            // A blocked center leaves dominantPoint null, and the task ends below.
            if (!context.getOrders().isBlocked((int) centerpoint.getX(), (int) centerpoint.getY()))
                dominantPoint = context.getTask().getPosition();
            else
                dominantPoint = null;

            waterBasedAO = true;
        }
        else {
            final UnitGroup group = groups.get(0);

            dominantPoint = group.dominantPosition();

            if (group.dominantTerrain() != Domain.WATER)
                waterBasedAO = false;
            else {
                // A group qualifies only with a carrier or transport among its units or assignment
                // targets; a group holding only cruisers does not.
                boolean aoOK = false;
                UnitList units = group.getUnits();

                for (int i = 0; i < units.size(); ++i) {
                    Hex type = units.get(i).getHex();

                    if ((type == scenario.getRoles().getCarrier()) || (type == scenario.getRoles().getTransport())) {
                        aoOK = true;
                        break;
                    }
                }

                AssignmentList assignmentList = group.getAssignments();

                for (int i = 0; i < assignmentList.size(); ++i) {
                    Hex type = assignmentList.get(i).getTarget();

                    if ((type == scenario.getRoles().getCarrier()) || (type == scenario.getRoles().getTransport())) {
                        aoOK = true;
                        break;
                    }
                }

                waterBasedAO = aoOK;
            }
        }

        if (!waterBasedAO || dominantPoint == null) {
            return Status.SUCCESS;
        }

        if (placementFailed == 0) {
            // A pending cruiser counts only if it has no source or an impassable one and a path
            // over the cruiser's terrain; the distance is not capped.
            Unit facility = findNearestOfType(context, scenario.getRoles().getCruiser(), dominantPoint);

            if (facility != null) {
                // Add to the placement list and add a single new unit group for it.
                UnitGroup group = UnitGroup.create();

                context.getTask().getGroups().add(group);
                context.getOrders().collectDependencies(group.getUnits(), facility);
            }
            else {
                placementFailed = 1;
                // No status is returned here, and the next call without reset goes to the build
                // path.
                return null;
            }

            return Status.SUCCESS;
        }

        // Placement failed earlier, so try to build a cruiser instead
        long maxCost = context.getOrders().getPlayer().getBudget();
        UnitList pending = context.getOrders().getPending();
        int countFighters = 0;

        for (int i = 0; i < pending.size(); ++i) {
            Hex type = pending.get(i).getHex();

            if (type == scenario.getRoles().getFighter())
                ++countFighters;
        }

        // Only build if we can also afford up to two fighters not already pending
        countFighters = countFighters > 2 ? 2 : countFighters;

        // Example: with a budget of 50, cruiser 30, fighter 8 and one fighter pending, 50 - 30 - 8
        // = 12, so the build proceeds; a budget of 35 would give -3 and stop it.
        maxCost -= scenario.getRoles().getCruiser().getCost();
        maxCost -= ((2 - countFighters) * scenario.getRoles().getFighter().getCost());

        if (maxCost < 0) {
            return Status.SUCCESS;
        }

        // The builder must be a local unit of the cruiser's parent type that is reachable over
        // water from the anchor point.
        Unit facility = findNearestInDomain(context, Domain.WATER, dominantPoint, scenario.getRoles().getCruiser().getParentHex());

        if (facility != null) {
            if (context.canBuild(facility, scenario.getRoles().getCruiser())) {
                // Commit the build
                context.build(facility, scenario.getRoles().getCruiser());

                UnitGroup group = UnitGroup.create();

                groups.add(group);
                group.getAssignments().add(TargetAssignment.of(facility, scenario.getRoles().getCruiser()));
            }
        }

        // Success is returned whether or not the build happened.
        return Status.SUCCESS;
    }
}
