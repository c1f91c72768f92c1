package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.MissionType;
import com.torteno.game.ai.commander.tree.ConditionNode;
import com.torteno.game.ai.commander.tree.TickContext;
import com.torteno.game.ai.commander.tree.TreeContext;

/**
 * Checks whether the task's mission is a patrol
 */
public final strictfp class PatrolCondition extends ConditionNode {

    /**
     * Constructs new node
     * 
     * @param ctx
     */
    public PatrolCondition(final TreeContext ctx) {

        super(ctx);
    }

    @Override
    public String getName() {

        return "CPAT";
    }

    /**
     * True only for the PATROL mission; every other mission, ROGUE included, makes this condition
     * false.
     */
    @Override
    public boolean check(final TickContext ctx) {

        return ctx.getTask().getMission() == MissionType.PATROL;
    }
}
