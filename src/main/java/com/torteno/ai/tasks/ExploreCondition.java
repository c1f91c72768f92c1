package com.torteno.ai.tasks;

import com.torteno.game.ai.strategy.tree.ConditionNode;
import com.torteno.game.ai.strategy.tree.TickContext;
import com.torteno.game.ai.strategy.tree.TreeContext;
import com.torteno.ai.planner.model.MissionType;

/**
 * Condition node 'CEXP' that checks whether the task's mission is to explore.
 */
public final strictfp class ExploreCondition extends ConditionNode {
	/**
	 * Constructs a new explore condition.
	 *
	 * @param newCtx the context for the condition node
	 */
	public ExploreCondition(final TreeContext newCtx) {
		// All state comes from the shared tree context.
		super(newCtx);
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
	public boolean evaluate(final TickContext ctx) {
		// True only for EXPLORE. Any other mission fails this condition.
		return ctx.getTask().getMission() == MissionType.EXPLORE;
	}
}
