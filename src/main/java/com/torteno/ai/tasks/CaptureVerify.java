package com.torteno.ai.tasks;

import com.torteno.ai.tree.ActionNode;
import com.torteno.ai.tree.NodeStatus;
import com.torteno.ai.tree.TickContext;

/**
 * Succeeds only if some group of the task holds special units; fails the branch otherwise.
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
	public NodeStatus execute(TickContext context)
	{
		return (context.getTask().getGroups().anyHasSpecialUnits() ? NodeStatus.SUCCESS : NodeStatus.FAILURE);
	}
}
