package com.torteno.pathing;

/**
 * Sixteen slots cover every four-bit index, and unused slots stay null.
 */
class DirectionTable 
{
	// Used to resolve instances for various game operations
	final static Direction[] directions  = new Direction[16];
}
