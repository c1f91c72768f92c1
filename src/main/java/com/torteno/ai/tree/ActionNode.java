package com.torteno.ai.tree;

import com.torteno.core.logic.ai.behavior.Always;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Status;

/**
 * Leaf of a task tree. A run is a tick, and a tick executes the node; subclasses may override tick
 * to do work around execute.
 */
public abstract strictfp class ActionNode extends Always
{
	@Override
	public Status run(Context context)
	{
		return tick(context);
	}

	public Status tick(Context context)
	{
		return execute(context);
	}

	public abstract Status execute(Context context);
}
