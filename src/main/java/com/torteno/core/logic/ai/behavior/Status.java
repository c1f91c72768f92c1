/*
 * The two finished outcomes; the composites here return null when a child reports neither.
 */
package com.torteno.core.logic.ai.behavior;

public enum Status
{
    SUCCESS,
    FAILURE
}
