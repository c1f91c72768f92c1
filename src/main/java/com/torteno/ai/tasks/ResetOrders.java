/*
 * Clears the current task's position and its whole group list and then always returns SUCCESS, so
 * later nodes rebuild the task's groups from an empty state.
 */
package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.Task;
import com.torteno.ai.tree.ActionNode;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;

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
	public Status execute(Context context)
	{
		Task task = context.getTask();
		task.clearPosition();
		task.getGroups().clear();
		return Status.SUCCESS;
	}
}
