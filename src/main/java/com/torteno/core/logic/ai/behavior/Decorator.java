/*
 * Wraps one child and forwards reset and advance to it; advance stops at this node when the child
 * cannot run. Subclasses supply check.
 */
package com.torteno.core.logic.ai.behavior;

public abstract strictfp class Decorator extends Node
{
    protected Node child;

    Decorator(Node subNode)
    {
        child = subNode;
    }

    public abstract boolean check(Context blackboard);

    @Override
    public final void reset()
    {
        child.reset();
    }

    @Override
    public final Node advance(Context blackboard)
    {
        return (child.canRun(blackboard) == true) ? child.advance(blackboard) : this;
    }
}
