package com.torteno.ai.tasks;

import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Node;
import com.torteno.ai.planner.model.MissionType;

/**
 * Condition node 'CEXP' that checks whether the task's mission is to explore.
 */
public final strictfp class ExploreCondition extends GuardDecorator {
	/**
	 * Constructs a new explore condition.
	 *
	 * @param child the branch this condition guards
	 */
	public ExploreCondition(final Node child) {
		// All state comes from the shared tree context.
		super(child);
	}

	/**
	 * Returns this node method name.
	 *
	 * @return the node name
	 */
	@Override
	public String getName() {
		return "CEXP";
	}

	/**
	 * Executes this node.
	 *
	 * @param ctx the context for this tick
	 * @return <code>true</code> if this task should execute
	 */
	@Override
	public boolean check(final Context ctx) {
		// True only for EXPLORE. Any other mission fails this condition.
		return ctx.getTask().getMission() == MissionType.EXPLORE;
	}
}
