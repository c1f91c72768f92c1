package com.torteno.ai.tasks;

import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Node;
import com.torteno.ai.planner.model.MissionType;

/**
 * Condition node 'CDEF' that checks whether the task's mission is to defend.
 */
public final strictfp class DefendCondition extends GuardDecorator {
	/**
	 * Constructs a new defend condition.
	 *
	 * @param child the branch this condition guards
	 */
	public DefendCondition(final Node child) {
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
		return "CDEF";
	}

	/**
	 * Executes this node.
	 *
	 * @param ctx the context for this tick
	 * @return <code>true</code> if this task should execute
	 */
	@Override
	public boolean check(final Context ctx) {
		// True only for DEFEND. Any other mission, including another defensive one, fails this
		// condition.
		return ctx.getTask().getMission() == MissionType.DEFEND;
	}
}
