package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Always;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.pathing.EntityPoint;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

/**
 * Behavior used to pick a move along the direction between our unit and the nearest ready unit whose capacity range
 * covers us and that we have a cost advantage to.
 */
public final strictfp class MoveTowardTarget extends Always
{
	public MoveTowardTarget()
	{
		super();
	}

	@Override
	public strictfp void reset()
	{
	}

	@Override
	public strictfp Status run(final Context context)
	{
		final Unit hostUnit = context.getUnit();
		final Hex hostHex = hostUnit.getHex();
		Unit foundOpponent = null;
		float opponentDistanceSquared = Float.MAX_VALUE;
		// find the nearest ready unit whose capacity range reaches us
		final UnitList opponentList = context.getOrders().getReadyUnits();
		final EntityPoint hostPoint = hostUnit.getPosition();
		for (int opponentIndex = 0; opponentIndex < opponentList.size(); ++opponentIndex)
		{
			final Unit testOpponent = opponentList.get(opponentIndex);
			final float distanceSquared = hostPoint.distanceSquaredTo(testOpponent.getPosition());
			// Strict comparison, so on equal distance the earlier list entry is kept. The range
			// test runs only for units nearer than the best so far.
			if (distanceSquared < opponentDistanceSquared)
			{
				// only consider units we have a cost advantage to
				final int screenRange = testOpponent.getHex().getCapacity();
				if (distanceSquared <= screenRange * screenRange && hostHex.hasCostAdvantageTo(testOpponent.getHex()))
				{
					foundOpponent = testOpponent;
					opponentDistanceSquared = distanceSquared;
				}
			}
		}
		// if we found one, take the direction from it to us
		if (foundOpponent != null)
		{
			final EntityPoint opponentPoint = foundOpponent.getPosition();
			float deltaX = hostPoint.getX() - opponentPoint.getX();
			float deltaY = hostPoint.getY() - opponentPoint.getY();
			float valueDistance = (float) Math.sqrt(opponentDistanceSquared);
			// When the opponent sits on us the direction is undefined. A diagonal chosen at random
			// is used instead, normalized by its length of about 1.414.
			if (valueDistance < 0.0001f)
			{
				deltaX = (context.getOrders().getRandom().nextBoolean()) ? 1.0f : -1.0f;
				deltaY = (context.getOrders().getRandom().nextBoolean()) ? 1.0f : -1.0f;
				valueDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			}
			final float sectorX = deltaX / valueDistance;
			final float sectorY = deltaY / valueDistance;
			final UnitOrders orders = context.getOrders();
			// try distances from 4 down to 1 along the direction
			for (int distance = 4; distance > 0; --distance)
			{
				// The cast truncates toward zero: direction (0.6, 0.8) at step 4 gives cell (2,
				// 3).
				final int goalX = (int) (hostPoint.getX() + distance * sectorX);
				final int goalY = (int) (hostPoint.getY() + distance * sectorY);
				if (orders.isInside(goalX, goalY) && orders.canReachAt(hostUnit, goalX, goalY))
				{
					if (hostUnit.getActiveMove() == null || hostUnit.getActiveMove().getX() != goalX || hostUnit
						.getActiveMove().getY() != goalY)
					{
						// Aims at the cell center, and is called only when the active move does
						// not already end at that cell.
						context.orderMove(goalX + 0.5f, goalY + 0.5f);
					}
					return Status.SUCCESS;
				}
			}
		}
		// Also returned when no opponent qualifies or no step fits.
		return Status.FAILURE;
	}
}
