package com.torteno.ai.tasks;

import com.toolkit.common.util.math.FastMath;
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
import com.torteno.game.world.mode.CaptureFlagMode;
import com.torteno.pathing.EntityPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * phase 0 ranks capturable units, highest priority first. Later calls pop targets and assign the
 * nearest port unit or build a capture unit. reset returns to phase 0.
 */
public final strictfp class CaptureOrder extends ActionNode
{
	private int phase;
	private UnitList units;
	private List priorities;

	public CaptureOrder()
	{
		this.units = new UnitList();
		this.priorities = new ArrayList();
	}

	@Override
	public String getName() { return "ICAP"; }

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

			Hex factoryType = context.getOrders().getScenario().getRoles().getCaptureType().getParentHex();
			Hex guardType = context.getOrders().getScenario().getRoles().getGuardType();

			// Consider all capturable units
			UnitList capturables = context.getOrders().getFreeUnits();
			UnitList ownUnits = context.getOrders().getDeployedUnits();

			for (int i = 0; i < capturables.size(); ++i)
			{
				Unit unit = capturables.get(i);

				// Retrieve priority level for unit type
				int priority = 0;

				// Focus scores 9, factory and guard types 3, others 0, before the distance penalty.
				if (unit == focus)
				{
					priority = 9;
				}
				else
				if (unit.getHex() == factoryType)
				{
					priority = 3;
				}
				else
				if (unit.getHex() == guardType)
				{
					priority = 3;
				}

				// Calculate nearness to combat units
				int distance = Integer.MAX_VALUE;

				for (int j = 0; j < ownUnits.size(); ++j)
				{
					int range = (int)unit.getPosition().distanceSquaredTo(ownUnits.get(j).getPosition());

					if (range < distance)
					{
						distance = range;
					}
				}

				// Subtracts the rooted distance, so a factory 5 away scores 3 - 5 = -2. With no own
				// units distance stays Integer.MAX_VALUE, about 46340 after the root.
				priority -= (int)FastMath.sqrt((float)distance);

				// Save units by priority
				int index = 0;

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

				this.units.add(index, unit);
				priorities.add(index, priority);
			}

			phase = 1;
		}
		else
		{
			// Find the next highest target unit
			// Filter unit group to avoid dogpiling on a single target
			TaskList missions = context.getOrders().getPlans();
			// limit is capture missions divided by candidates, rounded up; targets already held by
			// that many capture missions are skipped.
			int limit = (units.size() == 0 ? 0 : ((missions.countMission(MissionType.CAPTURE) - 1) / units.size()) + 1);
			Unit target;

			do
			{
				if (units.size() <= 0)
				{
					return Status.FAILURE;
				}

				target = units.remove(0);
			}
			while (missions.countTargeting(MissionType.CAPTURE, target) >= limit);

			// Target acquired
			// Find the nearest unit able to capture
			EntityPoint position = target.getPosition();
			UnitList pending = context.getOrders().getPending();
			Unit capturer = null;
			int distance = Integer.MAX_VALUE;

			for (int i = 0; i < pending.size(); ++i)
			{
				Unit candidate = pending.get(i);

				// Only idle units on a port hex count as capturers; the nearest by squared
				// distance wins.
				if (candidate.getHex().isPortHex())
				{
					int range = (int)position.distanceSquaredTo(candidate.getPosition());

					if (range < distance)
					{
						distance = range;
						capturer = candidate;
					}
				}
			}

			if (capturer != null)
			{
				context.getTask().setTargetUnit(target);

				UnitGroup group = UnitGroup.create();
				context.getTask().getGroups().add(group);
				context.getOrders().collectDependencies(group.getUnits(), capturer);

				return Status.SUCCESS;
			}
			else
			{
				// No capturer available, issue order to build new one
				Hex captureType = context.getOrders().getScenario().getRoles().getCaptureType();

				// Calculate closest available factory
				UnitList factories = context.getOrders().getLocalUnits();
				Unit factory = null;
				Hex type = null;
				distance = Integer.MAX_VALUE;

				for (int i = 0; i < factories.size(); ++i)
				{
					Unit candidate = factories.get(i);

					// Factories need an impassable hex, a free child slot and the ability to build
					// the capture type.
					if (candidate.isImpassable() && candidate.getChildren().size() < candidate.getHex().getSupplyCount())
					{
						if (context.canBuild(candidate, captureType))
						{
							int range = (int)position.distanceSquaredTo(candidate.getPosition());

							if (range < distance)
							{
								distance = range;
								factory = candidate;
								type = captureType;
							}
						}
					}
				}

				if (factory != null)
				{
					context.build(factory, type);

					context.getTask().setTargetUnit(target);

					UnitGroup group = UnitGroup.create();
					context.getTask().getGroups().add(group);
					group.getAssignments().add(TargetAssignment.of(factory, type));

					return Status.SUCCESS;
				}
			}
		}

		// null keeps phase 1, so the next call tries the next queued target.
		return null;
	}
}
