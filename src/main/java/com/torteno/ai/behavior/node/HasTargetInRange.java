package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Node;
import com.torteno.pathing.EntityPoint;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

/**
 * Conditional used to check if there's an enemy unit within our reach that we outgun.
 */
public final strictfp class HasTargetInRange extends GuardDecorator
{
	public HasTargetInRange(final Node child)
	{
		super(child);
	}

	/**
	 * @param context
	 *          node context
	 * @return {@code true} if such a unit is found, {@code false} if not or if our unit has range or is inside a host
	 */
	@Override
	public boolean check(final Context context)
	{
		final Unit unit = context.getUnit();
		final Hex unitHex = unit.getHex();
		// Units with range and units inside a host never qualify. This is checked before any
		// target is scanned.
		if (unitHex.hasRange() || unit.getPosition().getSource() != null)
		{
			return (false);
		}
		final UnitList targets = context.getOrders().getEnemyUnits();
		final EntityPoint unitPosition = unit.getPosition();
		final int capacity = unit.getHex().getReach();
		// Squared distances are compared, so no square root is needed. Capacity 5 gives 25, so
		// units up to 5 away pass.
		final int maxDistance = capacity * capacity;
		for (int index = 0; index < targets.size(); ++index)
		{
			final Unit target = targets.get(index);
			final float distance = unitPosition.distanceSquaredTo(target.getPosition());
			// Returns on the first match in list order, which is not necessarily the nearest one.
			if (distance <= maxDistance && unitHex.outguns(target.getHex()))
			{
				return (true);
			}
		}
		return (false);
	}
}
