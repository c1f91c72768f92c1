package com.torteno.core.logic.ai.behavior;

public abstract strictfp class Node
{
    public abstract void reset();
    public abstract Node advance(Context blackboard);
    public abstract boolean canRun(Context blackboard);
    /**
     * Returns SUCCESS or FAILURE, or null while the node is still running.
     */
    public abstract Status run(Context blackboard);

    /**
     * The node's short code, for the debug overlay.
     */
    public String getName()
    {
        return getClass().getSimpleName();
    }
}
