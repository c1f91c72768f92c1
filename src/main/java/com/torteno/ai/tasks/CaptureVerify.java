package com.torteno.ai.tasks;

import com.torteno.ai.tree.ActionNode;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;

/**
 * Succeeds only if some group of the task holds port units; fails the branch otherwise.
 */
public final strictfp class CaptureVerify extends ActionNode
{
	public CaptureVerify()
	{
		super();
	}

	@Override
	public String getName() { return "VCAP"; }

	@Override
	public void reset() {}

	@Override
	public Status execute(Context context)
	{
		return (context.getTask().getGroups().anyHasPortUnits() ? Status.SUCCESS : Status.FAILURE);
	}
}
