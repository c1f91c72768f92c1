/*
 * Gives each group whose dominant terrain is water and that holds or has ordered a transport up to
 * two ships, taking the nearest idle ship first and building the rest at the nearest water
 * shipyard. index picks the group and attempts counts ships taken for it; both persist across
 * calls, so each execute call does one step for one group, and reset must run before a new pass.
 */
package com.torteno.ai.tasks;

import com.torteno.ai.planner.model.AssignmentList;
import com.torteno.ai.planner.model.TargetAssignment;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.pathing.Point;

public final strictfp class AmphibiousDeploy extends AbstractPlacementTask
{
	private int index;
	private int attempts;

	@Override
	public String getName() { return "ADES"; }

	@Override
	public void reset()
	{
		index = 0;
		attempts = 0;
	}

	@Override
	public Status execute(Context context)
	{
		Scenario scenario = context.getOrders().getScenario();
		UnitGroupList groups = context.getTask().getGroups();

		if (index < groups.size())
		{
			UnitGroup group = groups.get(index);
			UnitList units = group.getUnits();
			AssignmentList assignments = group.getAssignments();
			Domain domain = group.dominantTerrain();
			Point destination = group.dominantPosition();

			// Calculate how many ships the group needs
			int max = 0;
			int count = 0;

			if (domain == Domain.WATER)
			{
				for (int i = 0; i < units.size(); ++i)
				{
					Hex hex = units.get(i).getHex();

					if (hex == scenario.getRoles().getAirTransportType()
					 || hex == scenario.getRoles().getHeavyTransportType()
					 || hex == scenario.getRoles().getGroundTransportType())
					{
						// Any transport among the units or ordered assignments sets the target to
						// two ships; groups on other terrain keep max 0, skip straight to the
						// build branch, build nothing and move on.
						max = 2;
						break;
					}
				}

				for (int i = 0; i < assignments.size(); ++i)
				{
					Hex hex = assignments.get(i).getTarget();

					if (hex == scenario.getRoles().getAirTransportType()
					 || hex == scenario.getRoles().getHeavyTransportType()
					 || hex == scenario.getRoles().getGroundTransportType())
					{
						max = 2;
						break;
					}
				}

				// Count the ships already in the group
				for (int i = 0; i < units.size(); ++i)
				{
					Hex hex = units.get(i).getHex();

					if (hex == scenario.getRoles().getShipType())
					{
						++count;
					}
				}

				for (int i = 0; i < assignments.size(); ++i)
				{
					Hex hex = assignments.get(i).getTarget();

					if (hex == scenario.getRoles().getShipType())
					{
						++count;
					}
				}
			}

			// Example: max 2, count 0: a call that finds a ship raises attempts to 1, while a call
			// that finds none, or finds count already at max, sets attempts to max so the next
			// call builds.
			if (attempts < max)
			{
				boolean added = false;

				// Try to add an available ship
				if (count < max)
				{
					// Are there available ships?
					Unit ship = findNearestOfType(context, scenario.getRoles().getShipType(), destination);

					if (ship != null)
					{
						context.getOrders().collectDependencies(units, ship);
						added = true;
					}
				}

				if (added)
				{
					++attempts;
				}
				else
				{
					// No ship found, go on to building ships
					attempts = max;
				}
			}
			else
			{
				// Build the missing ships
				Unit shipyard = findNearestInDomain(context, Domain.WATER, destination, scenario.getRoles().getShipType().getParentHex());

				if (shipyard != null)
				{
					// i runs from count up to max, so with one ship already held only one is
					// built; a failed canBuild just skips that slot.
					for (int i = count; i < max; ++i)
					{
						if (context.canBuild(shipyard, scenario.getRoles().getShipType()))
						{
							context.build(shipyard, scenario.getRoles().getShipType());
							group.getAssignments().add(TargetAssignment.of(shipyard, scenario.getRoles().getShipType()));
							++count;
						}
					}
				}

				// The group counts as done even when no shipyard was found or nothing could be
				// built.
				index++;
				attempts = 0;
			}
		}

		return (index >= groups.size() ? Status.SUCCESS : null);
	}
}
