/*
 * Raw ArrayList that holds a composite's children; readers cast each element to Node.
 */
package com.torteno.core.logic.ai.behavior;

import java.util.ArrayList;

public final strictfp class ChildList extends ArrayList
{
}
