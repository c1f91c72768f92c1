/*
 * Four phase constants: waiting for orders, moving to a position, loading into a host and
 * unloading from one.
 */
package com.torteno.ai.planner.model;

public enum OrderPhase
{
    WAIT_FOR_ORDERS,
    MOVE_TO_POSITION,
    LOAD_INTO_HOST,
    UNLOAD_FROM_HOST
}
