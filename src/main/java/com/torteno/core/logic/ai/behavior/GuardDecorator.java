/*
 * Decorator whose own ability to run is its check; run forwards to the child, and fails when the
 * child cannot run.
 */
package com.torteno.core.logic.ai.behavior;

public abstract strictfp class GuardDecorator extends Decorator
{
    protected GuardDecorator(Node subNode)
    {
        super(subNode);
    }

    @Override
    public final boolean canRun(Context blackboard)
    {
        return check(blackboard);
    }

    @Override
    public final Status run(Context blackboard)
    {
        return (child.canRun(blackboard) == true) ? child.run(blackboard) : Status.FAILURE;
    }
}
