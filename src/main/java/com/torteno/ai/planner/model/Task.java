/*
 * Describes one planned mission: its type, the unit groups serving it and an optional target given
 * as a point or a unit. The EntityPoint is allocated once in create and reused. The setters
 * overwrite its fields and set hasPosition, while clearPosition only clears the flag, so both
 * getters return null until a point or unit is set again.
 */
package com.torteno.ai.planner.model;

import com.torteno.pathing.EntityPoint;
import com.torteno.pathing.Point;
import com.torteno.combat.unit.Unit;

public final strictfp class Task {
   private MissionType mission;
   private UnitGroupList groups;
   private EntityPoint position;
   private boolean hasPosition;

   public static Task create(MissionType mission) {
      Task task = new Task();
      task.setMission(mission);
      task.setGroups(new UnitGroupList());
      task.position = new EntityPoint();
      task.hasPosition = false;
      return task;
   }

   public MissionType getMission() {
      return this.mission;
   }

   public void setMission(MissionType mission) {
      this.mission = mission;
   }

   public UnitGroupList getGroups() {
      return this.groups;
   }

   public void setGroups(UnitGroupList groups) {
      this.groups = groups;
   }

   public Point getPosition() {
      return this.hasPosition?this.position:null;
   }

   public Unit getTargetUnit() {
      return this.hasPosition?this.position.getSource():null;
   }

   public void setPosition(float x, float y) {
      this.hasPosition = true;
      this.position.setX(x);
      this.position.setY(y);
   }

   public void setTargetUnit(Unit unit) {
      this.hasPosition = true;
      this.position.setSource(unit);
   }

   public void clearPosition() {
      this.hasPosition = false;
   }
}
