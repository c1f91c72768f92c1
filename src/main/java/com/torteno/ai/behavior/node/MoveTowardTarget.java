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
 * Behavior used to pick a move along the direction between our unit and the nearest enemy unit whose reach
 * covers us and that outguns us.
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
		final Unit unit = context.getUnit();
		final Hex unitHex = unit.getHex();
		Unit foundOpponent = null;
		float opponentDistanceSquared = Float.MAX_VALUE;
		// find the nearest enemy unit whose reach covers us
		final UnitList opponentList = context.getOrders().getEnemyUnits();
		final EntityPoint unitPoint = unit.getPosition();
		for (int opponentIndex = 0; opponentIndex < opponentList.size(); ++opponentIndex)
		{
			final Unit testOpponent = opponentList.get(opponentIndex);
			final float distanceSquared = unitPoint.distanceSquaredTo(testOpponent.getPosition());
			// Strict comparison, so on equal distance the earlier list entry is kept. The range
			// test runs only for units nearer than the best so far.
			if (distanceSquared < opponentDistanceSquared)
			{
				// only consider units we have a cost advantage to
				final int reach = testOpponent.getHex().getReach();
				if (distanceSquared <= reach * reach && unitHex.isOutgunnedBy(testOpponent.getHex()))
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
			float deltaX = unitPoint.getX() - opponentPoint.getX();
			float deltaY = unitPoint.getY() - opponentPoint.getY();
			float length = (float) Math.sqrt(opponentDistanceSquared);
			// When the opponent sits on us the direction is undefined. A diagonal chosen at random
			// is used instead, normalized by its length of about 1.414.
			if (length < 0.0001f)
			{
				deltaX = (context.getOrders().getRandom().nextBoolean()) ? 1.0f : -1.0f;
				deltaY = (context.getOrders().getRandom().nextBoolean()) ? 1.0f : -1.0f;
				length = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			}
			final float directionX = deltaX / length;
			final float directionY = deltaY / length;
			final UnitOrders orders = context.getOrders();
			// try distances from 4 down to 1 along the direction
			for (int distance = 4; distance > 0; --distance)
			{
				// The cast truncates toward zero: direction (0.6, 0.8) at step 4 gives cell (2,
				// 3).
				final int goalX = (int) (unitPoint.getX() + distance * directionX);
				final int goalY = (int) (unitPoint.getY() + distance * directionY);
				if (orders.isInside(goalX, goalY) && orders.canReachAt(unit, goalX, goalY))
				{
					if (unit.getActiveMove() == null || unit.getActiveMove().getX() != goalX || unit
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
