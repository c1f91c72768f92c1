package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Node;
import com.torteno.ai.planner.model.OrderPhase;

/**
 * Conditional used to check if the group's stance is moving to a position.
 */
public final strictfp class IsMovingToPosition extends GuardDecorator
{
	public IsMovingToPosition(final Node child)
	{
		super(child);
	}

	@Override
	public strictfp boolean check(final Context context)
	{
		// Requires a non-null group, and passes only for the move-to-position stance.
		return (context.getGroup().getStance() == OrderPhase.MOVE_TO_POSITION);
	}
}
