package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Always;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.combat.unit.Unit;

/**
 * Behavior that moves a supply unit to the group's position, or else sends the unit to the group's strongest unit
 * once that one has reached the group's position.
 */
public final strictfp class MoveToTargetPosition extends Always
{
	public MoveToTargetPosition()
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
		final UnitGroup group = context.getGroup();
		final Unit unit = context.getUnit();
		if (unit.getHex().hasSupply())
		{
			// Compares cells, so moving within the group's cell triggers nothing.
			if (!unit.getPosition().isSameCell(group.getPosition()))
			{
				// Skipped when the active move already ends in the group's cell.
				if (unit.getActiveMove() == null || !unit.getActiveMove().isSameCell(group.getPosition()))
				{
					context.orderMove(group.getPosition().getX(), group.getPosition().getY());
				}
			}
		}
		else
		{
			final Unit strongestUnit = group.strongestUnit();
			// Non-supply units act only when a strongest unit exists and accepts them.
			if (strongestUnit != null && strongestUnit.canJoinGroup(unit))
			{
				// only when not already inside it and it has reached the group's position: it stands
				// in that cell, with no move or one that ends there
				if (unit.getPosition().getSource() != strongestUnit && (strongestUnit.getActiveMove() == null || strongestUnit
					.getActiveMove().isSameCell(group.getPosition())) && strongestUnit.getPosition().isSameCell(group.getPosition()))
				{
					// orderTo is called only when the active move does not already target the
					// strongest unit.
					if (unit.getActiveMove() == null || unit.getActiveMove().getSource() != strongestUnit)
					{
						context.orderTo(strongestUnit);
					}
				}
			}
		}
		return (null);
	}
}
