/*
 * check is true only when the current task's mission is ATTACK, and the given child node is passed
 * to GuardDecorator.
 */
package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.MissionType;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Node;

public final strictfp class AttackCondition extends GuardDecorator
{
	public AttackCondition(Node child)
	{
		super(child);
	}

	@Override
	public String getName() { return "CATT"; }

	@Override
	public boolean check(Context context)
	{
		return (context.getTask().getMission() == MissionType.ATTACK);
	}
}
