package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Node;
import com.torteno.ai.planner.model.OrderPhase;

/**
 * Conditional used to check if the group's stance is loading into a host.
 */
public final class IsLoadingIntoHost extends GuardDecorator
{
	public IsLoadingIntoHost(final Node child)
	{
		super(child);
	}

	@Override
	public boolean check(final Context context)
	{
		// Requires a non-null group, and passes only for the load-into-host stance.
		return (context.getGroup().getStance() == OrderPhase.LOAD_INTO_HOST);
	}
}
