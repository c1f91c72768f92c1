package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.MissionType;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Node;

/**
 * Checks whether the task's mission is a patrol
 */
public final strictfp class PatrolCondition extends GuardDecorator {

    /**
     * Constructs new node
     * 
     * @param child
     */
    public PatrolCondition(final Node child) {

        super(child);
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
    public boolean check(final Context ctx) {

        return ctx.getTask().getMission() == MissionType.PATROL;
    }
}
