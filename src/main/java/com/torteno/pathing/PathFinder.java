package com.torteno.pathing;

import com.torteno.combat.unit.Domain;
import com.torteno.combat.util.ProgressListener;

/**
 * Builds search fields for grids, and retrieves information from them.
 */
public interface PathFinder 
{
	/** Builds the search field for the given grid, reporting progress to the listener if one is given. */
	void buildField(Grid grid, ProgressListener listener);
	/** @return which direction from fromX, fromY to move in order to reach toX, toY in the fewest steps, or {@link Direction#INVALID} if no such direction exists. */
	Direction getDirection(Domain d, int fromX, int fromY, int toX, int toY);
}
