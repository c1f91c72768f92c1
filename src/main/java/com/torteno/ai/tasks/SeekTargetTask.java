/*
 * Picks a concrete destination for each group of a task, then waits for the groups to arrive.
 * State 0 puts every group in WAIT_FOR_ORDERS and falls through into state 1 on the same tick.
 * State 1 handles at most one waiting group per tick, choosing a point from the role of its
 * strongest unit's hex, then moving that group or removing it; once no group is waiting, it sets
 * state 2. State 2 succeeds once each group's strongest unit is in its position's cell and carries
 * no units. Two private ring searches turn a target cell into the nearest suitable tile index.
 */
package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.OrderPhase;
import com.torteno.ai.planner.model.Task;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.pathing.Direction;
import com.torteno.pathing.Point;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;

/**
 * Finds an exact hex location for the group to move to
 */
public final strictfp class SeekTargetTask extends UnitGroupTask {

    /**
     * Stage counter with values 0, 1 and 2; reset() returns it to 0, so the next tick puts every
     * group back to waiting.
     */
    private int state;

    @Override
    public void reset() {

        state = 0;
    }

    @Override
    public String getName() {

        return "M2TA";
    }

    @Override
    public Status execute(final Context ctx) {

        final Scenario scenario = ctx.getOrders().getScenario();

        final Task task = ctx.getTask();
        final UnitGroupList groups = task.getGroups();

        // Shared loop counters; t also holds the tile index returned by the ring searches.
        int i, t, n;

        if (this.state == 0) {

            for (i = 0; i < groups.size(); ++i) {

                groups.get(i).setStance(OrderPhase.WAIT_FOR_ORDERS);
            }

            this.state = 1;
        }

        if (this.state == 1) {

            // Find target position

            final Point targetPos = task.getPosition();

            for (i = 0; i < groups.size(); ++i) {

                final UnitGroup g = groups.get(i);

                // Groups already handled have a different stance, so each tick acts on the first
                // group that is still waiting.
                if (g.getStance() == OrderPhase.WAIT_FOR_ORDERS) {

                    boolean found = false;

                    // These are read only when found is true.
                    float bestX = 0, bestY = 0;

                    final Unit unit = g.strongestUnit();

                    final Hex anchorHex = unit.getHex();

                    // The anchor hex is compared by identity with the scenario's role hexes, so a
                    // group takes exactly one branch.
                    if (anchorHex == scenario.getRoles().getAnyHex()) {

                        float score;

                        float bestScore = Float.MAX_VALUE;
                        Point bestPoint = null;

                        final Point[] neighbors = ctx.getOrders().getNeighbors(targetPos);
                        if (neighbors != null) {

                            for (t = 0; t < neighbors.length; ++t) {

                                final Point tile = neighbors[t];

                                // The score is the sum of the unit-to-tile and tile-to-target
                                // legs, so a tile on the way is preferred: a tile 3 from the unit
                                // and 1 from the target scores 4, which beats a tile 1 from the
                                // unit and 5 from the target at 6.
                                score = tile.distanceTo(unit.getPosition()) + tile.distanceTo(targetPos);

                                if (score < bestScore) {

                                    // Reachability is tested only for a tile that would improve
                                    // the score; a reachable tile with a worse score is never
                                    // checked.
                                    if (ctx.getOrders().canReachAt(unit, tile.getX(), tile.getY())) {

                                        // Skip tiles already taken by the plans

                                        if (!ctx.getOrders().getPlans().isCoveredAt(tile)) {

                                            bestScore = score;
                                            bestPoint = tile;
                                        }
                                    }
                                }
                            }

                            if (bestPoint != null) {

                                found = true;

                                bestX = bestPoint.getX();
                                bestY = bestPoint.getY();
                            }
                        }
                    }
                    else if (anchorHex == scenario.getRoles().getGroundHex()) {

                        // Ring search around the truncated target cell for the cell nearest the
                        // unit; it returns -1 when no cell qualifies.
                        t = findNearestGroundTile(ctx.getOrders(), unit.getPosition(), //
                                (int) targetPos.getX(), //
                                (int) targetPos.getY());

                        if (t >= 0) {

                            final int width = ctx.getOrders().getWidth();

                            found = true;
                            // The index is turned back into a cell centre: with width 100, t = 523
                            // gives u = 23, v = 5 and the point (23.5, 5.5).
                            bestX = (t % width) + 0.5F;
                            bestY = (t / width) + 0.5F;
                        }
                    }
                    else if (anchorHex == scenario.getRoles().getWaterHex()) {

                        float score;

                        float bestScore = Float.MAX_VALUE;
                        Point bestPoint = null;

                        final Point[] neighbors = ctx.getOrders().getNeighbors(targetPos);
                        if (neighbors != null) {

                            for (t = 0; t < neighbors.length; ++t) {

                                final Point tile = neighbors[t];

                                // Water groups score a tile by its distance to the target alone,
                                // unlike the two-leg sum used for the any-hex role.
                                score = tile.distanceTo(targetPos);

                                if (score < bestScore) {

                                    if (ctx.getOrders().canReachAt(unit, tile.getX(), tile.getY())) {

                                        bestScore = score;
                                        bestPoint = tile;
                                    }
                                }
                            }

                            if (bestPoint != null) {

                                found = true;

                                bestX = bestPoint.getX();
                                bestY = bestPoint.getY();

                                // Up to two traced steps adjust the chosen point; a step is applied
                                // only when traceMove returns a valid direction.
                                for (n = 0; n < 2; ++n) {

                                    // Each call starts from the point moved by the previous valid
                                    // step, so two valid steps add up; an invalid step leaves the
                                    // point unchanged.
                                    final Direction step = ctx.getOrders().traceMove(Domain.WATER, bestX, bestY, unit.getPosition()
                                            .getX(), unit.getPosition().getY());

                                    if (step.isValid()) {

                                        bestX += step.getDx();
                                        bestY += step.getDy();
                                    }
                                }
                            }
                        }
                        else if (task.getTargetUnit() != null) {

                            // Without neighbours, the ring search runs only when the target unit
                            // stands on water terrain; otherwise found stays false and the group
                            // is dropped.
                            if (task.getTargetUnit().getHex().getTerrain() == Domain.WATER) {

                                t = findNearestWaterTile(ctx.getOrders(), unit.getPosition(), //
                                        (int) targetPos.getX(), //
                                        (int) targetPos.getY());

                                if (t >= 0) {

                                    final int width = ctx.getOrders().getWidth();

                                    found = true;
                                    bestX = (t % width) + 0.5F;
                                    bestY = (t / width) + 0.5F;
                                }
                            }
                        }
                    }
                    else if (anchorHex == scenario.getRoles().getTransportHex()) {

                        float score;

                        float bestScore = Float.MAX_VALUE;
                        Point bestPoint = null;

                        final Point[] neighbors = ctx.getOrders().getNeighbors(targetPos);
                        if (neighbors != null) {

                            for (t = 0; t < neighbors.length; ++t) {

                                final Point tile = neighbors[t];

                                score = tile.distanceTo(targetPos);

                                if (score < bestScore) {

                                    // Unlike the any-hex branch, tiles already covered by the
                                    // plans are not skipped here.
                                    if (ctx.getOrders().canReachAt(unit, tile.getX(), tile.getY())) {

                                        bestScore = score;
                                        bestPoint = tile;
                                    }
                                }
                            }

                            if (bestPoint != null) {

                                found = true;

                                // Transport groups land on the coastal route tile itself, from
                                // which their units reach land.
                                bestX = bestPoint.getX();
                                bestY = bestPoint.getY();
                            }
                        }
                        else if (task.getTargetUnit() != null) {

                            if (task.getTargetUnit().getHex().getTerrain() == Domain.WATER) {

                                t = findNearestWaterTile(ctx.getOrders(), unit.getPosition(), //
                                        (int) targetPos.getX(), //
                                        (int) targetPos.getY());

                                if (t >= 0) {

                                    final int width = ctx.getOrders().getWidth();

                                    found = true;
                                    bestX = (t % width) + 0.5F;
                                    bestY = (t / width) + 0.5F;
                                }
                            }
                        }
                    }
                    else {

                        // Any other hex always counts as found: the target position itself,
                        // adjusted by up to four traced steps over the unit's own terrain.
                        found = true;

                        bestX = targetPos.getX();
                        bestY = targetPos.getY();

                        // Steps are traced over the terrain of the unit's own hex, and up to four
                        // valid steps accumulate.
                        for (n = 0; n < 4; ++n) {

                            final Direction step = ctx.getOrders().traceMove(unit.getHex().getTerrain(), bestX, bestY, unit.getPosition()
                                    .getX(), unit.getPosition().getY());

                            if (step.isValid()) {

                                bestX += step.getDx();
                                bestY += step.getDy();
                            }
                        }
                    }

                    if (found) {

                        // Only the group handled on this tick gets a position; the method returns
                        // right after, leaving other waiting groups to later ticks.
                        g.setPosition(bestX, bestY);
                        g.setStance(OrderPhase.MOVE_TO_POSITION);
                        g.setEngaged(true);
                    }
                    else { // No position found, drop the group

                        // An immediate return follows the removal, so the loop never continues
                        // over shifted indices; the next tick rescans from the first group.
                        groups.remove(i);
                    }

                    return null;
                }
            }

            // Reached only when no group is still waiting, which includes an empty group list.
            this.state = 2;

            return null;
        }

        // Succeeds only when every group's strongest unit is in the same cell as its assigned
        // position and carries no units there; this stage has no timeout.
        if (this.state == 2) {

            // With an empty group list this loop does nothing and the task succeeds at once.
            for (i = 0; i < groups.size(); ++i) {

                final UnitGroup g = groups.get(i);

                final Unit unit = g.strongestUnit();

                if (!unit.getPosition().isSameCell(g.getPosition())) {

                    // At least one unit hasn't reached its target position

                    return null;
                }

                // The stance is set on every tick the carrier still holds units, so the unload
                // order is repeated until they have left.
                if (unit.getChildren().size() > 0) {

                    // A carrier at the landing position lets its units off first

                    g.setStance(OrderPhase.UNLOAD_FROM_HOST);

                    return null;
                }
            }

            return Status.SUCCESS;
        }

        return null;
    }

    /**
     * Scans square rings of radius 4 down to 1 around (x, y). It keeps the cell closest to
     * position, by squared distance, from which a ground move to (x, y) is possible. Returns v *
     * width + u, or -1; the centre cell itself is never tested.
     */
    private final int findNearestGroundTile(final UnitOrders orders, final Point position, final int x, final int y) {

        float score;

        // Stays -1 unless some tested cell is inside the map and passes the ground move check.
        int tile = -1;
        float bestScore = Float.MAX_VALUE;

        // Outer rings come first and the strict comparison keeps the earlier cell, so a tied score
        // goes to the larger ring or to the earlier scan position.
        for (int r = 4; r >= 1; --r) {

            // u steps by 2r, so it takes only x - r and x + r, the left and right columns of the
            // ring; for example, r = 2 and x = 10 give u = 8 and 12, with v from y - 2 to y + 2.
            for (int u = x - r; u <= x + r; u += r + r) {

                for (int v = y - r; v <= y + r; ++v) {

                    if (orders.isInside(u, v)) {

                        if (orders.canMoveTo(Domain.GROUND, u, v, x, y)) {

                            // A squared distance orders cells the same way as the true distance,
                            // so no square root is needed for the comparison.
                            score = position.distanceSquaredTo(u, v);

                            if (score < bestScore) {

                                bestScore = score;
                                // Row-major index, which the callers decode with % and / on the
                                // same width.
                                tile = (v * orders.getWidth()) + u;
                            }
                        }
                    }
                }
            }

            // Top and bottom rows; the four corners were already tested by the column pass, and
            // the strict comparison leaves the result unchanged when they are tested again.
            for (int v = y - r; v <= y + r; v += r + r) {

                for (int u = x - r; u <= x + r; ++u) {

                    if (orders.isInside(u, v)) {

                        if (orders.canMoveTo(Domain.GROUND, u, v, x, y)) {

                            score = position.distanceSquaredTo(u, v);

                            if (score < bestScore) {

                                bestScore = score;
                                tile = (v * orders.getWidth()) + u;
                            }
                        }
                    }
                }
            }
        }

        return tile;
    }

    /**
     * Same ring search as findNearestGroundTile, but it requires a water move to (x, y).
     */
    private final int findNearestWaterTile(final UnitOrders orders, final Point position, final int x, final int y) {

        float score;

        // Returns -1 when no ring cell passes the water move check; the callers then leave found
        // false, which drops the group.
        int tile = -1;
        float bestScore = Float.MAX_VALUE;

        for (int r = 4; r >= 1; --r) {

            for (int u = x - r; u <= x + r; u += r + r) {

                for (int v = y - r; v <= y + r; ++v) {

                    if (orders.isInside(u, v)) {

                        if (orders.canMoveTo(Domain.WATER, u, v, x, y)) {

                            score = position.distanceSquaredTo(u, v);

                            if (score < bestScore) {

                                bestScore = score;
                                tile = (v * orders.getWidth()) + u;
                            }
                        }
                    }
                }
            }

            for (int v = y - r; v <= y + r; v += r + r) {

                for (int u = x - r; u <= x + r; ++u) {

                    if (orders.isInside(u, v)) {

                        if (orders.canMoveTo(Domain.WATER, u, v, x, y)) {

                            score = position.distanceSquaredTo(u, v);

                            if (score < bestScore) {

                                bestScore = score;
                                tile = (v * orders.getWidth()) + u;
                            }
                        }
                    }
                }
            }
        }

        return tile;
    }
}
