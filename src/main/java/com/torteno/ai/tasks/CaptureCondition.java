package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.MissionType;
import com.torteno.ai.tree.ConditionNode;
import com.torteno.ai.tree.TickContext;
import com.torteno.ai.tree.TreeContext;

/**
 * Lets the branch run only when the current task's mission is CAPTURE.
 */
public final strictfp class CaptureCondition extends ConditionNode
{
	public CaptureCondition(TreeContext context)
	{
		super(context);
	}

	@Override
	public String getName() { return "CCAP"; }

	@Override
	public boolean canExecute(TickContext context)
	{
		return (context.getTask().getMission() == MissionType.CAPTURE);
	}
}
