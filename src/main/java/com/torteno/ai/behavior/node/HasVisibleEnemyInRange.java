package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Node;
import com.torteno.pathing.EntityPoint;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

/**
 * Conditional used to check if there's an enemy unit, within its own reach of us, that
 * outguns us.
 */
public final strictfp class HasVisibleEnemyInRange extends GuardDecorator
{
	public HasVisibleEnemyInRange(final Node child)
	{
		super(child);
	}

	@Override
	public strictfp boolean check(final Context context)
	{
		// an engaged group keeps to its engagement
		if (context.resolve() && context.getGroup().isEngaged())
		{
			return (false);
		}
		final Unit unit = context.getUnit();
		final Hex unitHex = unit.getHex();
		if (unitHex.hasRange() || unit.getPosition().getSource() != null)
		{
			return (false);
		}
		final UnitList targets = context.getOrders().getEnemyUnits();
		final EntityPoint unitPosition = unit.getPosition();
		for (int index = 0; index < targets.size(); ++index)
		{
			final Unit target = targets.get(index);
			// Range comes from each candidate's own reach, not ours, so a unit passes when we
			// stand inside its reach.
			final int capacity = target.getHex().getReach();
			final int maxDistance = capacity * capacity;
			final float distance = unitPosition.distanceSquaredTo(target.getPosition());
			// Uses isOutgunnedBy, the reverse direction of the check in HasTargetInRange.
			if (distance <= maxDistance && unitHex.isOutgunnedBy(target.getHex()))
			{
				return (true);
			}
		}
		return (false);
	}
}
