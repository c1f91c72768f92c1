/*
 * Stores Task objects in a raw list and casts each element on access. Every query scans all tasks,
 * and often all of their groups, linearly. The evaluator uses countMission and removeCheapest to
 * balance tasks per mission, and findTaskFor to tell whether a unit is already committed.
 */
package com.torteno.ai.planner.model;

import com.torteno.pathing.Point;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

import java.util.ArrayList;

public final strictfp class TaskList extends ArrayList {
   public Task findTaskFor(Unit unit) {
      for(int i = 0; i < this.size(); ++i) {
         // Returns the earliest task whose groups hold the unit, so a unit placed under two tasks
         // is reported for the first.
         if(((Task)this.get(i)).getGroups().groupOf(unit) != null) {
            return (Task)this.get(i);
         }
      }

      return null;
   }

   public UnitGroup findGroupFor(Unit unit) {
      UnitGroup group;
      for(int i = 0; i < this.size(); ++i) {
         group = ((Task)this.get(i)).getGroups().groupOf(unit);
         if(group != null) {
            return group;
         }
      }

      return null;
   }

   // Removes the task of the given mission whose units cost the least in total.
   public Task removeCheapest(MissionType mission) {
      // Cost is the sum of hex costs over every unit in every group of the task. The comparison is
      // strict, so ties keep the earliest task, and a task with no units costs 0 and goes first:
      // costs 300, 0, 0 remove index 1. Returns null when no task has the mission.
      long lowestCost = Long.MAX_VALUE;
      int lowestIndex = -1;

      Task task;
      for(int i = 0; i < this.size(); ++i) {
         task = (Task)this.get(i);
         if(task.getMission() == mission) {
            long cost = 0L;
            UnitGroupList groups = task.getGroups();

            for(int j = 0; j < groups.size(); ++j) {
               UnitList units = groups.get(j).getUnits();

               for(int k = 0; k < units.size(); ++k) {
                  cost += units.get(k).getHex().getCost();
               }
            }

            if(cost < lowestCost) {
               lowestCost = cost;
               lowestIndex = i;
            }
         }
      }

      if(lowestIndex >= 0) {
         task = (Task)this.remove(lowestIndex);
      } else {
         task = null;
      }

      return task;
   }

   public int countAt(MissionType mission, float x, float y) {
      int count = 0;

      for(int i = 0; i < this.size(); ++i) {
         if(((Task)this.get(i)).getMission() == mission) {
            Point position = ((Task)this.get(i)).getPosition();
            // Tasks with no position set are skipped; the rest match when isSameCell accepts the
            // given coordinates.
            if(position != null && position.isSameCell(x, y)) {
               ++count;
            }
         }
      }

      return count;
   }

   public int countTargeting(MissionType mission, Unit unit) {
      int count = 0;

      for(int i = 0; i < this.size(); ++i) {
         // Compares target units by identity; since getTargetUnit yields null for a task without a
         // position, a null argument also counts those tasks.
         if(((Task)this.get(i)).getMission() == mission && ((Task)this.get(i)).getTargetUnit() == unit) {
            ++count;
         }
      }

      return count;
   }

   public int countMission(MissionType mission) {
      int count = 0;

      for(int i = 0; i < this.size(); ++i) {
         if(((Task)this.get(i)).getMission() == mission) {
            ++count;
         }
      }

      return count;
   }

   public boolean isCoveredAt(Point point) {
      return this.isCoveredAt(point.getX(), point.getY());
   }

   /**
    * Tests the positions of the groups, not of the tasks, and returns at the first group in the
    * same cell.
    */
   public boolean isCoveredAt(float x, float y) {
      for(int i = 0; i < this.size(); ++i) {
         UnitGroupList groups = ((Task)this.get(i)).getGroups();

         for(int j = 0; j < groups.size(); ++j) {
            Point position = groups.get(j).getPosition();
            if(position != null && position.isSameCell(x, y)) {
               return true;
            }
         }
      }

      return false;
   }
}
