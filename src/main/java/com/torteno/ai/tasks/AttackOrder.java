package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.MissionType;
import com.torteno.ai.planner.model.TargetAssignment;
import com.torteno.ai.planner.model.TaskList;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.tree.ActionNode;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.EntityList;
import com.torteno.game.world.mode.CaptureFlagMode;
import com.torteno.pathing.EntityPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * phase 0 ranks enemy units into units and priorities, highest first. Later calls pop targets and
 * assign or build an attacker. reset returns to phase 0.
 */
public final strictfp class AttackOrder extends ActionNode
{
	private int phase;
	private UnitList units;
	private List priorities;

	public AttackOrder()
	{
		this.units = new UnitList();
		this.priorities = new ArrayList();
	}

	@Override
	public String getName() { return "IATT"; }

	@Override
	public void reset()
	{
		phase = 0;
	}

	@Override
	public Status execute(Context context)
	{
		if (phase == 0)
		{
			units.clear();
			priorities.clear();

			// Find the current high-priority target
			Unit focus = null;

			if (context.getOrders().getMode() instanceof CaptureFlagMode)
			{
				CaptureFlagMode capturing = (CaptureFlagMode)context.getOrders().getMode();
				focus = capturing.getFlagHolder();
			}

			// Consider all hostile combat units for elimination
			UnitList enemies = context.getOrders().getTargets();
			UnitList ownUnits = context.getOrders().getDeployedUnits();

			for (int i = 0; i < enemies.size(); ++i)
			{
				Unit unit = enemies.get(i);

				// Only owned units whose position has no source are ranked.
				if (unit.getOwner() != null && unit.getPosition().getSource() == null)
				{
					int priority = 0;

					// Assign priority to the target
					if (unit == focus)
					{
						// Fixed tiers rank focus over bridge holders over supply hex. Other units score
						// from their type: cost 3 with supply gives 300 + 20000 = 20300, and with
						// range 20300 - 5000000.
						priority = 5200000;
					}
					else
					if (unit.hasBridge())
					{
						priority = 5100000;
					}
					else
					if (unit.getHex().isSupplyHex())
					{
						priority = 5050000;
					}
					else
					{
						Hex type = unit.getHex();
						boolean immobile = type.isImpassable();

						priority += (immobile ? 51000 : (int)type.getCost() * 100);
						priority += (immobile == false && type.hasSupply() ? 20000 : 0);

						// Assign penalty to units with range
						priority += (type.hasRange() ? -5000000 : 0);
					}

					// Calculate nearness to combat units
					int distance = Integer.MAX_VALUE;

					EntityPoint position = unit.getPosition();

					for (int j = 0; j < ownUnits.size(); ++j)
					{
						int range = (int)position.distanceSquaredTo(ownUnits.get(j).getPosition());

						if (range < distance)
						{
							distance = range;
						}
					}

					// The squared distance to the nearest own unit is subtracted, so nearer
					// targets rank higher.
					priority -= distance;

					// Save units by priority
					int index = 0;

					// Keeps the list in descending order; ties go before existing entries, so
					// later units win ties.
					while (index < this.units.size())
					{
						if ((int)this.priorities.get(index) > priority)
						{
							++index;
						}
						else
						{
							break;
						}
					}

					// units and priorities are parallel lists and must be inserted at the same
					// index.
					this.units.add(index, unit);
					priorities.add(index, priority);
				}
			}

			phase = 1;
		}
		else
		{
			// Find the next highest target
			// Filter unit group to avoid dogpiling on a single target
			TaskList missions = context.getOrders().getPlans();
			// limit is attack missions divided by candidates, rounded up. With 5 missions and 2
			// candidates, (4/2)+1 = 3, so a target already held by 3 attack missions is skipped.
			int limit = (units.size() == 0 ? 0 : ((missions.countMission(MissionType.ATTACK) - 1) / units.size()) + 1);
			Unit target;

			do
			{
				if (units.size() <= 0)
				{
					return Status.FAILURE;
				}

				// Popped targets, skipped or not, are gone until phase 0 runs again.
				target = units.remove(0);
			}
			while (missions.countTargeting(MissionType.ATTACK, target) >= limit);

			// Target acquired, issue attack order
			Hex targetHex = target.getHex();
			EntityPoint position = target.getPosition();

			// Calculate the best attacker for this target
			UnitList pending = context.getOrders().getPending();
			Unit attacker = null;
			int bestScore = Integer.MIN_VALUE;

			for (int i = 0; i < pending.size(); ++i)
			{
				Unit candidate = pending.get(i);

				// Calculate the rating of this attacker against the target
				int cost = candidate.getHex().getDamageTo(targetHex);

				// Idle units need getDamageTo of at least 50. The score is cost minus ten per unit
				// of distance, and the highest wins: cost 80 at distance 3 scores 50.
				if (cost >= 50)
				{
					int score = cost - ((int)position.distanceTo(candidate.getPosition()) * 10);

					if (score > bestScore)
					{
						bestScore = score;
						attacker = candidate;
					}
				}
			}

			if (attacker != null)
			{
				context.getTask().setTargetUnit(target);

				UnitGroup group = UnitGroup.create();
				context.getTask().getGroups().add(group);
				context.getOrders().collectDependencies(group.getUnits(), attacker);

				return Status.SUCCESS;
			}
			else
			{
				// No attacker available, issue order to build new one
				long maximum = context.getOrders().getPlayer().getBudget() / 3L;
				UnitList factories = context.getOrders().getLocalUnits();
				Unit factory = null;
				Hex bestType = null;
				int score = Integer.MIN_VALUE;

				for (int i = 0; i < factories.size(); ++i)
				{
					Unit candidate = factories.get(i);

					if (candidate.getHex().hasSupply() && candidate.getChildren().size() < candidate.getHex().getSupplyCount())
					{
						int distance = (int)position.distanceTo(candidate.getPosition());

						EntityList adjacent = candidate.getHex().getAdjacent();

						for (int j = 0; j < adjacent.size(); ++j)
						{
							Hex type = (Hex)adjacent.get(j);

							if (type.getCost() < 1000 || type.getCost() < maximum)
							{
								if (context.canBuild(candidate, type))
								{
									int cost = type.getDamageTo(target.getHex());

									if (cost >= 50)
									{
										cost = cost - (distance * 10);

										if (cost > score)
										{
											factory = candidate;
											score = cost;
											bestType = type;
										}
									}
								}
							}
						}
					}
				}

				if (factory != null)
				{
					context.build(factory, bestType);

					context.getTask().setTargetUnit(target);

					UnitGroup group = UnitGroup.create();
					context.getTask().getGroups().add(group);
					group.getAssignments().add(TargetAssignment.of(factory, bestType));

					return Status.SUCCESS;
				}
			}
		}

		// null keeps phase 1, so the next call tries the next queued target.
		return null;
	}
}
