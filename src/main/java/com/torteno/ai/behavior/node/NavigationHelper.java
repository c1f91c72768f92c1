package com.torteno.ai.behavior.node;

import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.pathing.EntityPoint;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.Player;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.toolkit.base.math.trig.FastTrig;

/**
 * Helpers shared by behaviors for units whose type has range.
 */
public final strictfp class NavigationHelper
{
	public static strictfp boolean hasRange(final Context context)
	{
		// Whether the unit's type has range.
		return (context.getUnit().getHex().hasRange());
	}
	
	public static final strictfp Status moveRangedUnit(final Context context)
	{
		final Unit unit = context.getUnit();
		final Hex unitHex = unit.getHex();
					// only act without an active move, once built and when ready
					if (unit.getActiveMove() == null && unit.isBuilt() && unit.isReady())
					{
						// only inside a host that is not itself inside another one
						final EntityPoint unitPoint = unit.getPosition();
						// The unit must be inside a host whose own position has no source, which
						// excludes nesting two deep.
						if (unitPoint.getSource() != null && unitPoint.getSource().getPosition()
							.getSource() == null)
						{
							final Player player = context.getOrders().getPlayer();
							final UnitGroup group = context.getGroup();
							Unit targetUnit = (group != null) ? group.getTargetUnit() : null;
							// the group's target is used only while it is still valid
							if (targetUnit == null || targetUnit.isDestroyed() || targetUnit.getOwner() == null || !player
								.isValidTarget(targetUnit.getOwner()))
							{
								final boolean easy =
									context.getOrders().getPlayer().getController().getDifficulty() == Difficulty.EASY;
								// search targets within our range minus danger
								final UnitList targets = context.getOrders().getTargets();
								// Truncated to int: range 7.5 and danger 2 give 5, so the squared
								// limit is 25.
								final int maximumDistance = (int) (unitHex.getRange() - unitHex.getDanger());
								final int maximumDistanceSquared = maximumDistance * maximumDistance;
								int bestRating = 0;
								// Starting at the limit lets the first in-range candidate rated 0
								// or more be accepted.
								int bestDistance = maximumDistanceSquared;
								Unit flankTarget = null;
								for (int index = 0, targetCount = targets.size(); index < targetCount; ++index)
								{
									final Unit testTarget = targets.get(index);
									// Truncation admits squared distances just under the next
									// integer, so 25.9 counts as 25.
									final int distanceSquared = (int) unitPoint.distanceSquaredTo(testTarget.getPosition());
									if (distanceSquared <= maximumDistanceSquared)
									{
										// except on easy difficulty, targets holding a bridge get the top rating
										final int rating = (easy || !testTarget.hasBridge()) ? unitHex.getDamageTo(testTarget.getHex()) : 1000;
										// keep the best rating, ties go to the nearer target
										if (rating <= bestRating && (rating != bestRating || distanceSquared > bestDistance))
										{
											continue;
										}
										// Hostility is checked after rating, so a non-hostile
										// target never changes the best.
										if (!unit.isHostileTarget(testTarget))
										{
											continue;
										}
										bestDistance = distanceSquared;
										bestRating = rating;
										flankTarget = testTarget;
									}
								}
								final Scenario scenario = context.getOrders().getScenario();
								if (flankTarget != null)
								{
									// targets of the supply type are moved to rather than attacked
									if (flankTarget.getHex() == scenario.getRoles().getSupplyHex())
									{
										final EntityPoint targetPoint = flankTarget.getPosition();
										context.orderMove(targetPoint.getX(), targetPoint.getY());
									}
									else
									{
										context.orderTo(flankTarget);
									}
								}
								else if (unitHex == scenario.getRoles().getSupplyHex() && (player.isVisible() || player.isSelected()))
								{
									// move to a point on a circle around us, its angle taken from the game time
									final EntityPoint startPoint = unit.getPosition();
									final float startX = startPoint.getX();
									final float startY = startPoint.getY();
									// The game time is multiplied by 10000, truncated and taken
									// modulo 360 to give whole degrees, then turned into radians.
									// 0.0123 gives 123 degrees, about 2.147 radians.
									final float angle = (int) (context.getOrders().getTime() * 10000.0f) % 360 / 360.0f * 6.2831855f;
									context.orderMove(
										startX + FastTrig.cos(angle) * maximumDistance,
										startY + FastTrig.sin(angle) * maximumDistance);
								}
							}
							else if (unit.canBeSentTo(targetUnit))
							{
								context.orderTo(targetUnit);
							}
						}
					}
		// Returns null on every path.
		return (null);
	}
}
