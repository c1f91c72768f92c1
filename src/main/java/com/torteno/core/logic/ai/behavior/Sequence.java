/*
 * Runs one child per call. When current is -1 it starts at the first child and resets it first. A
 * success moves to the next child, resets it and returns null, until the last child's success
 * returns success. A failure, or a child that cannot run, returns failure and sends the next run
 * back to the first child. advance descends into the current child's advance.
 */
package com.torteno.core.logic.ai.behavior;

public final strictfp class Sequence extends Composite
{
    @Override
    public final Status run(Context blackboard)
    {
        Node node;
        if (current == -1)
        {
            node = (Node) children.get(current = 0);
            node.reset();
        }
        else
        {
            node = (Node) children.get(current);
        }

        Status result;
        if (node.canRun(blackboard) == true)
        {
            Status value = node.run(blackboard);
            if (value == Status.SUCCESS)
            {
                current += 1;
                // With three children, success of the child at index 2 makes current 3, which ends
                // the sequence with success.
                if (current >= children.size())
                {
                    current = -1;
                    result = Status.SUCCESS;
                }
                else
                {
                    ((Node) children.get(current)).reset();
                    result = null;
                }
            }
            else if (value == Status.FAILURE)
            {
                current = -1;
                result = Status.FAILURE;
            }
            else
            {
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
        Node node;
        if (current == -1)
        {
            // Like run, this sets current to 0 when it was -1, so advance alone can start the
            // sequence.
            node = (Node) children.get(current = 0);
            node.reset();
        }
        else
        {
            node = (Node) children.get(current);
        }
        return (node.canRun(blackboard) == true) ? node.
                                                    advance(blackboard) : this;
    }
}
