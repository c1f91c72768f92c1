package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.MissionType;
import com.torteno.game.ai.commander.tree.ConditionNode;
import com.torteno.game.ai.commander.tree.TickContext;
import com.torteno.game.ai.commander.tree.TreeContext;

/**
 * Checks whether the task's mission is a rogue mission
 */
public final strictfp class RogueCondition extends ConditionNode {

    /**
     * Constructs new node
     * 
     * @param ctx
     */
    public RogueCondition(final TreeContext ctx) {

        super(ctx);
    }

    @Override
    public String getName() {

        // Node name reported for this condition.
        return "CROG";
    }

    @Override
    public boolean check(final TickContext ctx) {

        // True only for the ROGUE mission; every other mission, PATROL included, makes this
        // condition false.
        return ctx.getTask().getMission() == MissionType.ROGUE;
    }
}
