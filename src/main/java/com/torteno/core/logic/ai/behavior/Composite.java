/*
 * Base class for nodes with ordered children. current is the index of the child in progress, and
 * -1 means none. The node can run only when it has at least one child.
 */
package com.torteno.core.logic.ai.behavior;

public abstract strictfp class Composite extends Node
{
    protected int current;
    protected ChildList children;

    Composite()
    {
        children = new ChildList();
        reset();
    }

    public void addChild(Node subNode)
    {
        children.add(subNode);
    }

    @Override
    public final boolean canRun(Context blackboard)
    {
        return children.size() > 0;
    }

    @Override
    public final void reset()
    {
        current = -1;
    }
}
