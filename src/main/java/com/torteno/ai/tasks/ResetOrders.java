package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.Task;
import com.torteno.ai.tree.ActionNode;
import com.torteno.ai.tree.NodeStatus;
import com.torteno.ai.tree.TickContext;

public final strictfp class ResetOrders extends ActionNode
{
	/**
	 * Removes the current order for this task, if any
	 */
	public ResetOrders()
	{
		super();
	}

	@Override
	public String getName() { return "RSET"; }

	@Override
	public void reset() {}

	@Override
	public NodeStatus execute(TickContext context)
	{
		Task task = context.getTask();
		// Clears position and groups so the next order starts from an empty task. Always returns
		// SUCCESS.
		task.clearPosition();
		task.getGroups().clear();
		return NodeStatus.SUCCESS;
	}
}
