package com.torteno.pathing;

final class Node 
{
	final int x;
	final int y;
	
	/**
	 * The no-argument form serves as the sentinel head of a NodeQueue.
	 */
	Node() { this(0, 0); }
	
	Node(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
	
	/** Link to the next node in a {@link NodeQueue}. */
	Node next;
	/** Path cost from the search origin. */
	int cost;
}
