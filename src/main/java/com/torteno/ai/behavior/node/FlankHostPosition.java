package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Always;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.pathing.EntityPoint;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.toolkit.engine.system.log.Log;

/**
 * Behavior used to move a unit out of its host: out of a city host each occupant takes its own free neighbor cell,
 * out of other known hosts it moves to the group's position.
 */
public final class FlankHostPosition extends Always
{
	/**
	 * Index 0 is the host cell, 1 to 8 the ring around it, and 9 to 24 the ring two cells out.
	 * Cells are searched in this order.
	 */
	private static final int[][] NEIGHBOR_OFFSETS = { {0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {-1, 1}, {-1, -1}, {1, 1}, {1, -1}, {-2, 2},
			{-1, 2}, {0, 2}, {1, 2}, {2, 2}, {2, 1}, {2, 0}, {2, -1}, {2, -2}, {1, -2}, {0, -2}, {-1, -2}, {-2, -2}, {-2, -1}, {-2, 0}, {-2, 1} };

	@Override
	public strictfp void reset()
	{
	}

	@Override
	public strictfp Status run(final Context context)
	{
		final Scenario scenario = context.getOrders().getScenario();
		final UnitGroup group = context.getGroup();
		final Unit unit = context.getUnit();
		// only for a unit without an active move inside a host of its group
		final Unit host = unit.getPosition().getSource();
		// Acts only when the host belongs to the group and this unit has no active move.
		if (host == null || !group.getUnits().contains(host) || unit.getActiveMove() != null)
		{
			return (null);
		}
		final Hex hostHex = host.getHex();
		if (hostHex == scenario.getRoles().getCityHex())
		{
			final UnitOrders orders = context.getOrders();
			final EntityPoint hostPoint = host.getPosition();
			// Children minus one. With three children this is 2, so the search passes two free
			// cells and takes the third.
			final int occupants = host.getChildren().size() - 1;
			final int hostX = (int) hostPoint.getX();
			final int hostY = (int) hostPoint.getY();
			// skip the host's own cell
			int offsetIndex = 1;
			int setIndex = 0;
			int lastIndex = 0;
			for (; offsetIndex < NEIGHBOR_OFFSETS.length; ++offsetIndex)
			{
				final int offsetX = hostX + NEIGHBOR_OFFSETS[offsetIndex][0];
				final int offsetY = hostY + NEIGHBOR_OFFSETS[offsetIndex][1];
				if (!orders.isInside(offsetX, offsetY))
				{
					continue;
				}
				// A cell counts as free only if it is inside the map and a ground move from the
				// host cell reaches it.
				if (!orders.canMoveTo(Domain.GROUND, hostX, hostY, offsetX, offsetY))
				{
					continue;
				}
				if (setIndex < occupants)
				{
					++setIndex;
					lastIndex = offsetIndex;
					continue;
				}
				break;
			}
			// with too few free cells, fall back to the last free one found
			if (offsetIndex >= NEIGHBOR_OFFSETS.length)
			{
				// If no cell was free, lastIndex stays 0 and the unit is sent to the host's own
				// cell.
				offsetIndex = lastIndex;
			}
			// The 0.5 offsets aim at the cell center.
			context.orderMove(hostX + NEIGHBOR_OFFSETS[offsetIndex][0] + 0.5f, hostY + NEIGHBOR_OFFSETS[offsetIndex][1] + 0.5f);
		}
		else if (hostHex == scenario.getRoles().getForestHex())
		{
			final EntityPoint groupPoint = group.getPosition();
			context.orderMove(groupPoint.getX(), groupPoint.getY());
		}
		else if (hostHex == scenario.getRoles().getRoadHex())
		{
			final EntityPoint groupPoint = group.getPosition();
			context.orderMove(groupPoint.getX(), groupPoint.getY());
		}
		else
		{
			// Other host types only log and issue no move.
			Log.log("Unknown host encountered: " + host);
		}
		return (null);
	}
}
