/*
 * check is true only when the current task's mission is CAPTURE, and the given child node is
 * passed to GuardDecorator.
 */
package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.MissionType;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Node;

public final strictfp class CaptureCondition extends GuardDecorator
{
	public CaptureCondition(Node child)
	{
		super(child);
	}

	@Override
	public String getName() { return "CCAP"; }

	@Override
	public boolean check(Context context)
	{
		return (context.getTask().getMission() == MissionType.CAPTURE);
	}
}
