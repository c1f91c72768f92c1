/*
 * Leaf base class that can always run and is its own advance result; subclasses supply run and
 * reset.
 */
package com.torteno.core.logic.ai.behavior;

public abstract strictfp class Always extends Node
{
    @Override
    public final boolean canRun(Context blackboard)
    {
        return true;
    }

    @Override
    public final Node advance(Context blackboard)
    {
        return this;
    }
}
