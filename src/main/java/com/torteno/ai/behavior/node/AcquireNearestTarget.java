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
		final Unit hostUnit = context.getUnit();
		if (hostUnit.getPosition().getSource() != null)
		{
			// already inside a host
			return (Status.SUCCESS);
		}
		Unit hostGoal = null;
		float hostDistance = Float.MAX_VALUE;
		final EntityPoint hostPoint = hostUnit.getPosition();
		// find the nearest local unit we can join
		final UnitList localUnits = context.getOrders().getLocalUnits();
		for (int unitIndex = 0; unitIndex < localUnits.size(); ++unitIndex)
		{
			final Unit testUnit = localUnits.get(unitIndex);
			// Joinability is checked before reachability, and a unit must pass both.
			if (!testUnit.canJoinGroup(hostUnit))
			{
				continue;
			}
			if (!context.getOrders().canReach(hostUnit, testUnit))
			{
				continue;
			}
			final float unitDistance = testUnit.getPosition().distanceSquaredTo(hostPoint);
			// Strict comparison, so on equal distance the earlier local unit is kept.
			if (unitDistance < hostDistance)
			{
				hostDistance = unitDistance;
				hostGoal = testUnit;
			}
		}
		if (hostGoal != null)
		{
			// orderTo is called only when the active move does not already target the chosen
			// unit. Null is returned either way.
			if (hostUnit.getActiveMove() == null || hostUnit.getActiveMove().getSource() != hostGoal)
			{
				context.orderTo(hostGoal);
			}
			return (null);
		}
		// Failure is returned only when no local unit is both joinable and reachable.
		return (Status.FAILURE);
	}
}
