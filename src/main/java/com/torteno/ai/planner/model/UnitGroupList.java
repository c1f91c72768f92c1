/*
 * Holds the groups of one task and answers any-style queries that stop at the first group
 * matching, giving false on an empty list. groupOf returns the first group whose unit list
 * contains the unit, or null; TaskList.findTaskFor and findGroupFor build on it to locate a unit
 * across all tasks.
 */
package com.torteno.ai.planner.model;

import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;

import java.util.ArrayList;

public final strictfp class UnitGroupList extends ArrayList<UnitGroup> {
   public boolean anyHasAssignments() {
      boolean found = false;

      for(int i = 0; i < this.size(); ++i) {
         if(this.get(i).hasAssignments()) {
            found = true;
            break;
         }
      }

      return found;
   }

   public boolean anyHasUnits() {
      boolean found = false;

      for(int i = 0; i < this.size(); ++i) {
         if(this.get(i).hasUnits()) {
            found = true;
            break;
         }
      }

      return found;
   }

   public boolean anyHasUnitFor(Hex hex) {
      boolean found = false;

      for(int i = 0; i < this.size(); ++i) {
         if(this.get(i).hasUnitFor(hex)) {
            found = true;
            break;
         }
      }

      return found;
   }

   public boolean anyHasPortUnits() {
      boolean found = false;

      for(int i = 0; i < this.size(); ++i) {
         if(this.get(i).hasPortUnits()) {
            found = true;
            break;
         }
      }

      return found;
   }

   public UnitGroup groupOf(Unit unit) {
      for(int i = 0; i < this.size(); ++i) {
         if(this.get(i).getUnits().contains(unit)) {
            return this.get(i);
         }
      }

      return null;
   }
}
