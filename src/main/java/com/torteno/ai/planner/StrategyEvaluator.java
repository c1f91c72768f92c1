/*
 * Runs the planner's strategy pass as a four-stage state machine, doing one stage per call to
 * evaluate() and keeping the current stage in mode. Stage 1 refreshes the per-cell influence
 * values in the UnitOrders grid. Stage 2 blurs those values into coarse cells. Stage 3 moves
 * ready, unassigned units into the groups whose assignments they match. Stage 4 sizes a step
 * count, adds or removes at most one task per mission type, then resets to stage 1 and returns
 * false, so callers repeat evaluate() until it returns false to finish one cycle.
 */
package com.torteno.ai.planner;

import com.toolkit.engine.system.log.Log;
import com.torteno.ai.planner.model.AssignmentList;
import com.torteno.ai.planner.model.InfluenceMap;
import com.torteno.ai.planner.model.MissionType;
import com.torteno.ai.planner.model.Task;
import com.torteno.ai.planner.model.TargetAssignment;
import com.torteno.ai.planner.model.TaskList;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.game.core.Assets;
import com.torteno.game.world.scene.TransportScene;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.game.session.Player;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

public final strictfp class StrategyEvaluator {
   private UnitOrders orders;
   /**
    * Stage number from 1 to 4; any other value is logged and reset to 1 by the default branch.
    */
   private int mode;
   /**
    * Wall-clock seconds of the last influence refresh, so decay scales with real time between
    * cycles; the first refresh measures from construction.
    */
   private double lastTime;

   public StrategyEvaluator(UnitOrders orders) {
      this.orders = orders;
      this.mode = 1;
      this.lastTime = System.currentTimeMillis() / 1000.0;
   }

   // Runs one step of the evaluation cycle; returns false once the cycle is complete.
   public boolean evaluate() {
      boolean result;
      switch(this.mode) {
      case 1: {
         // refresh the influence values, decaying cells that are no longer seen
         InfluenceMap influence = this.orders.getGrid();
         int width = this.orders.getWidth();
         int height = this.orders.getHeight();
         Player player = this.orders.getPlayer();
         OccupancyGrid grid = player.getGrid();
         double now = System.currentTimeMillis() / 1000.0;
         // Elapsed seconds since the previous refresh; 2 s gives a decay of 0.02 on blocked cells
         // and 0.006 on open ones.
         float elapsed = (float) (now - this.lastTime);
         float blockedDecay = elapsed * 0.01F;
         float openDecay = elapsed * 0.003F;
         this.lastTime = now;

         for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {

               float value;
               // Cells flagged secondary are recomputed from scratch rather than decayed: one
               // point per nearby unit plus 3 when the occupant's owner counts as a valid target
               // for this player, so 2 nearby units and such an occupant give 5.
               if(grid.isSecondaryAt(x, y)) {
                  int threat = this.orders.getUnitsNear(x, y).size();
                  Unit occupant = this.orders.unitAt(x, y);
                  // Both the occupant and its owner may be absent, so each is checked before
                  // isValidTarget is called.
                  if(occupant != null && occupant.getOwner() != null && occupant.getOwner().isValidTarget(player)) {
                     threat += 3;
                  }

                  value = (float)threat;
               } else {
                  // Other cells keep their previous value minus the decay, clamped below at 0 so
                  // repeated refreshes never go negative.
                  value = influence.getValue(x, y);
                  if(this.orders.isBlocked(x, y)) {
                     value -= blockedDecay;
                  } else {
                     value -= openDecay;
                  }

                  if(value < 0.0F) {
                     value = 0.0F;
                  }
               }

               influence.setValue(x, y, value);
            }
         }

         // Returning true tells the caller that more stages remain in this cycle.
         ++this.mode;
         result = true;
         break;
      }
      case 2:
         // Must run after stage 1 because blur reads the freshly written cell values.
         this.orders.getGrid().blur();
         ++this.mode;
         result = true;
         break;
      case 3: {
         UnitList pending = this.orders.getPending();
         // Rebuilt on every pass and holds only units that are built, ready and not yet in any
         // task.
         pending.clear();
         TaskList plans = this.orders.getPlans();
         UnitList deployed = this.orders.getDeployedUnits();

         for(int i = 0; i < deployed.size(); ++i) {
            Unit unit = deployed.get(i);
            // findTaskFor scans every group of every task, so a unit already in any group is left
            // out of the pending list.
            if(unit.isBuilt() && unit.isReady() && plans.findTaskFor(unit) == null) {
               pending.add(unit);
            }
         }

         // hand pending units over to the groups whose assignments they fulfil
         for(int i = 0; i < plans.size(); ++i) {
            UnitGroupList groups = ((Task)plans.get(i)).getGroups();

            for(int j = 0; j < groups.size(); ++j) {
               UnitGroup group = groups.get(j);
               AssignmentList assignments = group.getAssignments();

               int k = 0;
               while(k < assignments.size()) {
                  TargetAssignment assignment = assignments.get(k);
                  Unit source = assignment.getUnit();
                  Hex target = assignment.getTarget();
                  Unit match = null;

                  // A pending unit fulfils the assignment only if its position's source is the
                  // assignment's unit and its hex is the same instance as the target; the first
                  // such unit wins and leaves the pending list, so it can fill only one
                  // assignment.
                  for(int m = 0; m < pending.size(); ++m) {
                     match = pending.get(m);
                     if(match.getPosition().getSource() == source && match.getHex() == target) {
                        pending.remove(m);
                        break;
                     }

                     // Reset on every miss so that match is null when the loop ends without a hit.
                     match = null;
                  }

                  // On a match the assignment is removed and k stays put, because the list shifts
                  // down and the next assignment now sits at k.
                  if(match != null) {
                     assignments.remove(k);
                     group.getUnits().add(match);
                  } else {
                     ++k;
                  }
               }
            }
         }

         // Debug-only check that counts units in each group whose hex has supply and warns when a
         // group holds two or more.
         if(Assets.isDebug()) {
            for(int i = 0; i < plans.size(); ++i) {
               UnitGroupList groups = ((Task)plans.get(i)).getGroups();

               for(int j = 0; j < groups.size(); ++j) {
                  UnitList units = groups.get(j).getUnits();
                  int hosts = 0;

                  for(int k = 0; k < units.size(); ++k) {
                     if(units.get(k).getHex().hasSupply()) {
                        ++hosts;
                     }
                  }

                  if(hosts >= 2) {
                     Log.warn("INTENT " + ((Task)plans.get(i)).getMission() + ": 2+ hosts in a group!");
                  }
               }
            }
         }

         ++this.mode;
         result = true;
         break;
      }
      case 4: {
         // balance the number of tasks per mission type
         Player player = this.orders.getPlayer();
         // Each term is cut to an int before the sum. Budget 1000, 2 cities × income 100 and
         // cost 300 give 1500 / 750 = 2 steps.
         int stepCount = ((int)player.getBudget() + (int)(this.orders.getLocalUnits().countCities() * player.getIncome()) + (int)this.orders.getDeployedUnits().totalCost()) / 750;
         // The step count is clamped to at least 1 so every target below has a non-zero base.
         if(stepCount < 1) {
            stepCount = 1;
         }

         this.orders.setStep(stepCount);
         TaskList plans = this.orders.getPlans();
         // An inactive player gets no balancing; the else branch drops all tasks.
         if(player.isActive()) {
            Difficulty difficulty = player.getController().getDifficulty();
            // Counts are held as floats so the ratio below uses floating division.
            float localCount = this.orders.getLocalUnits().size();
            float freeCount = this.orders.getFreeUnits().size();
            // Share of the step count given to offence: 0.3 on EASY, 0.75 on every other
            // difficulty.
            float offenseShare = difficulty == Difficulty.EASY?0.3F:0.75F;
            // Free units only matter when transport is needed; otherwise they are treated as zero,
            // which removes capture from the split.
            if(!this.orders.needsTransport()) {
               freeCount = 0.0F;
            }

            float attackShare;
            float captureShare;
            if(freeCount == 0.0F) {
               attackShare = offenseShare;
               captureShare = 0.0F;
            } else {
               // Capture and attack shares before scaling always sum to 1. With 6 local and 2 free
               // units the ratio is 0.75, giving capture 0.4 and attack 0.6, then 0.3 and 0.45
               // after scaling by 0.75.
               float localRatio = localCount / (localCount + freeCount);
               captureShare = 0.3F + 0.4F * (1.0F - localRatio);
               attackShare = 0.3F + 0.4F * localRatio;
               captureShare *= offenseShare;
               attackShare *= offenseShare;
            }

            float defendShare;
            float patrolShare;
            // The non-offence remainder goes 70% to defend and 30% to patrol, or entirely to
            // patrol when there are no local units.
            if(localCount == 0.0F) {
               defendShare = 0.0F;
               patrolShare = 1.0F - offenseShare;
            } else {
               defendShare = 0.7F * (1.0F - offenseShare);
               patrolShare = 0.3F * (1.0F - offenseShare);
            }

            int captureCount = plans.countMission(MissionType.CAPTURE);
            // Rounded up, so any positive share yields at least one task; 0.3 × 2 steps = 0.6
            // gives 1.
            int captureTarget = (int)Math.ceil(captureShare * stepCount);
            if(captureTarget == 0 && freeCount > 0.0F) {
               captureTarget = 1;
            }

            // Only one task is added or removed per mission per cycle, and removal waits until the
            // count exceeds target + 1, so a count of target or target + 1 is left alone.
            if(captureCount < captureTarget) {
               plans.add(Task.create(MissionType.CAPTURE));
            } else if(captureCount > captureTarget + 1) {
               plans.removeCheapest(MissionType.CAPTURE);
            }

            int attackCount = plans.countMission(MissionType.ATTACK);
            // Rounded to nearest: 0.45 × 2 steps = 0.9 gives 1; with no free units at least one
            // attack task is kept.
            int attackTarget = Math.round(attackShare * stepCount);
            if(attackTarget == 0 && freeCount == 0.0F) {
               attackTarget = 1;
            }

            if(attackCount < attackTarget) {
               plans.add(Task.create(MissionType.ATTACK));
            } else if(attackCount > attackTarget + 1) {
               plans.removeCheapest(MissionType.ATTACK);
            }

            int commandoCount = plans.countMission(MissionType.COMMANDO);
            // One commando task is wanted per deployed bridge-hex unit.
            int commandoTarget = this.orders.getDeployedUnits().countBridges();
            if(commandoCount < commandoTarget) {
               plans.add(Task.create(MissionType.COMMANDO));
            } else if(commandoCount > commandoTarget + 1) {
               plans.removeCheapest(MissionType.COMMANDO);
            }

            // Truck tasks are balanced only in transport scenes, one per deployed unit of the
            // scenario's truck type.
            if(this.orders.getMode() instanceof TransportScene) {
               int truckCount = plans.countMission(MissionType.TRUCK);
               int truckTarget = this.orders.getDeployedUnits().countInHex(this.orders.getScenario().getRoles().getTruckType());
               if(truckCount < truckTarget) {
                  plans.add(Task.create(MissionType.TRUCK));
               } else if(truckCount > truckTarget + 1) {
                  plans.removeCheapest(MissionType.TRUCK);
               }
            }

            int exploreCount = plans.countMission(MissionType.EXPLORE);
            int exploreTarget = 0;
            // Exploration is wanted only while the player is visible and some grid cell is not yet
            // primary.
            if(player.isVisible()) {
               OccupancyGrid grid = player.getGrid();
               int gridWidth = grid.getWidth();
               int gridHeight = grid.getHeight();
               int known = 0;

               for(int y = 0; y < gridHeight; ++y) {
                  for(int x = 0; x < gridWidth; ++x) {
                     if(grid.isPrimaryAt(x, y)) {
                        ++known;
                     }
                  }
               }

               if(known >= gridWidth * gridHeight) {
                  exploreTarget = 0;
               } else {
                  int freeUnits = this.orders.getFreeUnits().size();
                  // Exploration grows with the capture shortfall: capture target 7 and 1 free unit
                  // give a shortfall of 6, so 6 / 3 + 1 = 3 explore tasks.
                  int shortfall = captureTarget - freeUnits;
                  if(captureTarget > freeUnits) {
                     exploreTarget = shortfall / 3 + 1;
                  } else {
                     exploreTarget = 0;
                  }
               }
            }

            if(exploreCount < exploreTarget) {
               plans.add(Task.create(MissionType.EXPLORE));
            } else if(exploreCount > exploreTarget + 1) {
               plans.removeCheapest(MissionType.EXPLORE);
            }

            int defendCount = plans.countMission(MissionType.DEFEND);
            int defendTarget = Math.round(defendShare * stepCount);
            if(defendCount < defendTarget) {
               plans.add(Task.create(MissionType.DEFEND));
            } else if(defendCount > defendTarget + 1) {
               plans.removeCheapest(MissionType.DEFEND);
            }

            int patrolCount = plans.countMission(MissionType.PATROL);
            int patrolTarget = Math.round(patrolShare * stepCount);
            if(patrolCount < patrolTarget) {
               plans.add(Task.create(MissionType.PATROL));
            } else if(patrolCount > patrolTarget + 1) {
               plans.removeCheapest(MissionType.PATROL);
            }

            int rogueCount = plans.countMission(MissionType.ROGUE);
            // The division is integer and runs before rounding, so fewer than 15 steps give 0
            // rogue tasks and 29 steps give 1.
            int rogueTarget = Math.round(stepCount / 15);
            if(rogueCount < rogueTarget) {
               plans.add(Task.create(MissionType.ROGUE));
            } else if(rogueCount > rogueTarget + 1) {
               plans.removeCheapest(MissionType.ROGUE);
            }
         } else {
            plans.clear();
         }

         // Back to stage 1; returning false marks the end of the cycle.
         this.mode = 1;
         result = false;
         break;
      }
      default:
         Log.error("Evaluator mode not implemented: " + this.mode);
         this.mode = 1;
         result = false;
      }

      return result;
   }
}
