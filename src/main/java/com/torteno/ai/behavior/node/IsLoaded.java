package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.GuardDecorator;
import com.torteno.core.logic.ai.behavior.Node;

/**
 * Conditional that passes when the context's resolve check holds.
 */
public final strictfp class IsLoaded extends GuardDecorator
{
	public IsLoaded(final Node child)
	{
		super(child);
	}

	/**
	 * @param context
	 *          node context
	 * @return result of the context's resolve check
	 */
	@Override
	public strictfp boolean check(final Context context)
	{
		// Passes exactly when resolve returns true, and only then does the child run.
		return (context.resolve());
	}
}
