package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Node;
import com.torteno.combat.unit.Unit;

/**
 * Conditional used to check whether a unit without range is weakened.
 */
public final strictfp class IsLowHealth extends GuardDecorator
{
	public IsLowHealth(final Node child)
	{
		super(child);
	}

	@Override
	public strictfp boolean check(final Context context)
	{
		final Unit unit = context.getUnit();
		// Units with range are never counted as weak here.
		if (unit.getHex().hasRange())
		{
			return (false);
		}
		// weak at a quarter of full strength or less, or below full strength while inside a host
		final int health = unit.getStrength();
		final int maximumHealth = unit.getHex().getMaxStrength();
		// The shift is a floor quarter: maximum 10 gives 2, so health of 2 or less is weak. Inside
		// a host, any loss counts.
		return (health <= maximumHealth >> 2 || (unit.getPosition().getSource() != null && health < maximumHealth));
	}
}
