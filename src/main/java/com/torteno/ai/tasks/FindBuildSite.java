package com.torteno.ai.tasks;

import com.torteno.ai.tree.ActionNode;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.ai.planner.model.InfluenceMap;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.game.session.OccupancyGrid;

/**
 * Task node 'ICOM' that assigns a qualifying pending unit to the task and
 * picks a nearby cell with lower influence as the task position.
 */
public final strictfp class FindBuildSite extends ActionNode {
	/**
	 * Returns this node method name.
	 *
	 * @return the node name
	 */
	@Override
	public String getName() {
		// The name string is returned as is; keep it unchanged along with the other node names.
		return "ICOM";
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
		UnitOrders orders;
		UnitList units;
		Unit unit;
		Unit candidate;
		InfluenceMap influence;
		float best;
		float value;
		UnitGroup group;
		OccupancyGrid grid;
		float positionX;
		float positionY;
		boolean found;
		int cellSize;
		int centerX;
		int centerY;
		int x;
		int y;

		orders = ctx.getOrders();
		units = ctx.getOrders().getPending();

		// Look for the first pending unit whose type qualifies for this task
		unit = null;

		for (int i = 0; i < units.size(); ++i) {
			candidate = units.get(i);

			// Only the first pending unit on a bridge hex is taken, so list order decides which
			// unit gets the task.
			if (candidate.getHex().isBridgeHex()) {
				unit = candidate;

				break;
			}
		}

		// With no qualifying pending unit the node returns no status and leaves the position
		// unset.
		if (unit == null) {
			return null;
		}

		influence = orders.getGrid();

		// The search starts from the unit's own blurred influence, so a cell must be strictly
		// lower to win. If none is, found stays false.
		best = influence.blurredAt(unit.getPosition());

		grid = orders.getPlayer().getGrid();

		cellSize = influence.getCellSize();

		positionX = 0.0f;
		positionY = 0.0f;

		found = false;

		// Search the cells around the unit, two cells in each direction
		centerX = (int) unit.getPosition().getX();
		centerY = (int) unit.getPosition().getY();

		// This samples a 5 by 5 pattern spaced one cell apart. For example, cellSize 4 and centerX
		// 10 give x = 2, 6, 10, 14, 18.
		for (y = centerY - (cellSize * 2); y <= (centerY + (cellSize * 2)); y += cellSize) {
			for (x = centerX - (cellSize * 2); x <= (centerX + (cellSize * 2)); x += cellSize) {
				// Offsets near the map edge can fall outside, so they are filtered before any
				// lookup.
				if (orders.isInside(x, y)) {
					value = influence.blurredCellAt(x, y);

					if ((value < best) && (grid.isSecondaryAt(x, y)) && (!orders.isBlocked(x, y)) && orders.canReachAt(unit, x, y)) {
						best = value;

						// The chosen spot is offset half a unit from the sampled integer
						// coordinate.
						positionY = y + 0.5f;
						positionX = x + 0.5f;

						found = true;
					}
				}
			}
		}

		if (found) {
			ctx.getTask().setPosition(positionX, positionY);

			group = UnitGroup.create();

			ctx.getTask().getGroups().add(group);
			ctx.getOrders().collectDependencies(group.getUnits(), unit);

			return Status.SUCCESS;
		} else {
			return null;
		}
	}
}
