/*
 * Each run scans the children from the first and runs the first child that can run. While
 * scanning, it resets every child it passes except the one it ran last. A success or failure from
 * that child becomes the selector's result and clears current. A null result keeps current, so
 * that child is not reset on the next scan. If no child can run, the selector fails. advance makes
 * the same scan and returns the chosen child's advance, or this node when none can run.
 */
package com.torteno.core.logic.ai.behavior;

public final strictfp class Selector extends Composite
{
    @Override
    public final Status run(Context blackboard)
    {
        boolean valid = false;
        int next = 0;
        while (valid == false && next != children.size())
        {
            // If an earlier child becomes runnable, it is chosen and the previously running child
            // is left as is until a later scan passes it and resets it.
            if (next != current)
            {
                ((Node) children.get(next)).reset();
            }
            if (((Node) children.get(next)).canRun(blackboard) == true)
            {
                valid = true;
            }
            else
            {
                next += 1;
            }
        }

        Status result;
        if (valid == true)
        {
            current = next;
            Status value = ((Node) children.get(current)).
                            run(blackboard);
            if (value == Status.SUCCESS)
            {
                current = -1;
                result = Status.SUCCESS;
            }
            else if (value == Status.FAILURE)
            {
                current = -1;
                result = Status.FAILURE;
            }
            else
            {
                // Neither outcome: current stays on this child so the next run resumes it.
                result = null;
            }
        }
        else
        {
            current = -1;
            result = Status.FAILURE;
        }

        return result;
    }

    @Override
    public final Node advance(Context blackboard)
    {
        boolean valid = false;
        int next = 0;
        while (valid == false && next != children.size())
        {
            if (next != current)
            {
                ((Node) children.get(next)).reset();
            }
            if (((Node) children.get(next)).canRun(blackboard) == true)
            {
                valid = true;
            }
            else
            {
                next += 1;
            }
        }
        return (valid == true) ? ((Node) children.get(next)).
                                    advance(blackboard) : this;
    }
}
