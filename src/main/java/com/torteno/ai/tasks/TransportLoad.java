/*
 * Walks the task's groups one per step, keeping index and stage between calls. Each ground or air
 * group that cannot reach the task position gets the nearest fitting idle transport, or else one
 * ordered from the nearest factory with a free slot. Groups on other terrain are skipped, and so
 * are ground or air groups that already reach. reset must run before a new pass.
 */
package com.torteno.ai.tasks;

import com.toolkit.engine.system.log.Log;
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

/**
 * Makes sure each ground or air group can reach the task position. stage is the group's step,
 * one stage per call: 0 checks reach and range, 1 takes an idle transport, 2 builds one.
 */
public final strictfp class TransportLoad extends AbstractPlacementTask
{
	private int index;
	private int stage;

	@Override
	public String getName() { return "ATRA"; }

	@Override
	public void reset()
	{
		index = 0;
		stage = 0;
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

			if (domain == Domain.GROUND
			 || domain == Domain.AIR)
			{
				if (stage == 0)
				{
					// Confirm that the assigned group is reachable
					if (context.getOrders().canMoveTo(domain, destination.getX(), destination.getY(), context.getTask().getPosition().getX(), context.getTask().getPosition().getY()))
					{
						// A ground group that can move there counts as reachable at once; only air
						// groups also face the range test.
						boolean reachable = true;

						// Confirm that the airplanes have enough range
						if (domain == Domain.AIR)
						{
							float maximum = 0;

							for (int i = 0; i < units.size(); ++i)
							{
								Hex hex = units.get(i).getHex();

								if (hex.getTerrain() == Domain.AIR)
								{
									if (hex.hasRange() == false)
									{
										// An air type without range counts as unlimited, so one
										// such plane lets the whole group reach.
										maximum = Float.MAX_VALUE;
									}
									else if (hex.getDanger() > maximum)
									{
										// Otherwise the largest getDanger among air types, from
										// both units and ordered assignments, serves as the
										// group's range.
										maximum = hex.getDanger();
									}
								}
							}

							for (int i = 0; i < assignments.size(); ++i)
							{
								Hex hex = assignments.get(i).getTarget();

								if (hex.getTerrain() == Domain.AIR)
								{
									if (hex.hasRange() == false)
									{
										maximum = Float.MAX_VALUE;
									}
									else if (hex.getDanger() > maximum)
									{
										maximum = hex.getDanger();
									}
								}
							}

							// Example: best getDanger 12 against distance 15 leaves reachable
							// false and moves to stage 1. With no air types, maximum stays 0 and
							// only distance 0 passes.
							reachable = (maximum >= destination.distanceTo(context.getTask().getPosition()));
						}

						if (reachable)
						{
							++index;
							stage = 0;
						}
						else
						{
							stage = 1;
						}
					}
					else
					{
						stage = 1;
					}
				}
				else
				if (stage == 1)
				{
					// Find the nearest transport fitting the domain
					UnitList pending = context.getOrders().getPending();
					Point location = context.getTask().getPosition();
					Unit nearest = null;
					// Only squared distances below Integer.MAX_VALUE, held as a float, can be
					// picked.
					float best = Integer.MAX_VALUE;

					for (int i = 0; i < pending.size(); ++i)
					{
						Unit transport = pending.get(i);
						Hex hex = transport.getHex();

						// && binds before ||, so ground groups take ground or depot transports and
						// air groups take only air transports.
						if ((domain == Domain.GROUND && (hex == scenario.getRoles().getGroundTransportType() || hex == scenario.getRoles().getDepotTransportType()) ||
							 domain == Domain.AIR && hex == scenario.getRoles().getAirTransportType()))
						{
							float distance = location.distanceSquaredTo(transport.getPosition());

							if (distance < best)
							{
								best = distance;
								nearest = transport;
							}
						}
					}

					if (nearest != null)
					{
						// Add the transport to the group
						context.getOrders().collectDependencies(units, nearest);

						++index;
						stage = 0;
					}
					else
					{
						stage = 2;
					}
				}
				else
				{
					// Try to build a new transport for this group
					UnitList factories = context.getOrders().getLocalUnits();
					Point location = context.getTask().getPosition();
					Unit builder = null;
					Hex target = null;
					float best = Integer.MAX_VALUE;

					for (int i = 0; i < factories.size(); ++i)
					{
						Unit factory = factories.get(i);

						// A factory needs supply and fewer children than its supply count to take
						// another build.
						if (factory.getHex().hasSupply() && factory.getChildren().size() < factory.getHex().getSupplyCount())
						{
							float distance = location.distanceSquaredTo(factory.getPosition());

							if (distance < best)
							{
								Hex hex = null;

								if (domain == Domain.GROUND)
								{
									// A depot factory builds the depot transport; any other
									// factory serving a ground group builds the ground transport.
									if (factory.getHex() == scenario.getRoles().getDepotType())
									{
										hex = scenario.getRoles().getDepotTransportType();
									}
									else
									{
										hex = scenario.getRoles().getGroundTransportType();
									}
								}
								else
								if (domain == Domain.AIR)
								{
									hex = scenario.getRoles().getAirTransportType();
								}
								else
								{
									// domain is already limited to GROUND or AIR by the outer check.
									Log.error("Transport for type not implemented: " + domain);
									return Status.FAILURE;
								}

								// best moves only when the factory can build the type, so a nearer
								// factory that cannot build it does not block a farther one.
								if (context.canBuild(factory, hex))
								{
									best = distance;
									builder = factory;
									target = hex;
								}
							}
						}
					}

					if (builder != null)
					{
						context.build(builder, target);
						group.getAssignments().add(TargetAssignment.of(builder, target));
					}
					else
					if (index == 0)
					{
						// No transport for the first group
						return Status.FAILURE;
					}

					// Reached after a build or when a later group finds no builder; that group is
					// passed over, since only the first group failing to get a transport ends the
					// task.
					++index;
					stage = 0;
				}
			}
			else
			{
				++index;
				stage = 0;
			}
		}

		// Returns null while groups remain and SUCCESS once index passes the last; with no groups
		// the first call succeeds.
		return (index >= groups.size() ? Status.SUCCESS : null);
	}
}
