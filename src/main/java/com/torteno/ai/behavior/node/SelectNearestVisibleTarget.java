package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Always;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.pathing.EntityPoint;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

/**
 * Behavior used to target the nearest enemy unit within our reach that we outgun.
 */
public final strictfp class SelectNearestVisibleTarget extends Always
{
	public SelectNearestVisibleTarget()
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
		Unit goal = null;
		final UnitList targets = context.getOrders().getEnemyUnits();
		final EntityPoint unitPosition = unit.getPosition();
		final int capacity = unit.getHex().getReach();
		// Shrinks to each accepted distance, so each later unit must be at least as near. On equal
		// distance the later one wins.
		float maxDistance = capacity * capacity;
		for (int index = 0; index < targets.size(); ++index)
		{
			final Unit target = targets.get(index);
			final float distance = unitPosition.distanceSquaredTo(target.getPosition());
			if (distance <= maxDistance && unitHex.outguns(target.getHex()))
			{
				maxDistance = distance;
				goal = target;
			}
		}
		if (goal != null)
		{
			// orderTo is called only when the active move does not already target goal. Success
			// is returned either way.
			if (unit.getActiveMove() == null || unit.getActiveMove().getSource() != goal)
			{
				context.orderTo(goal);
			}
			return (Status.SUCCESS);
		}
		return (Status.FAILURE);
	}
}
