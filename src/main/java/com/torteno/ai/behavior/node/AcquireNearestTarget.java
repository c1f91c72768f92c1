package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Always;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.pathing.EntityPoint;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

/**
 * Behavior used to send a unit to the nearest local unit it can join and reach. Returns success when the unit is
 * already inside a host and failure when no such unit was found.
 */
public final strictfp class AcquireNearestTarget extends Always
{
	public AcquireNearestTarget()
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
		if (unit.getPosition().getSource() != null)
		{
			// already inside a host
			return (Status.SUCCESS);
		}
		Unit host = null;
		float hostDistance = Float.MAX_VALUE;
		final EntityPoint position = unit.getPosition();
		// find the nearest local unit we can join
		final UnitList localUnits = context.getOrders().getLocalUnits();
		for (int unitIndex = 0; unitIndex < localUnits.size(); ++unitIndex)
		{
			final Unit candidate = localUnits.get(unitIndex);
			// Joinability is checked before reachability, and a unit must pass both.
			if (!candidate.canJoinGroup(unit))
			{
				continue;
			}
			if (!context.getOrders().canReach(unit, candidate))
			{
				continue;
			}
			final float distance = candidate.getPosition().distanceSquaredTo(position);
			// Strict comparison, so on equal distance the earlier local unit is kept.
			if (distance < hostDistance)
			{
				hostDistance = distance;
				host = candidate;
			}
		}
		if (host != null)
		{
			// orderTo is called only when the active move does not already target the chosen
			// unit. Null is returned either way.
			if (unit.getActiveMove() == null || unit.getActiveMove().getSource() != host)
			{
				context.orderTo(host);
			}
			return (null);
		}
		// Failure is returned only when no local unit is both joinable and reachable.
		return (Status.FAILURE);
	}
}
