/*
 * Holds a unit group's open target assignments, each pairing a unit with a target hex;
 * containsTarget stops at the first matching entry.
 */
package com.torteno.ai.planner.model;

import com.torteno.combat.unit.Hex;

import java.util.ArrayList;

/**
 * A list of TargetAssignment. containsTarget compares hexes by identity.
 */
public final strictfp class AssignmentList extends ArrayList<TargetAssignment> {
   public boolean containsTarget(Hex target) {
      boolean found = false;

      for(int i = 0; i < this.size(); ++i) {
         if(this.get(i).getTarget() == target) {
            found = true;
            break;
         }
      }

      return found;
   }
}
