/*
 * Pairs a unit with a target hex; the evaluator moves a pending unit into the group when its
 * position source is this unit and its hex is this target, then drops the assignment.
 */
package com.torteno.ai.planner.model;

import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;

public final strictfp class TargetAssignment {
   private Unit unit;
   private Hex target;

   public static TargetAssignment of(Unit unit, Hex target) {
      TargetAssignment assignment = new TargetAssignment();
      assignment.setUnit(unit);
      assignment.setTarget(target);
      return assignment;
   }

   public Unit getUnit() {
      return this.unit;
   }

   public void setUnit(Unit unit) {
      this.unit = unit;
   }

   public Hex getTarget() {
      return this.target;
   }

   public void setTarget(Hex target) {
      this.target = target;
   }
}
