/*
 * Raw ArrayList subclass with no added members; elements must be cast on read.
 */
package com.torteno.core.logic.ai.behavior;

import java.util.ArrayList;

public strictfp class NodeList extends ArrayList
{
}
