package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Node;
import com.torteno.ai.planner.model.OrderPhase;

/**
 * Conditional used to check if the group's stance is unloading from a host.
 */
public final strictfp class IsUnloadingFromHost extends GuardDecorator
{
	public IsUnloadingFromHost(final Node child)
	{
		super(child);
	}

	@Override
	public strictfp boolean check(final Context context)
	{
		// Requires a non-null group, and passes only for the unload-from-host stance.
		return (context.getGroup().getStance() == OrderPhase.UNLOAD_FROM_HOST);
	}
}
