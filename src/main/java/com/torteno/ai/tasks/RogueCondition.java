package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.MissionType;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Node;

/**
 * Checks whether the task's mission is a rogue mission
 */
public final strictfp class RogueCondition extends GuardDecorator {

    /**
     * Constructs new node
     * 
     * @param child
     */
    public RogueCondition(final Node child) {

        super(child);
    }

    @Override
    public String getName() {

        // Node name reported for this condition.
        return "CROG";
    }

    @Override
    public boolean check(final Context ctx) {

        // True only for the ROGUE mission; every other mission, PATROL included, makes this
        // condition false.
        return ctx.getTask().getMission() == MissionType.ROGUE;
    }
}
