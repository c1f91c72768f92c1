package com.torteno.ai.tasks;

import com.torteno.ai.tree.ActionNode;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.ai.planner.model.MissionType;
import com.torteno.ai.planner.model.TargetAssignment;
import com.torteno.ai.planner.model.TaskList;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.pathing.Point;

/**
 * Task node 'IEXP' that picks a random position to explore and assigns a
 * unit to it, or a host that can build one.
 */
public final strictfp class ExploreAction extends ActionNode {
	/**
	 * Returns this node method name.
	 *
	 * @return the node name
	 */
	@Override
	public String getName() {
		return "IEXP";
	}

	/**
	 * Resets this node.
	 */
	@Override
	public void reset() {
	}

	/**
	 * Executes this node.
	 *
	 * @param ctx the context for this tick
	 * @return the node status
	 */
	@Override
	public Status execute(final Context ctx) {
		float x = 0.0f;
		float y = 0.0f;
		boolean shouldExplore;
		Scenario scenario;
		Domain domain;
		UnitOrders orders;
		Unit unit;
		Point point = null;
		TaskList plans;
		UnitList units;
		UnitGroup group;
		Unit candidate;
		OccupancyGrid grid;
		float dist;
		int best;

		// Each attempt draws a new random target. After five failed attempts the node returns no
		// status.
		for (int tries = 0; tries < 5; ++tries) {
			// Get some important context variables
			orders = ctx.getOrders();

			scenario = orders.getScenario();
			plans = orders.getPlans();

			// See if we can find an open spot to explore
			grid = ctx.getOrders().getPlayer().getGrid();

			shouldExplore = false;

			// Up to 32 random cells are tried. The first one not marked primary and not already an
			// explore target is used.
			for (int i = 0; i < 32 && !shouldExplore; ++i) {
				// The +0.5 puts the target half a unit into the chosen cell. The (int) casts below
				// recover the cell.
				x = 0.5f + orders.getRandom().nextInt(orders.getWidth());
				y = orders.getRandom().nextInt(orders.getHeight()) + 0.5f;

				if ((!grid.isPrimaryAt((int) x, (int) y)) && (plans.countAt(MissionType.EXPLORE, x, y) == 0)) {
					shouldExplore = true;
				}
			}

			// If no free cell was found in 32 draws, the remaining attempts are skipped too.
			if (!shouldExplore) {
				break;
			}

			// Pick the domain from the terrain at the target
			if (orders.isPassable((int) x, (int) y)) {
				domain = Domain.GROUND;
			} else {
				domain = Domain.WATER;
			}

			// Get the list of pending units
			units = ctx.getOrders().getPending();

			best = Integer.MAX_VALUE;
			unit = null;

			for (int i = 0; i < units.size(); ++i) {
				candidate = units.get(i);

				if (candidate.getHex().getTerrain() != domain) {
					continue;
				}

				// The distance is truncated to an int. For example, 12.2 and 12.9 both become 12,
				// and the unit found first keeps the tie.
				dist = (int) candidate.getPosition().distanceSquaredTo(x, y);

				if ((dist < best) && (orders.canReachAt(candidate, x, y))) {
					unit = candidate;
					best = (int) dist;
				}
			}

			// See if we have a unit to handle it
			if (unit != null) {
				ctx.getTask().setPosition(x, y);

				group = UnitGroup.create();

				ctx.getTask().getGroups().add(group);
				ctx.getOrders().collectDependencies(group.getUnits(), unit);

				return Status.SUCCESS;
			}

			// Still none available: look for a host that can build one
			best = Integer.MAX_VALUE;

			units = ctx.getOrders().getLocalUnits();

			for (int j = 0; j < units.size(); ++j) {
				candidate = units.get(j);

				// Only hosts with fewer children than their hex's supply count can still produce a
				// unit.
				if (candidate.getChildren().size() < candidate.getHex().getSupplyCount()) {
					point = candidate.getPosition();

					dist = (int) point.distanceSquaredTo(x, y);

					// Check shortest distance and that the host is from the same domain
					if ((dist < best) && (((domain == Domain.GROUND) && (candidate.getHex() == scenario.getRoles().getLandHex())) || ((domain == Domain.WATER) && (candidate.getHex() == scenario.getRoles().getSeaHex())))) {
						// Check that the target can be reached from the host
						if (orders.canMoveTo(domain, point.getX(), point.getY(), x, y)) {
							unit = candidate;
							best = (int) dist;
						}
					}
				}
			}

			if (unit != null) {
				Hex build;
				boolean canBuild;

				// Only a land-hex host for a ground target builds infantry. Every other host tries
				// support first, then raid.
				if ((domain == Domain.GROUND) && (unit.getHex() == scenario.getRoles().getLandHex())) {
					// Ground hosts build an infantry unit
					if (ctx.canBuild(unit, scenario.getRoles().getInfantryHex())) {
						build = scenario.getRoles().getInfantryHex();

						ctx.build(unit, build);

						canBuild = true;
					} else {
						build = null;

						canBuild = false;
					}
				} else {
					// Otherwise try a support unit, then a raid unit
					if (ctx.canBuild(unit, scenario.getRoles().getSupportHex())) {
						build = scenario.getRoles().getSupportHex();

						ctx.build(unit, build);

						canBuild = true;
					} else if (ctx.canBuild(unit, scenario.getRoles().getRaidHex())) {
						build = scenario.getRoles().getRaidHex();

						ctx.build(unit, build);

						canBuild = true;
					} else {
						build = null;

						canBuild = false;
					}
				}

				// Issue scouting order
				if (canBuild) {
					ctx.getTask().setPosition(x, y);

					group = UnitGroup.create();

					ctx.getTask().getGroups().add(group);
					// No unit exists yet, so the group records the host and the hex to build
					// instead of collecting units.
					group.getAssignments().add(TargetAssignment.of(unit, build));

					return Status.SUCCESS;
				}
			}
		}

		return null;
	}
}
