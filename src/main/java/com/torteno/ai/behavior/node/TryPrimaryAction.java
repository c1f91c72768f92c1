package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Always;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Status;

/**
 * Behavior that lets units with range move toward a goal, and otherwise cancels a pending move when the context
 * allows it.
 **/
public final strictfp class TryPrimaryAction extends Always
{
	public TryPrimaryAction()
	{
		super();
	}

	@Override
	public strictfp void reset()
	{
	}

	@Override
	public strictfp Status run(final Context context)
	{
		// Units without range only drop a pending move. Units with range use the shared movement.
		if (!NavigationHelper.hasRange(context))
		{
			// drop an active move if the context allows it
			if (context.getUnit().getActiveMove() != null && context.canCancelMove())
			{
				context.cancelMove();
			}
			return (null);
		}
		return NavigationHelper.moveRangedUnit(context);
	}
}
