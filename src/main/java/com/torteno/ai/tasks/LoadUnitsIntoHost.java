package com.torteno.ai.tasks;

import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.ai.planner.model.OrderPhase;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.EntityList;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.pathing.Direction;
import com.torteno.pathing.Point;

/**
 * Task node 'LOAD' that moves task groups to a position from which their
 * units can be loaded into a host.
 */
public final strictfp class LoadUnitsIntoHost extends UnitGroupTask {
	/** Non-zero once this node has set up its groups. */
	private int initialized;

	/** The start time of this unit group task. */
	private float startTime;

	/** The number of times this unit group task has run without loading. */
	private int stallCount;

	/**
	 * Returns this node method name.
	 *
	 * @return the node name
	 */
	@Override
	public String getName() {
		return "LOAD";
	}

	/**
	 * Resets this node.
	 */
	@Override
	public void reset() {
		initialized = 0;
	}

	/**
	 * Executes this node.
	 *
	 * @param ctx the context for this tick
	 * @return the node status
	 */
	@Override
	public Status execute(final Context ctx) {
		UnitGroup group;
		UnitGroupList groups;
		Unit unit;
		Unit cargo;
		UnitList members;
		EntityList cargoTypes;
		Scenario scenario;
		float dist;
		Hex hex;
		boolean found;
		boolean finished;
		float best;
		Point[] neighbors;
		Point point;
		Point spot;
		float x;
		float y;
		Direction dir;
		Unit member;

		scenario = ctx.getOrders().getScenario();

		found = false;

		// Collect up task group parts
		groups = ctx.getTask().getGroups();

		// On the first run every group is set to wait, which makes each one pick a loading spot
		// below.
		if (initialized == 0) {
			stallCount = 0;

			for (int i = 0; i < groups.size(); ++i) {
				group = groups.get(i);

				group.setStance(OrderPhase.WAIT_FOR_ORDERS);
			}

			initialized = 1;
		}

		for (int i = 0; i < groups.size(); ++i) {
			// Use the group's strongest unit
			group = groups.get(i);

			unit = group.strongestUnit();

			// Groups whose strongest unit's hex has no supply cannot take units in and are
			// ignored.
			if (!unit.getHex().hasSupply()) {
				continue;
			}

			// Units of this group
			members = group.getUnits();

			// Unit types that this unit can take in
			cargoTypes = unit.getHex().getReachable();

			// Find the first unit of such a type that isn't already at this unit
			cargo = null;

			for (int k = 0; k < members.size(); ++k) {
				member = members.get(k);

				// A member counts only if the strongest unit's hex can take its hex type and it is
				// not already at that unit.
				if ((cargoTypes.contains(member.getHex())) && (member.getPosition().getSource() != unit)) {
					cargo = member;

					break;
				}
			}

			if (cargo == null) {
				continue;
			}

			// Groups already sent to load still count as pending, which keeps the task running
			// until their members are aboard.
			found = true;

			// Only a waiting group picks a spot. At most one group is handled per run, because
			// this branch always returns.
			if (group.getStance() == OrderPhase.WAIT_FOR_ORDERS) {
				finished = false;

				x = 0.0f;
				y = 0.0f;

				hex = unit.getHex();

				if (hex == scenario.getRoles().getTransportHex()) {
					neighbors = ctx.getOrders().getNeighbors(cargo.getPosition());

					if (neighbors != null) {
						best = Float.MAX_VALUE;
						spot = null;

						for (int k = 0; k < neighbors.length; ++k) {
							point = neighbors[k];

							// The spot minimises the sum of distances to the unit and to the cargo.
							// It must be reachable by the unit and not covered by a plan.
							dist = point.distanceTo(unit.getPosition()) + point.distanceTo(cargo.getPosition());

							// Don't forget to check if the pathway is clear
							if (dist < best) {
								if (ctx.getOrders().canReachAt(unit, point.getX(), point.getY())) {
									if (!ctx.getOrders().getPlans().isCoveredAt(point)) {
										spot = point;
										best = dist;
									}
								}
							}
						}

						if (spot != null) {
							x = spot.getX();
							y = spot.getY();

							finished = true;
						}
					}
				} else if (hex == scenario.getRoles().getHostHex()) {
					// Move directly to the cargo's position
					x = cargo.getPosition().getX();
					y = cargo.getPosition().getY();

					finished = true;
				} else if (hex == scenario.getRoles().getCarrierHex()) {
					neighbors = ctx.getOrders().getNeighbors(cargo.getPosition());

					if (neighbors != null) {
						// For carriers, only route points whose summed distance is under the range
						// hex's range minus 4 can qualify.
						best = scenario.getRoles().getRangeHex().getRange() - 4.0f;
						spot = null;

						for (int k = 0; k < neighbors.length; ++k) {
							point = neighbors[k];

							dist = point.distanceTo(unit.getPosition()) + point.distanceTo(cargo.getPosition());

							// Don't forget to check if the pathway is clear
							if (dist < best) {
								if (ctx.getOrders().canReachAt(unit, point.getX(), point.getY())) {
									spot = point;
									best = dist;
								}
							}
						}

						if (spot != null) {
							x = spot.getX();
							y = spot.getY();

							// Step the spot over water towards the unit
							for (int step = 0; step < 3; ++step) {
								dir = ctx.getOrders().traceMove(Domain.WATER, x, y, unit.getPosition().getX(), unit.getPosition().getY());

								if (dir.isValid()) {
									x += dir.getDx();
									y += dir.getDy();
								}
							}

							finished = true;
						}
					}
				} else {
					com.toolkit.engine.system.log.Log.warn("Unknown host encountered: " + unit);
				}

				if (finished) {
					group.setPosition(x, y);
					group.setStance(OrderPhase.LOAD_INTO_HOST);
					group.setEngaged(false);
				} else {
					// A group with no usable spot is dropped from the task. The return right after
					// keeps the shifted indices from being visited this run.
					groups.remove(i);
				}

				return null;
			}
		}

		// When no group has a member left to load, loading is complete.
		if (!found) {
			return Status.SUCCESS;
		}

		// Give up once loading has taken a long time and at least five runs
		if (stallCount == 0) {
			startTime = ctx.getOrders().getTime();
		}

		++stallCount;

		// Failure needs more than 180 seconds of waiting and at least five counted runs.
		if (startTime + 180.0 < ctx.getOrders().getTime()) {
			if (stallCount >= 5) {
				return Status.FAILURE;
			}
		}

		return null;
	}
}
