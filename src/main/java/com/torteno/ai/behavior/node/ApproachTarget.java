package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Always;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;

/**
 * Behavior used to move a unit toward its group: the strongest unit of an engaged group goes for the group's target
 * or position, the other members go to the strongest unit, and members of a group that is not engaged go for the
 * group's target or position.
 */
public final strictfp class ApproachTarget extends Always
{
	public ApproachTarget()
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
		// units with range use the shared movement
		if (NavigationHelper.hasRange(context))
		{
			return NavigationHelper.moveRangedUnit(context);
		}
		final Scenario scenario = context.getOrders().getScenario();
		final UnitGroup group = context.getGroup();
		final Unit unit = context.getUnit();
		final Hex unitHex = unit.getHex();
		final Unit host = unit.getPosition().getSource();
		// Null when the unit is outside a host. The check below reads it only when a host exists.
		final Hex hostHex = (host != null) ? host.getHex() : null;
		// only act outside a host, or inside an impassable one
		if (host == null || hostHex.isImpassable())
		{
			// In an engaged group only the strongest unit heads for the target or position, and
			// the others follow it.
			if (group.isEngaged())
			{
				final Unit strongestUnit = group.strongestUnit();
				// Identity comparison with the group's strongest unit.
				if (unit == strongestUnit)
				{
					// only when not already at or moving to the group's position
					if (!unit.getPosition().equals(group.getPosition()) && (unit.getActiveMove() == null || !unit
						.getActiveMove().equals(group.getPosition())))
					{
						final Unit target = group.getTargetUnit();
						if (target != null)
						{
							// The target is approached only when the unit can be sent to it. Otherwise
							// nothing happens, and the position is not used as a fallback.
							if (unit.canBeSentTo(target))
							{
								context.orderTo(target);
							}
						}
						else
						{
							context.orderMove(group.getPosition().getX(), group.getPosition().getY());
						}
					}
				}
				else if (unit.getActiveMove() == null || unit.getActiveMove().getSource() != strongestUnit)
				{
					// Called only when the active move does not already target the strongest unit.
					context.orderTo(strongestUnit);
				}
			}
			else
			{
				// nothing to do when already at or moving to the group's position
				if (unit.getPosition().equals(group.getPosition()) || (unit
					.getActiveMove() != null && unit.getActiveMove().equals(group.getPosition())))
				{
					return (null);
				}
				else if (unitHex == scenario.getRoles().getRoadHex() || unitHex == scenario.getRoles()
					.getCoastHex())
				{
					// Only road and coast types check alliance. The last branch goes for the
					// target regardless.
					final Unit target = group.getTargetUnit();
					// these types leave allied targets alone
					if (target != null && !unit.getOwner().isValidTarget(target.getOwner()))
					{
						return (null);
					}
					if (target != null)
					{
						if (unit.canBeSentTo(target))
						{
							context.orderTo(target);
						}
					}
					else
					{
						context.orderMove(group.getPosition().getX(), group.getPosition().getY());
					}
				}
				else
				{
					final Unit target = group.getTargetUnit();
					if (target != null)
					{
						if (unit.canBeSentTo(target))
						{
							context.orderTo(target);
						}
					}
					else
					{
						context.orderMove(group.getPosition().getX(), group.getPosition().getY());
					}
				}
			}
		}
		// Returns null on every path, including for units inside a passable host.
		return (null);
	}
}
