/*
 * Decides whether the task's water operation needs an aircraft carrier and supplies one, first by
 * claiming a pending carrier and, if none is found, by ordering one built. execute reads the
 * task's groups and the shared orders from the Context and picks an anchor point. On the first
 * pass it searches pending units through the inherited finders. A failed search sets
 * placementFailed, so a later call without reset takes the build path. Both paths add a new unit
 * group to the task.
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

public final strictfp class AircraftCarrierTask extends AbstractPlacementTask {
    /**
     * 0 while the placement search has not yet failed, 1 after findNearestOfType found no usable
     * pending carrier; only reset clears it.
     */
    private int placementFailed;

    @Override
    public String getName() {
        return "ACAR";
    }

    @Override
    public void reset() {
        placementFailed = 0;
    }

    @Override
    public Status execute(final Context context) {
        Scenario scenario = context.getOrders().getScenario();
        // Only the first group decides the anchor point; with no groups the operation is treated
        // as water-based and anchored at the task's own position.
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
                // A water-dominant group qualifies only if a cruiser or transport is among its
                // units or among its assignment targets, so a group holding only carriers does
                // not.
                boolean aoOK = false;
                UnitList units = group.getUnits();

                for (int i = 0; i < units.size(); ++i) {
                    Hex type = units.get(i).getHex();

                    if ((type == scenario.getRoles().getCruiser()) || (type == scenario.getRoles().getTransport())) {
                        aoOK = true;
                        break;
                    }
                }

                AssignmentList assignmentList = group.getAssignments();

                for (int i = 0; i < assignmentList.size(); ++i) {
                    Hex type = assignmentList.get(i).getTarget();

                    if ((type == scenario.getRoles().getCruiser()) || (type == scenario.getRoles().getTransport())) {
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
            // A carrier is only worth it with aircraft coming in or an airfield around
            boolean haveAircraft = false;
            UnitList pending = context.getOrders().getPending();

            for (int i = 0; i < pending.size(); ++i) {
                Hex type = pending.get(i).getHex();

                // Fighters do not count here; only a pending scout or bomber, or a local airfield,
                // lets the search go on.
                if ((type == scenario.getRoles().getScout()) || (type == scenario.getRoles().getBomber())) {
                    haveAircraft = true;
                    break;
                }
            }

            if (!haveAircraft) {
                UnitList local = context.getOrders().getLocalUnits();

                for (int i = 0; i < local.size(); ++i) {
                    if (local.get(i).getHex() == context.getOrders().getScenario().getRoles().getAirfield()) {
                        haveAircraft = true;
                        break;
                    }
                }
            }

            if (!haveAircraft) {
                return Status.SUCCESS;
            }

            UnitList local = context.getOrders().getLocalUnits();
            Point centerpoint = context.getTask().getPosition();

            // An airfield within bomber range of the center makes a carrier unnecessary
            for (int i = 0; i < local.size(); ++i) {
                Unit unit = local.get(i);

                if (unit.getHex() == context.getOrders().getScenario().getRoles().getAirfield()) {
                    // The distance is measured from the task position rather than dominantPoint,
                    // with a margin of 2: for a bomber range of 10, an airfield 7.5 away ends the
                    // task and one 8.5 away does not.
                    if (centerpoint.distanceTo(unit.getPosition()) < (scenario.getRoles().getBomber().getRange() - 2f)) {
                        return Status.SUCCESS;
                    }
                }
            }

            // There is no distance cap: any pending carrier with no source or an impassable one,
            // reachable over the carrier's own terrain, can be chosen.
            Unit facility = findNearestOfType(context, scenario.getRoles().getCarrier(), dominantPoint);

            if (facility != null) {
                // Add to the placement list and add a single new unit group for it.
                UnitGroup group = UnitGroup.create();

                context.getTask().getGroups().add(group);
                // The new group starts empty, and collectDependencies adds units into its unit
                // list for the chosen carrier.
                context.getOrders().collectDependencies(group.getUnits(), facility);

                return Status.SUCCESS;
            }

            placementFailed = 1;
            // No status is returned here; with placementFailed now 1, the next call without reset
            // goes straight to the build path.
            return null;
        }

        // Placement failed earlier, so try to build a carrier instead
        long maxCost = context.getOrders().getPlayer().getBudget();
        UnitList pending = context.getOrders().getPending();
        int countFighters = 0;
        int countScouts = 0;
        int countBombers = 0;

        for (int i = 0; i < pending.size(); ++i) {
            Hex type = pending.get(i).getHex();

            if (type == scenario.getRoles().getFighter())
                ++countFighters;
            else if (type == scenario.getRoles().getScout())
                ++countScouts;
            else if (type == scenario.getRoles().getBomber())
                ++countBombers;
        }

        // Only build if we can also afford up to two of each aircraft type not already pending
        countFighters = countFighters > 2 ? 2 : countFighters;
        countScouts = countScouts > 2 ? 2 : countScouts;
        countBombers = countBombers > 2 ? 2 : countBombers;

        // Example: with a budget of 100, carrier 40, fighter 8, scout 5 and bomber 12, and one
        // fighter, three scouts and no bombers pending, the counts clamp to 1, 2 and 0 and leave
        // 100 - 40 - 8 - 0 - 24 = 28, so the build goes ahead.
        maxCost -= scenario.getRoles().getCarrier().getCost();
        maxCost -= ((2 - countFighters) * scenario.getRoles().getFighter().getCost());
        maxCost -= ((2 - countScouts) * scenario.getRoles().getScout().getCost());
        maxCost -= ((2 - countBombers) * scenario.getRoles().getBomber().getCost());

        if (maxCost < 0) {
            return Status.SUCCESS;
        }

        // The builder is the nearest local unit of the carrier's parent type that is reachable
        // over water from the anchor point.
        Unit facility = findNearestInDomain(context, Domain.WATER, dominantPoint, scenario.getRoles().getCarrier().getParentHex());

        if (facility != null) {
            if (context.canBuild(facility, scenario.getRoles().getCarrier())) {
                // Commit the build
                context.build(facility, scenario.getRoles().getCarrier());

                UnitGroup group = UnitGroup.create();

                groups.add(group);
                // This group records the facility and the carrier as an assignment rather than as
                // units, the same kind of assignment that WaterBuildTask checks.
                group.getAssignments().add(TargetAssignment.of(facility, scenario.getRoles().getCarrier()));
            }
        }

        // A refused or impossible build still reports success, so this path does not retry.
        return Status.SUCCESS;
    }
}
