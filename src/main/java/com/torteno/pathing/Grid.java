package com.torteno.pathing;

import com.torteno.combat.unit.Domain;

/** Describes the grid that a {@link PathFinder} searches. */
public interface Grid 
{
	/** @return whether the given domain can move from fromX, fromY to toX, toY. */
	boolean canMove(Domain d, int fromX, int fromY, int toX, int toY);
	/** @return the move cost from fromX, fromY to toX, toY. */
	int distanceCost(int fromX, int fromY, int toX, int toY);
	/** @return the 'absolute' width of the grid. */
	int getWidth();
	/** @return the 'absolute' height of the grid. */
	int getHeight();
}
