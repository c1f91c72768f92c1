/*
 * Represents one group of units serving a task. It holds the assignments still open, the units
 * already attached, a stance, an engaged flag and an optional target point or unit stored in a
 * reused EntityPoint. dominantTerrain scans a fixed domain order over both units and assignment
 * targets, and dominantPosition uses the result to pick a representative position.
 */
package com.torteno.ai.planner.model;

import com.torteno.pathing.EntityPoint;
import com.torteno.pathing.Point;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

public final class UnitGroup {
   private AssignmentList assignments;
   private UnitList units;
   private boolean engaged;
   private OrderPhase stance;
   private EntityPoint targetPosition;
   private boolean hasTargetPosition;
   /**
    * Order matters: dominantTerrain returns the first domain here that any unit or assignment
    * uses.
    */
   private static final Domain[] terrainPriority;

   public static strictfp UnitGroup create() {
      UnitGroup group = new UnitGroup();
      group.setAssignments(new AssignmentList());
      group.setUnits(new UnitList());
      group.setEngaged(false);
      // New groups start with no units or assignments, not engaged and waiting for orders.
      group.setStance(OrderPhase.WAIT_FOR_ORDERS);
      group.targetPosition = new EntityPoint();
      group.hasTargetPosition = false;
      return group;
   }

   /**
    * Picks the unit whose hex has the highest priority; a tie keeps the earlier unit, and an empty
    * group gives null.
    */
   public strictfp Unit strongestUnit() {
      Unit strongest;
      if(this.units.size() >= 1) {
         strongest = this.units.get(0);
         int best = strongest.getHex().getPriority();

         for(int i = 1; i < this.units.size(); ++i) {
            Unit unit = this.units.get(i);
            int priority = unit.getHex().getPriority();
            if(priority > best) {
               best = priority;
               strongest = unit;
            }
         }
      } else {
         strongest = null;
      }

      return strongest;
   }

   /**
    * Domain order outweighs the kind of entry: one assignment targeting WATER beats any number of
    * AIR units. Returns null when no unit or assignment uses any of the listed domains.
    */
   public strictfp Domain dominantTerrain() {
      for(int i = 0; i < terrainPriority.length; ++i) {
         Domain domain = terrainPriority[i];

         int j;
         for(j = 0; j < this.units.size(); ++j) {
            if(this.units.get(j).getHex().getTerrain() == domain) {
               return domain;
            }
         }

         for(j = 0; j < this.assignments.size(); ++j) {
            if(this.assignments.get(j).getTarget().getTerrain() == domain) {
               return domain;
            }
         }
      }

      return null;
   }

   /**
    * Prefers an attached unit on the dominant terrain; failing that it uses an assignment whose
    * target has that terrain, and null when neither matches.
    */
   public strictfp Point dominantPosition() {
      Domain domain = this.dominantTerrain();

      int i;
      for(i = 0; i < this.units.size(); ++i) {
         if(this.units.get(i).getHex().getTerrain() == domain) {
            return this.units.get(i).getPosition();
         }
      }

      for(i = 0; i < this.assignments.size(); ++i) {
         if(this.assignments.get(i).getTarget().getTerrain() == domain) {
            // Returns the position of the assignment's unit, not of its target hex.
            return this.assignments.get(i).getUnit().getPosition();
         }
      }

      return null;
   }

   public strictfp boolean hasAssignments() {
      return this.assignments.size() > 0;
   }

   public strictfp boolean hasAssignmentFor(Hex hex) {
      return this.assignments.containsTarget(hex);
   }

   public strictfp boolean hasUnits() {
      return this.units.size() > 0;
   }

   public strictfp boolean hasUnitFor(Hex hex) {
      return this.units.containsHex(hex);
   }

   public strictfp boolean hasPortUnits() {
      return this.units.hasPort();
   }

   public strictfp AssignmentList getAssignments() {
      return this.assignments;
   }

   public strictfp UnitList getUnits() {
      return this.units;
   }

   /**
    * Returns the group's own reused point, so changes made by the caller change the group's
    * target.
    */
   public strictfp EntityPoint getPosition() {
      return this.hasTargetPosition?this.targetPosition:null;
   }

   public strictfp Unit getTargetUnit() {
      return this.hasTargetPosition?this.targetPosition.getSource():null;
   }

   public strictfp OrderPhase getStance() {
      return this.stance;
   }

   public strictfp boolean isEngaged() {
      return this.engaged;
   }

   public strictfp void setAssignments(AssignmentList assignments) {
      this.assignments = assignments;
   }

   public strictfp void setUnits(UnitList units) {
      this.units = units;
   }

   /**
    * Sets the point and marks it present without touching the stored source unit.
    */
   public strictfp void setPosition(float x, float y) {
      this.hasTargetPosition = true;
      this.targetPosition.setX(x);
      this.targetPosition.setY(y);
   }

   public strictfp void setTargetUnit(Unit unit) {
      this.hasTargetPosition = true;
      this.targetPosition.setSource(unit);
   }

   public strictfp void setStance(OrderPhase stance) {
      this.stance = stance;
   }

   public strictfp void setEngaged(boolean engaged) {
      this.engaged = engaged;
   }

   static {
      terrainPriority = new Domain[]{Domain.WATER, Domain.AIR, Domain.GROUND, Domain.AMPHIBIAN};
   }
}
