package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.MissionType;
import com.torteno.ai.tree.ConditionNode;
import com.torteno.ai.tree.TickContext;
import com.torteno.ai.tree.TreeContext;

/**
 * Lets the branch run only when the current task's mission is COMMANDO.
 */
public final strictfp class CommandoCondition extends ConditionNode
{
	public CommandoCondition(TreeContext context)
	{
		super(context);
	}

	@Override
	public String getName() { return "CCOM"; }

	@Override
	public boolean canExecute(TickContext context)
	{
		return (context.getTask().getMission() == MissionType.COMMANDO);
	}
}
