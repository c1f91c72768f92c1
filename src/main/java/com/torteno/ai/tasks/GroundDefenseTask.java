/*
 * Tops up the ground units of each of the task's unit groups, one group at a time across
 * successive execute calls, with index naming the group in progress. For each group it counts
 * ground units and ground assignments against an expected number. On retry calls it claims pending
 * infantry or other ground types near the group. Once the retries run out, it orders builds at a
 * base to close the gap. retryCount tracks the attempts for the current group and is cleared
 * whenever index advances, and execute returns SUCCESS once index passes the last group.
 */
package com.torteno.ai.tasks;

import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.ai.planner.model.AssignmentList;
import com.torteno.ai.planner.model.TargetAssignment;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.EntityList;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.game.combat.unit.UnitRoles;
import com.torteno.pathing.EntityPoint;
import com.torteno.pathing.Point;

public final strictfp class GroundDefenseTask extends AbstractPlacementTask {
    /**
     * Built on first use and kept across reset. Mech and artillery are always in it; tank and
     * support are added only when the scenario defines them.
     */
    private EntityList candidateTypes;
    private int index;
    /**
     * Counts successful claims for the current group. Setting it to expectedGroundCount ends the
     * claim phase, so the next call goes to building.
     */
    private int retryCount;

    @Override
    public String getName() {
        return "AGRD";
    }

    @Override
    public void reset() {
        index = 0;
        retryCount = 0;
    }

    @Override
    public Status execute(final Context context) {
        Scenario scenario = context.getOrders().getScenario();
        final UnitGroupList groups = context.getTask().getGroups();

        if (index < groups.size()) {
            UnitGroup group = groups.get(index);
            UnitList units = group.getUnits();
            AssignmentList assignments = group.getAssignments();
            Domain dominantTerrain = group.dominantTerrain();
            int expectedGroundCount = 0;
            EntityPoint centerpoint = null;
            Unit base = null;
            int currentGroundCount = 0;

            // A group dominated by any other terrain leaves expectedGroundCount at 0 and both
            // anchors null, so it reaches the build branch, finds no base and just advances index.
            if (dominantTerrain == Domain.WATER) {
                Unit transport = null;

                for (int i = 0; i < units.size(); ++i) {
                    if (units.get(i).getHex() == scenario.getRoles().getTransport()) {
                        transport = units.get(i);
                        break;
                    }
                }

                // Without a transport the expected count stays 0; otherwise the transport's supply
                // count sets how many ground units the group should have.
                if (transport != null) {
                    expectedGroundCount = transport.getHex().getSupplyCount();

                    for (int i = 0; i < units.size(); ++i) {
                        Unit unit = units.get(i);

                        // centerpoint ends up as the last ground unit's position. base ends
                        // up as the last impassable source, and any ground assignment below
                        // overrides it.
                        if (unit.getHex().getTerrain() == Domain.GROUND) {
                            if ((unit.getPosition().getSource() != null) && unit.getPosition().getSource().isImpassable())
                                base = unit.getPosition().getSource();

                            centerpoint = unit.getPosition();
                            ++currentGroundCount;
                        }
                    }

                    for (int i = 0; i < assignments.size(); ++i) {
                        TargetAssignment assignment = assignments.get(i);

                        if (assignment.getTarget().getTerrain() == Domain.GROUND) {
                            base = assignment.getUnit();
                            ++currentGroundCount;
                        }
                    }
                }
            }
            else if (dominantTerrain == Domain.GROUND) {
                // The expected number of ground units comes from the map at the objective's center, at most 6
                Point capitalPoint = context.getTask().getPosition();

                // Example: a blurred value of 12 gives 12 / 2.3 = 5.2, truncated to 5; a value of
                // 20 gives 8, which is then clamped to 6.
                expectedGroundCount = (int) (context.getOrders().getGrid().blurredAt(capitalPoint) / 2.3f);

                if (expectedGroundCount >= 7)
                    expectedGroundCount = 6;

                for (int i = 0; i < units.size(); ++i) {
                    Unit unit = units.get(i);

                    if (unit.getHex().getTerrain() == Domain.GROUND) {
                        if ((unit.getPosition().getSource() != null) && unit.getPosition().getSource().isImpassable())
                            base = unit.getPosition().getSource();

                        centerpoint = unit.getPosition();
                        ++currentGroundCount;
                    }
                }

                for (int i = 0; i < assignments.size(); ++i) {
                    TargetAssignment assignment = assignments.get(i);

                    if (assignment.getTarget().getTerrain() == Domain.GROUND) {
                        base = assignment.getUnit();
                        ++currentGroundCount;
                    }
                }
            }

            // Nothing to anchor new ground units to, so move on to the next group
            if ((expectedGroundCount > 0) && (centerpoint == null) && (base == null)) {
                ++index;
                retryCount = 0;
            }
            else if (retryCount < expectedGroundCount) {
                boolean added = false;

                if (currentGroundCount < expectedGroundCount) {
                    Unit facility = null;

                    // Even retries look first for pending infantry with no distance cap; odd
                    // retries, or a failed infantry search, fall back to the other types within 13
                    // units.
                    if ((retryCount & 1) == 0) {
                        facility = findNearestOfType(context, scenario.getRoles().getInfantry(), centerpoint != null ? centerpoint : base.getPosition());
                    }

                    if (facility == null) {
                        if (candidateTypes == null) {
                            UnitRoles roles = scenario.getRoles();

                            candidateTypes = new EntityList(8);
                            candidateTypes.add(roles.getMech());
                            candidateTypes.add(roles.getArtillery());

                            if (roles.getTank() != null)
                                candidateTypes.add(roles.getTank());

                            if (roles.getSupport() != null)
                                candidateTypes.add(roles.getSupport());
                        }

                        // The cap is a squared distance, 169. findNearestOfAny returns the hit for
                        // the first type in list order that has one, so a farther mech beats a
                        // nearer artillery unit.
                        facility = findNearestOfAny(context, candidateTypes, (centerpoint == null) ? base.getPosition() : centerpoint, 13f * 13f);
                    }

                    if (facility != null) {
                        // collectDependencies returns how many units it added, and that number is added
                        // to the count.
                        currentGroundCount += context.getOrders().collectDependencies(units, facility);
                        added = true;
                    }
                }

                // A group already at its count finds nothing to add, so it also lands in the else
                // and goes straight to building on the next call.
                if (added)
                    ++retryCount;
                else
                    // Nothing could be deployed, so stop retrying for this group
                    retryCount = expectedGroundCount;
            }
            else {
                // With no base, the nearest ground base reachable from the center becomes
                // one.
                if ((base == null) && (centerpoint != null))
                    base = findNearestInDomain(context, Domain.GROUND, centerpoint, scenario.getRoles().getGroundBase());

                // The loop builds only infantry; the last open slot, if any, goes to a random type
                // from pickUnitType.
                if (base != null) {
                    int plannedCount = currentGroundCount;

                    // Builds up to one short of the target. The count advances even when a build
                    // is refused, so the loop always ends. Example: expected 5, current 2 gives
                    // two attempts; if both succeed, plannedCount is 4 and the random call below
                    // can make it 5.
                    while (currentGroundCount < (expectedGroundCount - 1)) {
                        if (context.canBuild(base, scenario.getRoles().getInfantry())) {
                            context.build(base, scenario.getRoles().getInfantry());
                            groups.get(index).getAssignments().add(TargetAssignment.of(base, scenario.getRoles().getInfantry()));
                            ++plannedCount;
                        }

                        ++currentGroundCount;
                    }

                    if (plannedCount < expectedGroundCount) {
                        // Pick a random unit to call and do so, if possible
                        Hex toCall = pickUnitType(context.getOrders());

                        if (context.canBuild(base, toCall)) {
                            context.build(base, toCall);
                            groups.get(index).getAssignments().add(TargetAssignment.of(base, toCall));
                            ++plannedCount;
                        }
                    }
                }

                // index advances right after one build round, so each group gets a single building
                // pass.
                ++index;
                retryCount = 0;
            }
        }

        // No status is returned until every group has been handled.
        return (index >= groups.size()) ? Status.SUCCESS : null;
    }

    // Half of the picks are mech; the rest artillery, or split with tanks when available
    private Hex pickUnitType(final UnitOrders orders) {
        UnitRoles roles = orders.getScenario().getRoles();
        // Values 0 and 1 give mech and 2 gives artillery; 3 gives a tank when the scenario has one
        // and artillery otherwise, so without tanks artillery gets half of the picks.
        int pick = orders.getRandom().nextInt(4);

        if (pick < 2)
            return roles.getMech();
        else if (roles.getTank() != null)
            return (pick < 3) ? roles.getArtillery() : roles.getTank();
        else
            return roles.getArtillery();
    }
}
