package com.torteno.ai.tasks;

import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.ai.planner.model.OrderPhase;
import com.torteno.ai.planner.model.Task;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.game.session.Player;
import com.torteno.combat.unit.Unit;

/**
 * Task node 'MENG' that sends the task groups after the target unit, or to
 * the task position if there is no target unit.
 */
public final strictfp class AdvanceAndRetreat extends UnitGroupTask {
	/** Non-zero once this node has issued its orders. */
	private int started;

	/** The start time of this unit group task. */
	private float startTime;

	/** The number of times this unit group task has run since it started. */
	private int stallCount;

	/**
	 * Returns this node method name.
	 *
	 * @return the node name
	 */
	@Override
	public String getName() {
		return "MENG";
	}

	/**
	 * Resets this node.
	 */
	@Override
	public void reset() {
		// Clearing started makes the next run issue fresh orders and restart the timeout.
		started = 0;
	}

	/**
	 * Executes this node.
	 *
	 * @param ctx the context for this tick
	 * @return the node status
	 */
	@Override
	public Status execute(final Context ctx) {
		Unit enemy;
		Task task;
		UnitGroupList groups;
		UnitGroup group;
		Player player;
		Player owner;
		boolean allComplete;
		boolean anyPort;
		boolean airfield;

		player = ctx.getOrders().getPlayer();

		task = ctx.getTask();

		enemy = task.getTargetUnit();

		if (started == 0) {
			// The timeout is measured from the run that issued the orders.
			startTime = ctx.getOrders().getTime();
			stallCount = 0;

			// Nothing to do if the target's owner is no longer a valid target
			if ((enemy != null) && (enemy.getOwner() != null) && (!player.isValidTarget(enemy.getOwner()))) {
				return Status.SUCCESS;
			}

			groups = task.getGroups();

			for (int i = 0; i < groups.size(); ++i) {
				group = groups.get(i);

				// Target the unit if there is one, else move to the task position
				if (enemy != null) {
					group.setTargetUnit(enemy);
				} else {
					group.setPosition(task.getPosition().getX(), task.getPosition().getY());
				}

				group.setStance(OrderPhase.MOVE_TO_POSITION);
				group.setEngaged(false);
			}

			started = 1;
		} else {
			// This counts the runs after the first one. The first run never reaches the timeout
			// check.
			++stallCount;

			if (enemy != null) {
				owner = enemy.getOwner();

				groups = task.getGroups();

				anyPort = groups.anyHasPortUnits();
				airfield = enemy.getHex().isAirfieldHex();

				// When port units chase an enemy on an airfield hex, a destroyed enemy or a missing
				// owner does not end the task. Only an owner that is no longer valid does.
				if (anyPort && airfield) {
					if ((owner != null) && (!player.isValidTarget(owner))) {
						allComplete = true;
					} else {
						allComplete = false;
					}
				} else {
					// Stop if the enemy unit is destroyed, has no owner or is no
					// longer a valid target
					if ((enemy.isDestroyed()) || (owner == null) || (!player.isValidTarget(owner))) {
						allComplete = true;
					} else {
						allComplete = false;
					}
				}

				if (allComplete) {
					return Status.SUCCESS;
				}
			} else {
				// Determine if all groups have reached their position
				allComplete = true;

				groups = task.getGroups();

				for (int i = 0; i < groups.size(); ++i) {
					group = groups.get(i);

					// 7.0 is a squared distance, about 2.65 units. Every group's strongest unit
					// must be within it.
					if (group.strongestUnit().getPosition().distanceSquaredTo(group.getPosition()) >= 7.0f) {
						allComplete = false;

						break;
					}
				}

				if (allComplete) {
					return Status.SUCCESS;
				}
			}

			// Give up once the order has run for a long time and at least
			// five times
			if (startTime + 180.0 < ctx.getOrders().getTime()) {
				if (stallCount >= 5) {
					return Status.FAILURE;
				}
			}
		}

		// No status is returned while the groups are still moving.
		return null;
	}
}
