/*
 * Advances a game world by one frame, from a millisecond or seconds time step. The main update
 * moves the clock and frame counter forward and derives four periodic tick flags. It then makes
 * one pass over the unit list that removes finished dead units, flies and resolves shots, moves
 * units and drains their range. Later passes, each spread over frames by unit id, handle
 * auto-targeting, rally moves and firing, followed by visibility, building, healing, income,
 * elimination, bird flocks and depot repair. All state is read and written through the
 * MapGenerator passed in, and events are reported to the GameListener.
 */
package com.torteno.game;

import com.gamekit.base.math.util.Trig;
import com.toolkit.engine.system.log.Log;
import com.torteno.game.core.Assets;
import com.torteno.game.config.GameSettings;
import com.torteno.pathing.Direction;
import com.torteno.pathing.EntityPoint;
import com.torteno.pathing.Point;
import com.torteno.pathing.TileMap;
import com.torteno.pathing.Vector3;
import com.torteno.game.world.mode.CaptureFlagMode;
import com.torteno.game.world.mode.GameMode;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.game.session.Ratings;
import com.torteno.combat.unit.Agent;
import com.torteno.combat.unit.AgentList;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.Formation;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Layer;
import com.torteno.combat.unit.RouteList;
import com.torteno.combat.unit.Sector;
import com.torteno.combat.unit.Species;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.combat.unit.ValueHolder;
import com.torteno.combat.unit.WeaponType;

/**
 * Has no instance state: every field is a static constant and every method is static, working only
 * on the world and units passed in.
 */
public final class WorldUpdater {
	/**
	 * Passed by the millisecond overload, so update always has a non-null listener to call.
	 */
	private static final GameListener		defaultListener		= new NullGameListener();
	/**
	 * Eight cell offsets, the four orthogonal neighbours first and then the four diagonals.
	 * spawnBirds scans them in this order and uses the first one whose cell holds a barrier.
	 */
	private static final int[][]			neighborOffsets		= { {-1, 0},
			{1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, 1}, {-1, 1}, {1, -1}};
	/**
	 * Each entry is {radius, angle in radians}; the angle is added to the leader's heading. A
	 * follower uses the entry at its index in the leader's followers modulo 16, so follower 17
	 * takes entry 1: radius 1.5 at angle 4.712389. Ground units shrink the radius by 0.7.
	 */
	private static final float[][]			escortSlots			= {
			{1.5F, 1.5707964F}, {1.5F, 4.712389F},
			{1.5F, 0.0F}, {1.5F, 3.1415927F},
			{2.12F, 0.7853982F}, {2.12F, 5.4977875F},
			{2.12F, 2.3561945F}, {2.12F, 3.926991F},
			{3.00F, 1.5707964F}, {3.00F, 4.712389F},
			{3.00F, 0.0F}, {3.00F, 3.1415927F},
			{4.24F, 0.7853982F}, {4.24F, 5.4977875F},
			{4.24F, 2.3561945F}, {4.24F, 3.926991F}										};
	/**
	 * Entries are {radius, angle} around a rally point, picked by the source's spawn counter
	 * modulo 12. The first four sit at radius 0.4 and the other eight at radius 1.2. Non-ground
	 * units scale the radius by 1.3.
	 */
	private static final float[][]			spawnSlots			= {
			{0.4F, 0.7853982F}, {0.4F, 3.926991F},
			{0.4F, 2.3561945F}, {0.4F, 5.4977875F},
			{1.2F, 0.0F}, {1.2F, 3.1415927F},
			{1.2F, 1.5707964F}, {1.2F, 4.712389F},
			{1.2F, 0.7853982F}, {1.2F, 3.926991F},
			{1.2F, 2.3561945F}, {1.2F, 5.4977875F}							};

	/**
	 * time is in milliseconds. It is forwarded to the listener overload with the shared default
	 * listener.
	 */
	public static final strictfp void update(final MapGenerator world, final int time) {
		update(world, defaultListener, time);
	}

	public static final strictfp void update(final MapGenerator world, final GameListener listener, final int time) {
		// Converts milliseconds to seconds, so 16 ms becomes a delta of 0.016.
		update(world, listener, time / 1000.0F);
	}

	/**
	 * getTime/setTime hold the elapsed game time in seconds, and getFrame/setFrame the frame
	 * counter. Both are advanced before anything else runs, so every step below sees the new
	 * values.
	 */
	public static final strictfp void update(final MapGenerator world, final GameListener listener, final float delta) {
		// Read again only in the profiling block at the end.
		final long startTime = System.nanoTime();
		float prevTime = world.getTime();
		float nextTime = prevTime + delta;
		// Each flag is set to 0 or 1 on every branch below and read only after the unit passes.
		int quickTick, secondTick, healTick, incomeTick;
		world.setTime(nextTime);
		int ticks = world.getFrame();
		ticks += 1;
		world.setFrame(ticks);
		// periodic updates fire when the elapsed time crosses an even tenth of a second
		if ((((int) (nextTime * 10.0F) != (int) (prevTime * 10.0F)))
				&& ((int) (nextTime * 10.0F) % 2 == 0)) {
			// Ticks by tenths of a second: quickTick every 0.2 s, secondTick every 1 s, healTick
			// every 5 s, incomeTick every 80 s. Only the tenth reached this frame is tested. Going
			// from 0.95 to 1.01 (tenth 9 to 10) fires quick and second. Going from 0.19 to 0.31
			// (tenth 1 to 3) fires nothing, because 3 is odd.
			quickTick = 1;
			// The tenth count is truncated with (int), so at nextTime 80.0 it is 800, and quick,
			// second, heal and income all fire together.
			if ((int) (nextTime * 10.0F) % 10 == 0) {
				secondTick = 1;
				quickTick = 1;
				if ((int) (nextTime * 10.0F) % 50 == 0) {
					healTick = 1;
				} else {
					healTick = 0;
				}
				if ((int) (nextTime * 10.0F) % 800 == 0) {
					incomeTick = 1;
				} else {
					incomeTick = 0;
				}
			} else {
				secondTick = 0;
				incomeTick = 0;
				healTick = 0;
			}
		} else {
			quickTick = 0;
			secondTick = 0;
			incomeTick = 0;
			healTick = 0;
		}
		// A world-wide multiplier applied to every unit's hex speed when its movement limit is
		// computed.
		final float speed = world.getSpeed();
		final Scenario scenario = world.getScenario();
		final TileMap map = world.getTileMap();
		final UnitList list = world.getUnits();
		// i is advanced by hand at the end of the body, so a removal can continue at the same
		// index.
		for (int i = 0; i < list.size();) {
			final Unit unit = list.get(i);
			final Hex hex = unit.getHex();
			// Units that are not impassable and have no source are taken off the tile map while
			// they are processed. They are added back near the end of the iteration at their new
			// position, and these two steps must stay paired.
			if (!unit.isImpassable() && unit.getPosition().getSource() == null) {
				map.removeUnit(unit);
			}
			// A unit is dropped only once it is destroyed and both its smoke and its shot have
			// finished, so those effects play out first. A unit removed here is not re-added to
			// the grid.
			if (unit.isDestroyed() && !unit.hasSmokeFlag() && !unit.hasShot()) {
				// Removing the unit shifts every later unit down by one index.
				list.remove(i);
				// When a removed bridge-hex unit leaves its owner with no bridge-hex unit, every
				// remaining unit of that owner is destroyed, and airfield units become unowned.
				if (unit.getHex().isBridgeHex()) {
					final Player owner = unit.getOwner();
					// This check runs after the removal, so the unit being dropped no longer
					// counts as a bridge its owner still holds.
					if (!list.hasBridgeOwnedBy(owner)) {
						for (int q = 0; q < list.size(); ++q) {
							if (list.get(q).getOwner() == owner) {
								// Destroyed units stay in the list. The loop removes them when it
								// reaches them and their smoke and shot have ended, in this frame
								// or a later one.
								destroyUnit(list.get(q));
								if (list.get(q).getHex().isAirfieldHex()) {
									list.get(q).setOwner(null);
									list.get(q).cancelShot();
								}
							}
						}
					}
				}
				// the next unit moved into this index
				continue;
			} else {
				if (unit.hasSmokeFlag()) {
					// The smoke value counts seconds. For example, 1.2 plus a delta of 0.5 gives
					// 1.7, which passes 1.5 and stops the smoke. A lower sum is stored and keeps
					// counting.
					final ValueHolder valueHolder = unit.getActiveSmoke();
					float value = valueHolder.getValue();
					value += delta;
					if (value > 1.5F) {
						unit.stopSmoke();
					} else {
						valueHolder.setValue(value);
					}
				}
				// A shot ends without effect if the target is now friendly, destroyed or unowned, or
				// attached to another unit. It also ends once its travelled distance
				// reaches the hex's getShotRange.
				if (unit.hasShot()) {
					// The formation is the shot in flight. Its distance adds up the travel of
					// every frame and is compared with the hex shot range.
					final Formation formation = unit.getActiveShot();
					final Unit target = formation.getTarget();
					if (unit.getOwner() == target.getOwner()) {
						unit.cancelShot();
					} else if (target.isDestroyed() || target.getOwner() == null) {
						unit.cancelShot();
					} else if (target.getPosition().getSource() != null) {
						unit.cancelShot();
					} else if (formation.getDistance() >= hex.getShotRange()) {
						unit.cancelShot();
					} else {
						final WeaponType weapon = formation.getWeapon();
						// travel is the distance the shot covers this frame.
						final float travel = weapon.getSpeed() * delta;
						formation.setDistance(formation.getDistance() + travel);
						final float fromX = formation.getPosition().getX();
						final float fromY = formation.getPosition().getY();
						final float toX = target.getPosition().getX();
						final float toY = target.getPosition().getY();
						// dist is the squared distance from the shot to the target; no square root
						// is taken until it is needed for homing.
						final float dist = ((fromY - toY) * (fromY - toY))
								+ ((fromX - toX) * (fromX - toX));
						// The shot hits when its squared distance is within travel squared plus
						// 0.12. With a travel of 0.3 that is 0.21, so about 0.458 units.
						if (dist <= ((travel * travel) + 0.12F)) {
							unit.cancelShot();
							int strength = target.getStrength();
							// Integer arithmetic truncates at each step. Base 10 from a rank 2
							// attacker gives 10*6/4 = 15, and a rank 3 target then gives 15*1/4 =
							// 3. Only one attacker branch and one target branch can match.
							int damage = hex.getDamageTo(target.getHex());
							if (unit.getRank() == 1) {
								damage = damage * 5 / 4;
							}
							if (unit.getRank() == 2) {
								damage = damage * 6 / 4;
							}
							if (unit.getRank() == 3) {
								damage = damage * 7 / 4;
							}
							if (target.getRank() == 1) {
								damage = damage * 3 / 4;
							}
							if (target.getRank() == 2) {
								damage = damage * 2 / 4;
							}
							if (target.getRank() == 3) {
								damage = damage * 1 / 4;
							}
							// Every hit costs at least one point of strength, even when scaling
							// truncates the damage to 0.
							if (damage <= 0) {
								damage = 1;
							}
							strength -= damage;
							// Damage dealt and damage taken are recorded before the kill check, so
							// a killing hit counts toward both totals.
							final Ratings attackerRatings = unit.getOwner().getRatings();
							final Ratings targetRatings = target.getOwner().getRatings();
							attackerRatings.setDamageDealt(attackerRatings.getDamageDealt() + damage);
							targetRatings.setDamageTaken(targetRatings.getDamageTaken() + damage);
							// Strength works as hit points, and zero or less destroys the target. The
							// score awarded is 1 for a grid-blocking target, plus one per child.
							if (strength <= 0) {
								// Captured before destroyUnit and before an airfield is set
								// unowned, so the listener and flag checks still see who owned the
								// target.
								final Player previousOwner = target.getOwner();
								int score;
								if (target.isImpassable()) {
									score = 0;
								} else {
									score = 1;
								}
								score += target.getChildren().size();
								attackerRatings.setUnitsKilled(attackerRatings.getUnitsKilled() + score);
								targetRatings.setUnitsLost(targetRatings.getUnitsLost() + score);
								// Experience grows by one per kill. Ranks rise from 0 to 1 at 4,
								// from 1 to 2 at 9 and from 2 to 3 at 15. A kill moves a unit up
								// at most one rank, and rank 3 has no case.
								int experience = unit.getExperience() + 1;
								unit.setExperience(experience);
								switch (unit.getRank()) {
									case 0 :
										if (experience >= 4) {
											unit.setRank(1);
										}
									break;
									case 1 :
										if (experience >= 9) {
											unit.setRank(2);
										}
									break;
									case 2 :
										if (experience >= 15) {
											unit.setRank(3);
										}
									break;
								}
								destroyUnit(target);
								// Airfields are left in place, unowned and counted as a lost base.
								// Other targets smoke, and the smoke holds back their removal from
								// the list until it stops.
								if (target.getHex().isAirfieldHex()) {
									target.setOwner(null);
									// With no side left to score for, its own shot in flight ends.
									target.cancelShot();
									targetRatings.setBasesLost(targetRatings.getBasesLost() + 1);
								} else {
									target.startSmoke();
								}
								spawnBirds(world, target.getPosition());
								listener.onUnitDestroyed(target, unit.getOwner(), previousOwner);
								final GameMode mode = world.getMode();
								// Destroying the flag holder reports the flag as lost by the side
								// that held it.
								if (mode instanceof CaptureFlagMode) {
									if (((CaptureFlagMode) mode).getFlagHolder() == target) {
										listener.onFlagLost(previousOwner);
									}
								}
							} else {
								// A surviving target keeps its reduced strength and smokes, and
								// the hit is reported without a kill.
								target.setStrength(strength);
								target.startSmoke();
								spawnBirds(world, target.getPosition());
								listener.onUnitHit(target, unit.getOwner());
							}
						} else {
							// Animation only: the agents are visual copies of the shot. The first
							// is launched at once. Each later one launches after the interval has
							// passed since the one before it. Once all are active, the oldest is
							// moved to the end and relaunched from the shot's position.
							if (GameSettings.isAnimated() && weapon.isStaggered()) {
								final AgentList agents = formation.getAgents();
								if (!((Agent) agents.get(0)).isActive()) {
									final Agent agent = (Agent) agents.get(0);
									agent.setLaunchTime(nextTime);
									agent.getPosition().setFrom(formation.getPosition());
									agent.setActive(true);
								} else if (!((Agent) agents.get(weapon.getAgentCount() - 1)).isActive()) {
									for (int j = 1; j < agents.size(); ++j) {
										final Agent agent = (Agent) agents.get(j);
										if (!agent.isActive()) {
											if ((nextTime - ((Agent) agents.get(j - 1)).getLaunchTime()) > weapon.getInterval()) {
												agent.setLaunchTime(nextTime);
												agent.getPosition().setFrom(formation.getPosition());
												agent.setActive(true);
											}
											break;
										}
									}
								} else {
									if ((nextTime - ((Agent) agents.get(weapon.getAgentCount() - 1)).getLaunchTime()) > weapon.getInterval()) {
										final Agent agent = (Agent) agents.remove(0);
										// Rotating the oldest agent to the last index keeps that
										// index on the most recent launch, which the interval test
										// above reads.
										agents.add(weapon.getAgentCount() - 1, agent);
										agent.setLaunchTime(nextTime);
										agent.getPosition().setFrom(formation.getPosition());
									}
								}
							}
							// Homing: the bearing turns toward the target by at most
							// getTurnRate*delta radians per frame. The vertical slope is the
							// height gap over the remaining range, so the shot reaches the
							// target's height on arrival. The vector is normalised, so travel stays
							// the true step length.
							final Vector3 vector = formation.getDirection();
							float bearing = Trig.atan2(vector.getY(), vector.getX());
							// angleDiff gives a signed difference. With a turn rate of 2 and a
							// delta of 0.05, a 0.4 radian offset is clamped to 0.1.
							float offset = Trig.angleDiff(Trig.atan2(toY - fromY, toX - fromX), bearing);
							if (Trig.abs(offset) > (weapon.getTurnRate() * delta)) {
								offset = (offset >= 0.0F ? weapon.getTurnRate() : -weapon.getTurnRate()) * delta;
							}
							bearing += offset;
							// This branch runs only when dist exceeds travel squared plus 0.12.
							// The distance is therefore above about 0.35 and the slope division
							// has a non-zero divisor.
							final float distance = Trig.sqrt(dist);
							final float slope = (target.getHex().getHeight() - formation.getPosition().getZ())
									/ distance;
							vector.setX(Trig.cos(bearing));
							vector.setY(Trig.sin(bearing));
							vector.setZ(slope);
							vector.normalize();
							formation.getPosition().translate(vector.getX() * travel, vector.getY() * travel, vector.getZ() * travel);
							final float newX = formation.getPosition().getX();
							final float newY = formation.getPosition().getY();
							// A shot that would leave the map is put back and given its full shot
							// range, so it is cancelled next frame by the range check.
							if (!map.isInside(newX, newY)) {
								formation.getPosition().setX(fromX);
								formation.getPosition().setY(fromY);
								formation.setDistance(hex.getShotRange());
							} else {
								// Torpedoes end the same way over fully land cells, or over mixed
								// cells where the point is passable.
								if (weapon == WeaponType.TORPEDO
										&& (map.isFullyLandAt((int) newX, (int) newY) || map.isMixed((int) newX,
												(int) newY) && map.isPassable(newX, newY))) {
									formation.setDistance(hex.getShotRange());
								}
							}
						}
					}
				}
				if (!unit.isDestroyed()) {
					EntityPoint loc = unit.getPosition();
					Unit source = loc.getSource();
					// limit is the most this unit may move this frame. Amphibians over water get
					// 1.7x. Units with strength of 250 or less get 75%.
					float moveSpeed = hex.getSpeed() * speed;
					if (hex.getTerrain() == Domain.AMPHIBIAN
							&& map.isFullyWater(loc)) {
						moveSpeed *= 1.7F;
					}
					float limit;
					// Attached units get a fixed limit of 0.84, which matches the square root of
					// the arrival threshold used further down.
					if (source != null) {
						limit = 0.84F;
					} else {
						limit = moveSpeed * delta;
						if (unit.getStrength() <= 250) {
							limit *= 0.75F;
						} else {
							limit *= 1.0F;
						}
					}
					// Attached units stay put until fully restored in strength, range left and ammo.
					if (source != null
							&& (unit.getStrength() < hex.getMaxStrength()
									|| unit.getRangeLeft() < hex.getRange() || unit.getAmmo() < hex.getAmmo())) {
						limit = 0.0F;
					}
					// Movement runs only with a positive limit and a move target. A zero limit
					// from the repair hold above skips it entirely.
					if (limit > 0.0F && unit.getActiveMove() != null) {
						final float dist = loc.distanceTo(unit.getActiveMove());
						final int reach = hex.getReach();
						if ((unit.isMoveTargetAttackable() || (unit.isMoveTargetCapturable() && unit.getActiveMove().getSource().getOwner() != null))
								&& dist <= reach) {
							if (!hex.isFlyingHex() && unit.getPosition().getSource() == null) {
								// Ground units stop half a cell inside their reach. With reach 4
								// and dist 3.8 the limit is capped at 0.3. With dist 3 it becomes
								// 0 and the unit holds position while firing.
								if (dist > (reach - 0.5F)) {
									if (limit > (dist - (reach - 0.5F))) {
										limit = dist - (reach - 0.5F);
									}
								} else {
									limit = 0.0F;
								}
							}
							// Firing during movement needs a free unit, no shot in flight, an
							// expired fire timer, and ammunition if the hex limits ammo. Ammo is
							// clamped so it never goes below 0.
							if (unit.getPosition().getSource() == null
									&& (!unit.hasShot() && unit.getFireTimer() < nextTime)
									&& (!hex.hasAmmoLimit() || unit.getAmmo() > 0)) {
								unit.fireAt(unit.getActiveMove().getSource());
								unit.setFireTimer(unit.getHex().getReloadTime() + nextTime);
								if (hex.hasAmmoLimit()) {
									int ammo = unit.getAmmo() - 1;
									if (ammo < 0) {
										ammo = 0;
									}
									unit.setAmmo(ammo);
								}
								spawnBirds(world, unit.getPosition());
								listener.onUnitFired(unit);
							}
						}
						// By default the destination is the unit's own position; the branches
						// below replace it.
						float destX = loc.getX();
						float destY = loc.getY();
						boolean escort = false;
						// Escort case: the move target is a friendly neighbour that will not take
						// this unit into its group, so the unit takes a slot around it.
						if (unit.getActiveMove().getSource() != null
								&& unit.isFriendlyNeighbor(unit.getActiveMove().getSource())
								&& !unit.getActiveMove().getSource().canJoinGroup(unit)) {
							// take an escort slot around the leader
							final int index = unit.getActiveMove().getSource().getFollowers().indexOf(unit);
							final float[] slot = escortSlots[index % escortSlots.length];
							float radius = slot[0];
							if (hex.getTerrain() == Domain.GROUND) {
								radius *= 0.7F;
							} else {
								radius *= 1.0F;
							}
							float angle = unit.getActiveMove().getSource().getHeading();
							angle += slot[1];
							final float ox = Trig.cos(angle) * radius;
							final float oy = radius * Trig.sin(angle);
							final EntityPoint leader = unit.getActiveMove().getSource().getPosition();
							destX = leader.getX() + ox;
							destY = oy + leader.getY();
							// If the slot is off the map or unreachable, the unit heads for the
							// leader's own position.
							if (!map.isInside((int) destX, (int) destY)
									|| !map.canReachPoint(unit, destX, destY)) {
								destX = leader.getX();
								destY = leader.getY();
							}
							// Within a squared distance of 3, about 1.73 units, of its slot the
							// unit counts as escorting and copies the leader's heading.
							if (unit.getPosition().distanceSquaredTo(destX, destY) < 3.0F) {
								escort = true;
							}
						} else if (unit.getActiveMove().getSource() != null
								&& unit.getActiveMove().getSource().canSupport(unit)
								&& unit.getActiveMove().getSource().getChildren().size() >= unit.getActiveMove().getSource().getHex().getSupplyCount()) {
							destX = loc.getX();
							destY = loc.getY();
						} else {
							destX = unit.getActiveMove().getX();
							destY = unit.getActiveMove().getY();
						}
						// The path is taken one cell at a time. From (5.3, 7.8), a direction with
						// dx 1 and dy 0 aims at the cell centre (6.5, 7.5). If that cell is the
						// destination cell, the exact destination is used. A Y0X0 result aims
						// straight at the destination, and an invalid one leaves the unit where it
						// is.
						final Direction dir = map.findMove(hex.getTerrain(), loc.getX(), loc.getY(), destX, destY);
						float stepX;
						float stepY;
						if (dir.isValid()) {
							if (dir != Direction.Y0X0) {
								stepX = (int) loc.getX() + dir.getDx() + 0.5F;
								stepY = dir.getDy() + (int) loc.getY() + 0.5F;
								if ((int) stepX == (int) destX && (int) stepY == (int) destY) {
									stepY = destY;
									stepX = destX;
								} else {
									final Direction nextDir = map.findMove(hex.getTerrain(), stepX, stepY, destX, destY);
									if (nextDir != Direction.Y0X0) {
										// A second lookup from the next cell adds that direction's
										// weights to the cell's integer corner, which bends the
										// waypoint toward the following cell.
										stepX = (int) stepX + nextDir.getXWeight();
										stepY = (int) stepY + nextDir.getYWeight();
									} else {
										// When the second lookup gives Y0X0 and the destination is
										// at most one cell away, the direction comes straight from
										// the cell offset.
										if (Trig.abs((int) destX - (int) stepX) <= 1 && Trig.abs((int) destY - (int) stepY) <= 1) {
											final Direction lastDir = Direction.fromOffset((int) destX - (int) stepX, (int) destY - (int) stepY);
											stepX = (int) stepX + lastDir.getXWeight();
											stepY = (int) stepY + lastDir.getYWeight();
										}
									}
								}
							} else {
								stepY = destY;
								stepX = destX;
							}
						} else {
							stepY = loc.getY();
							stepX = loc.getX();
						}
						// Length and components are taken before clamping. The heading is computed
						// from these unclamped values.
						float stepLength = loc.distanceTo(stepX, stepY);
						float stepDx = stepX - loc.getX();
						float stepDy = stepY - loc.getY();
						float heading;
						if (escort) {
							heading = unit.getActiveMove().getSource().getHeading();
						} else {
							// A home-hex unit arriving freely at a mixed destination cell faces
							// that cell's edge angle rather than its direction of travel.
							if (hex == scenario.getRoles().getHomeHex()
									&& unit.getActiveMove().getSource() == null
									&& (int) stepX == (int) destX
									&& (int) stepY == (int) destY
									&& map.isMixed((int) stepX, (int) stepY)) {
								heading = map.getEdgeAngle((int) stepX, (int) stepY);
							} else {
								heading = Trig.atan2(stepDy, stepDx);
							}
						}
						// A step of length 1.2 under a limit of 0.3 is scaled by 0.25 in both
						// axes. A near-zero step only takes the limit as its length, and its
						// components stay unchanged.
						if (limit < stepLength) {
							if (stepLength > 0.0001F) {
								stepDx = stepDx * limit / stepLength;
								stepDy = stepDy * limit / stepLength;
								stepLength = limit;
							} else {
								stepLength = limit;
							}
						}
						// steer around nearby units on the same layer
						if (stepLength > 0.0001F && hex.getSize() > 0.0F) {
							// The world buffer is a shared scratch list, so it is cleared before
							// collectUnitsAround appends to it.
							final UnitList areaList = world.getBuffer();
							areaList.clear();
							collectUnitsAround(areaList, map, (int) loc.getX(), (int) loc.getY()).remove(
									unit);
							final Layer depth = hex.getDepth();
							final float direction = Trig.atan2(stepDy, stepDx);
							final float ownSize = hex.getSize();
							// The push test uses the intended new position, not the current one.
							final float pushX = loc.getX() + stepDx;
							final float pushY = loc.getY() + stepDy;
							for (int q = 0, count = areaList.size(); q < count; ++q) {
								final Unit other = areaList.get(q);
								final Hex otherHex = other.getHex();
								// Only units on the same layer push each other. They collide when
								// closer than the sum of both size radii.
								if (depth == otherHex.getDepth()) {
									final float sizeSum = otherHex.getSize() + ownSize;
									final float sizeSumSq = sizeSum * sizeSum;
									final EntityPoint where = other.getPosition();
									if (where.distanceSquaredTo(pushX, pushY) < sizeSumSq) {
										// An obstacle with no range that sits within the combined
										// radius of the destination stops this step completely.
										if (!otherHex.hasRange() && where.distanceSquaredTo(destX, destY) < sizeSumSq) {
											stepDx = 0.0F;
											stepDy = 0.0F;
										} else {
											// The obstacle's offset is turned into the frame of
											// travel: forward along the step, right across it.
											// Only obstacles ahead and within sizeSum sideways
											// push. Pushes from several obstacles add up.
											float dgx = where.getX() - loc.getX();
											float dgy = where.getY() - loc.getY();
											final float radius = Trig.sqrt((dgx * dgx) + (dgy * dgy));
											final float angle = Trig.atan2(dgy, dgx) - direction;
											final float forward = radius * Trig.cos(angle);
											if (forward > 0.0F) {
												final float right = radius * Trig.sin(angle);
												if (Trig.abs(right) < sizeSum) {
													// With sizeSum 1, forward 1.5 and right 0.6: gamma
													// is 0.8 and match is 0.7. back is -1.7*0.8 = -1.36
													// times stepLength, and side is -0.85*2.5 = -2.125
													// times stepLength, which steers backward and away
													// from the obstacle.
													final float gamma = Trig.sqrt(sizeSumSq - (right * right));
													final float match = forward - gamma;
													final float back = (-sizeSum
															- (match <= 0.0F ? forward + gamma : match)) * stepLength * 0.80F;
													float side = right >= 0.0F ? 0.25F + right : right - 0.25F;
													side = -side * stepLength * 2.5F;
													final float pushLength = Trig.sqrt(back * back + side * side);
													if (pushLength > 0.0001F) {
														final float pushAngle = Trig.atan2(side, back) + direction;
														stepDx += Trig.cos(pushAngle) * pushLength;
														stepDy += Trig.sin(pushAngle) * pushLength;
													}
												}
											}
										}
									}
								}
							}
						}
						float newX = loc.getX() + stepDx;
						float newY = loc.getY() + stepDy;
						// A step onto a cell outside the map or impassable for this terrain is
						// dropped, so neither the position nor the distance moved changes.
						if (map.isInside(newX, newY)
								&& map.isPassableFor(hex.getTerrain(), (int) newX, (int) newY)) {
							if (map.isMixed((int) newX, (int) newY)) {
								final float[] pushed = world.getScratch();
								map.pushOutOfCorners(pushed, unit.getHex().getTerrain(), newX, newY);
								final float weight = 0.01F;
								// The step is blended 1% toward the pushed-out point. With x 4.0
								// and pushed 5.01, the new x is (4.0 + 0.0501) / 1.01, about 4.01.
								newX = (newX + weight * pushed[0]) / (1.0F + weight);
								newY = (newY + weight * pushed[1]) / (1.0F + weight);
							}
							// The distance moved adds up every step, for the walk animation.
							unit.setDistanceMoved(unit.getDistanceMoved() + stepLength);
							unit.setPositionXY(newX, newY);
							// The heading changes only when the step used most of the limit:
							// squared length above 0.9 times limit squared, about 95% of the
							// limit. Free units turn at most 2π radians per second.
							if ((stepDx * stepDx) + (stepDy * stepDy) > (limit * limit * 0.9F)) {
								if (source != null) {
									unit.setHeading(heading);
								} else {
									final float offset = Trig.angleDiff(heading, unit.getHeading());
									final float offsetLimit = 6.2831855F * delta;
									if (Trig.abs(offset) > offsetLimit) {
										heading = unit.getHeading();
										if (!(offset > 0.0F)) {
											heading += -offsetLimit;
										} else {
											heading += offsetLimit;
										}
									}
									unit.setHeading(heading);
								}
							}
						}
						final EntityPoint move = unit.getActiveMove();
						source = move.getSource();
						// 0.7056 is 0.84 squared. The unit has arrived once it is within 0.84 of a
						// move target that has a source.
						if (move.distanceSquaredTo(loc) <= 0.70559996F && source != null) {
							final Point pos = map.nodeAt(source.getPosition(), unit.getHex().getTerrain());
							// Impassable sources also require the unit to stand in the same cell
							// as the map node for that source and terrain.
							if (!source.isImpassable()
									|| (pos != null && pos.isSameCell(unit.getPosition()))) {
								if (source.canJoinGroup(unit)) {
									unit.joinGroup(unit.getActiveMove().getSource());
									unit.updateOrders();
								} else if (source.getHex().isAirfieldHex() && hex.isPortHex() && source.getOwner() == null) {
									source.setOwner(unit.getOwner());
									source.setStrength(source.getHex().getMaxStrength() / 3);
									destroyUnit(unit);
									// destroyUnit leaves the owner in place, so the capturing
									// player's ratings can still be updated.
									final Ratings ratings = unit.getOwner().getRatings();
									ratings.setBasesCaptured(ratings.getBasesCaptured() + 1);
									listener.onBaseCaptured(source);
									final GameMode mode = world.getMode();
									if (mode instanceof CaptureFlagMode) {
										final CaptureFlagMode mode2 = (CaptureFlagMode) mode;
										if (mode2.getFlagHolder() == source) {
											mode2.setCaptureTime(world.getTime());
											listener.onFlagTaken(source.getOwner());
										}
									}
								}
							}
						}
						// Orders are refreshed when the target has been destroyed or the unit can no
						// longer be sent to it.
						if (!unit.isDestroyed()) {
							if (source != null
									&& (source.isDestroyed() || !unit.canBeSentTo(source))) {
								// Ranged units, or units the source cannot support, get new
								// orders. Patrol becomes direct. Repair goes to the nearest friend
								// that will take the unit, or drops its orders if there is none.
								if (hex.hasRange() || !source.canSupport(unit)) {
									if (unit.getMode() == UnitOrder.PATROL) {
										unit.setMode(UnitOrder.DIRECT);
										unit.updateOrders();
									} else if (unit.getMode() == UnitOrder.REPAIR) {
										final Unit friend = findNearestFriend(world, unit);
										if (friend != null) {
											unit.moveToUnit(friend);
										} else {
											unit.setMode(UnitOrder.DIRECT);
											unit.clearMove();
											unit.clearAttack();
										}
									} else {
										unit.updateOrders();
									}
								}
							} else if (loc.equals(unit.getActiveMove()) && !unit.isWaitingForAlly()
									&& !unit.isMoveTargetAttackable() && !unit.isMoveTargetCapturable()) {
								unit.updateOrders();
								if (!unit.isMoving()) {
									if (unit.getMode() == UnitOrder.REPAIR) {
										unit.setMode(UnitOrder.DIRECT);
									}
								}
							}
						}
					}
					if (!unit.isDestroyed() && hex.hasRange() && unit.getPosition().getSource() == null) {
						// While free, range left drains by this frame's movement allowance whether
						// or not the unit moved. At zero the unit is destroyed and smokes.
						float rangeLeft = unit.getRangeLeft() - limit;
						if (rangeLeft < 0.0F) {
							rangeLeft = 0.0F;
						}
						unit.setRangeLeft(rangeLeft);
						// The comparison holds only after the clamp above, when the drain has used
						// up the rest of the range.
						if (rangeLeft == 0.0F) {
							destroyUnit(unit);
							unit.startSmoke();
						} else {
							// The unit turns back when out of ammunition, below its danger
							// range left, or in the cell it was heading for.
							if (unit.getActiveMove() != null
									&& (hex.hasAmmoLimit() && unit.getAmmo() == 0
											|| unit.getRangeLeft() < hex.getDanger() || unit.getPosition().isSameCell(
											unit.getActiveMove()))) {
								final Unit moveSource = unit.getActiveMove().getSource();
								// Turning back is skipped while the move target is a unit that
								// would take this one into its group.
								if (moveSource == null || !moveSource.canJoinGroup(unit)) {
									if (unit.getActiveAttack() != null) {
										final Unit attackSource = unit.getActiveAttack().getSource();
										if (attackSource != null && attackSource.canJoinGroup(unit)) {
											unit.updateOrders();
										} else {
											if (unit.getMode() == UnitOrder.PATROL) {
												unit.setMode(UnitOrder.DIRECT);
											}
											unit.updateOrders();
										}
									} else if (moveSource != null) {
										if (unit.getMode() == UnitOrder.PATROL) {
											unit.setMode(UnitOrder.DIRECT);
										}
										unit.clearMove();
										unit.clearAttack();
									}
								}
							}
							// An idle ranged unit heads for the nearest unit that will take it. If
							// there is none, it wanders to a random reachable point 3 units away.
							// The loop retries with new random angles until it finds one.
							if (!unit.isMoving()) {
								final Unit friend = findNearestFriend(world, unit);
								if (friend != null) {
									unit.moveToUnit(friend);
								} else {
									float wanderX, wanderY;
									loc = unit.getPosition();
									float fromX = loc.getX();
									float fromY = loc.getY();
									do {
										final float random = world.getRandom().nextFloat();
										final float angle = 6.2831855F * random;
										wanderX = fromX + (3.0F * Trig.cos(angle));
										wanderY = fromY + (3.0F * Trig.sin(angle));
									} while (!map.isInside(wanderX, wanderY)
											|| !map.canReachPoint(unit, wanderX, wanderY));
									unit.moveToPoint(wanderX, wanderY);
								}
							}
						}
					}
				}
			}
			// Re-adds the units lifted off the map at the start of the iteration. A unit removed
			// earlier in the body has already continued and is not re-added.
			if (!unit.isImpassable() && unit.getPosition().getSource() == null) {
				map.addUnit(unit);
			}
			// Advanced only when the unit stayed in the list.
			i++;
		}
		// Fixed after the removal pass; the later passes do not add or remove units.
		final int count = list.size();
		// Each unit runs this search once every 32 frames, when the low five bits of its id match.
		// The +16 puts it half a cycle from the fire pass: on frame 40 the search mask is 24 and
		// the fire mask is 8.
		final int searchMask = (ticks + 16) & 31;
		for (int i = 0; i < count; ++i) {
			final Unit unit = list.get(i);
			if ((unit.getUnitId() & 31) == searchMask) {
				// Only idle, built, ready units in auto mode qualify, and they must be attached to
				// a source that is itself free.
				if (unit.getMode() == UnitOrder.AUTO && unit.getActiveMove() == null && unit.isBuilt() && unit.isReady()) {
					final EntityPoint loc = unit.getPosition();
					if (loc.getSource() != null
							&& loc.getSource().getPosition().getSource() == null) {
						Unit nearest = null;
						final OccupancyGrid grid = unit.getOwner().getGrid();
						final Hex hex = unit.getHex();
						// Truncated to an int. Range 10 and danger 3.5 give a radius of 6 and a
						// radiusSq of 36.
						final int radius = (int) (hex.getRange() - hex.getDanger());
						final int radiusSq = radius * radius;
						int bestDist = radiusSq;
						int bestCost = 0;
						for (int j = 0; j < count; ++j) {
							final Unit other = list.get(j);
							final int dist = (int) loc.distanceSquaredTo(other.getPosition());
							if (dist <= radiusSq) {
								final int cost = unit.getHex().getDamageTo(other.getHex());
								// A higher damage value wins. On equal damage the nearer unit
								// wins, and at an equal distance a later unit replaces an earlier
								// one. The target must be visible on the owner's grid and hostile.
								if ((cost > bestCost || cost == bestCost && dist <= bestDist)
										&& (grid.isVisibleTo(other) && unit.isHostileTarget(other))) {
									bestDist = dist;
									bestCost = cost;
									nearest = other;
								}
							}
						}
						if (nearest != null) {
							// A target on the spawn hex is approached as a fixed point; other
							// targets are followed as units.
							if (nearest.getHex() == scenario.getRoles().getSpawnHex()) {
								final EntityPoint ep = nearest.getPosition();
								unit.moveToPoint(ep.getX(), ep.getY());
								unit.attackUnit(loc.getSource());
							} else {
								unit.moveToUnit(nearest);
								unit.attackUnit(loc.getSource());
							}
						} else if (hex == scenario.getRoles().getSpawnHex()) {
							final Player owner = unit.getOwner();
							if (owner.isVisible() || owner.isSelected()) {
								final EntityPoint ep = unit.getPosition();
								final float fx = ep.getX();
								final float fy = ep.getY();
								// The patrol angle follows the clock. At time 1.23, 12300 % 360 is
								// 60 degrees, so the unit aims π/3 around a circle of the search
								// radius.
								final int degrees = (int) (10000.0F * nextTime);
								final float angle = degrees % 360 / 360.0F * 6.2831855F;
								final float patrolX = fx + radius * Trig.cos(angle);
								final float patrolY = fy + radius * Trig.sin(angle);
								if (map.isInside(patrolX, patrolY)) {
									unit.moveToPoint(patrolX, patrolY);
									unit.attackUnit(unit.getPosition().getSource());
								}
							}
						}
					}
				} else if (unit.isSelected()) {
					// A selected unit that is not idling in auto mode switches its built children
					// to auto mode.
					final UnitList children = unit.getChildren();
					for (int j = 0; j < children.size(); ++j) {
						final Unit child = children.get(j);
						if (child.getMode() != UnitOrder.AUTO && child.isBuilt()) {
							child.setMode(UnitOrder.AUTO);
						}
					}
				}
				if (unit.getPosition().getSource() != null
						&& unit.getPosition().getSource().isRallyPending()
						&& unit.getActiveMove() == null && unit.isBuilt() && unit.isReady()) {
					final EntityPoint ep = unit.getPosition().getSource().getRallyPoint();
					if (ep.getSource() != null) {
						unit.moveToUnit(ep.getSource());
					} else {
						// The source's spawn counter advances once per unit sent, so units fan out
						// over the slots. Counter 13 gives slot 1: radius 0.4, or 0.52 for
						// non-ground units.
						final int slot = unit.getPosition().getSource().getSpawnCount();
						unit.getPosition().getSource().setSpawnCount(slot + 1);
						final float[] spawnSlot = spawnSlots[slot % spawnSlots.length];
						float radius = spawnSlot[0];
						if (unit.getHex().getTerrain() == Domain.GROUND) {
							radius *= 1.0F;
						} else {
							radius *= 1.3F;
						}
						final float angle = spawnSlot[1];
						final float ox = Trig.cos(angle) * radius;
						final float oy = radius * Trig.sin(angle);
						float destX = ep.getX() + ox;
						float destY = oy + ep.getY();
						if (!map.isInside((int) destX, (int) destY)
								|| !map.canReachPoint(unit, destX, destY)) {
							destX = ep.getX();
							destY = ep.getY();
						}
						unit.moveToPoint(destX, destY);
					}
				}
			}
		}
		// Each unit is checked for firing once every 32 frames, when the low five bits of its id
		// equal the frame count's.
		final int fireMask = ticks & 31;
		for (int i = 0; i < count; ++i) {
			final Unit unit = list.get(i);
			if ((unit.getUnitId() & 31) == fireMask) {
				final Hex hex = unit.getHex();
				// A unit fires only with ammo left or no ammo limit, no hostile move target,
				// alive, built, owned, with no shot in flight and an expired timer. It must also
				// be free, or be a ground shell or cannonball unit attached to an impassable
				// source.
				if ((!hex.hasAmmoLimit() || unit.getAmmo() > 0)
						&& (unit.getActiveMove() == null || unit.getActiveMove().getSource() == null || unit.getActiveMove().getSource().getOwner() == unit.getOwner())
						&& (!unit.isDestroyed())
						&& (unit.isBuilt())
						&& (unit.getOwner() != null)
						&& (!unit.hasShot())
						&& (unit.getFireTimer() < nextTime)
						&& (unit.getPosition().getSource() == null
								|| unit.getPosition().getSource().isImpassable()
								&& hex.getTerrain() == Domain.GROUND && (hex.getWeapon() == WeaponType.SHELL || hex.getWeapon() == WeaponType.CANNONBALL))) {
					boolean fire = false;
					final Unit target = findTarget(world, unit);
					if (target != null) {
						// A coastal unit that is not moving turns toward the target by at most
						// 2π*32*delta, about 3.2 radians at 16 ms. It fires only if it then faces
						// within π/4 of the bearing.
						if (hex.isCoastalHex()) {
							final EntityPoint from = unit.getPosition();
							final EntityPoint to = target.getPosition();
							final float dx = to.getX() - from.getX();
							float bearing = Trig.atan2(to.getY() - from.getY(), dx);
							if (!unit.isMoving()) {
								float offset = Trig.angleDiff(bearing, unit.getHeading());
								float offsetLimit = 6.2831855F * delta * 32;
								if (Trig.abs(offset) > offsetLimit) {
									if (!(offset > 0.0F)) {
										offsetLimit = -offsetLimit;
									}
									offset = offsetLimit;
								}
								unit.setHeading(offset + unit.getHeading());
							}
							float gap = Math.abs(Trig.angleDiff(bearing, unit.getHeading()));
							if (gap < 0.7853982F) {
								fire = true;
							} else {
								fire = false;
							}
						} else {
							// Units with limited ammo chasing a target fire from the movement code instead.
							if (hex.hasAmmoLimit() && (unit.isMoveTargetAttackable() || unit.isMoveTargetCapturable())) {
								fire = false;
							} else {
								fire = true;
							}
						}
					}
					// The fire timer is set to reload time plus now, and ammo drops by one but not
					// below 0, as in the movement code.
					if (fire) {
						unit.fireAt(target);
						unit.setFireTimer(hex.getReloadTime() + nextTime);
						if (hex.hasAmmoLimit()) {
							int ammo = unit.getAmmo() - 1;
							if (ammo < 0) {
								ammo = 0;
							}
							unit.setAmmo(ammo);
						}
						spawnBirds(world, unit.getPosition());
						listener.onUnitFired(unit);
					}
				}
			}
		}
		// Every eighth frame, one player's visibility is updated in turn. Frame 8 takes player 1
		// % n, frame 16 takes player 2 % n, and so on.
		if (ticks % 8 == 0) {
			final PlayerList players = world.getPlayers();
			world.updateVisibility((Player) players.get(ticks / 8 % players.size()));
		}
		if (quickTick == 1) {
			for (int i = 0; i < count; ++i) {
				final Unit unit = list.get(i);
				if (unit.isDestroyed()) {
					continue;
				}
				// Free units drive building. Attached units are restored further down.
				if (unit.getPosition().getSource() == null) {
					// Free units advance only their first unbuilt child by a fifth of the
					// build rate, reporting it when it reaches zero.
					final UnitList children = unit.getChildren();
					for (int j = 0; j < children.size(); ++j) {
						final Unit child = children.get(j);
						if (child.isBuilt()) {
							continue;
						}
						// A build time of 100 with a build rate of 50 drops by 10 each quick tick,
						// to 90. The break leaves later unbuilt children waiting until this one is
						// done.
						int phase = child.getBuildTime()
								- (Hex.getBuildRate() / 5);
						if (phase <= 0) {
							phase = 0;
							listener.onUnitBuilt(child);
						}
						child.setBuildTime(phase);
						break;
					}
					continue;
				}
				final Hex hex = unit.getHex();
				// Attached units regain 15 strength and 0.5 range left up to the hex maxima, and refill
				// ammo completely.
				int integritySpeed = 15;
				int strength = unit.getStrength();
				strength += integritySpeed;
				if (strength > hex.getMaxStrength()) {
					strength = hex.getMaxStrength();
				}
				unit.setStrength(strength);
				if (hex.hasRange()) {
					final float refuelSpeed = 0.5F;
					float rangeLeft = unit.getRangeLeft();
					rangeLeft += refuelSpeed;
					if (rangeLeft > hex.getRange()) {
						rangeLeft = hex.getRange();
					}
					unit.setRangeLeft(rangeLeft);
				}
				if (hex.hasAmmoLimit()) {
					unit.setAmmo(hex.getAmmo());
				}
			}
		}
		if (healTick == 1) {
			for (int i = 0; i < count; ++i) {
				final Unit unit = list.get(i);
				// Every 5 s, owned grid-free units regain 25 strength, capped.
				if (unit.isImpassable() && unit.getOwner() != null) {
					final int integritySpeed = 25;
					int strength = unit.getStrength();
					strength += integritySpeed;
					if (strength > unit.getHex().getMaxStrength()) {
						strength = unit.getHex().getMaxStrength();
					}
					unit.setStrength(strength);
				}
			}
		}
		if (incomeTick == 1) {
			for (int i = 0; i < count; ++i) {
				final Unit unit = list.get(i);
				// Every 80 s, each owned city adds its owner's income to the budget, once per
				// city.
				if ((unit.getHex().isCityHex()) && (unit.getOwner() != null)) {
					unit.getOwner().setBudget(unit.getOwner().getBudget() + unit.getOwner().getIncome());
				}
			}
			// Called once per income tick, after every city has paid out.
			listener.onIncome();
		}
		if (secondTick == 1) {
			final PlayerList players = world.getPlayers();
			for (int i = 0, playerCount = players.size(); i < playerCount; ++i) {
				final Player player = (Player) players.get(i);
				// Each second, an active player with no units left is deactivated and its budget
				// zeroed.
				if (player.isActive()) {
					boolean lost = true;
					// Any unit in the list counts, including destroyed ones not yet removed, so
					// elimination waits until they are gone.
					for (int j = 0; j < count; ++j) {
						final Unit other = list.get(j);
						if (other.getOwner() == player) {
							lost = false;
							break;
						}
					}
					if (lost) {
						player.setActive(false);
						player.setBudget(0L);
						listener.onPlayerEliminated(player);
					}
				}
			}
		}
		final RouteList flocks = world.getFlocks();
		final float maxX = 1.0F + map.getWidth();
		final float maxY = map.getHeight() + 1.0F;
		// The index is advanced by hand so a removed flock does not skip the next one.
		for (int i = 0; i < flocks.size();) {
			final Sector flock = (Sector) flocks.get(i);
			final Vector3 pos = flock.getPosition();
			// Flocks keep a fixed heading and fly in a straight line at their species' speed.
			final float travel = flock.getType().getSpeed() * delta;
			final float direction = flock.getHeading();
			float nx = pos.getX() + Trig.cos(direction) * travel;
			float ny = Trig.sin(direction) * travel + pos.getY();
			// Flocks are dropped once more than a cell outside the map. getDistance accumulates the
			// distance travelled, which spawnBirds uses to space flocks.
			if (nx < -1.0F || ny < -1.0F || nx > maxX || ny > maxY) {
				flocks.remove(i);
				continue;
			}
			pos.setX(nx);
			pos.setY(ny);
			flock.setDistance(flock.getDistance() + travel);
			i++;
		}
		if (quickTick == 1) {
			// The tenth count is halved and its low four bits taken. Each id group is repaired
			// once every 16 quick ticks, 3.2 s. At time 3.4, 34 >> 1 is 17, and 17 & 15 is 1.
			final int repairMask = ((int) (nextTime * 10.0F) >> 1) & 15;
			for (int i = 0; i < count; ++i) {
				final Unit unit = list.get(i);
				if ((unit.getUnitId() & 15) == repairMask) {
					final Hex hex = unit.getHex();
					final int maximum = hex.getMaxStrength();
					if (!unit.isDestroyed() && unit.getStrength() < maximum
							&& unit.getPosition().getSource() == null) {
						if (findDepot(world, unit) != null) {
							// A unit with cost 400 regains 30 per repair, capped at the maximum. A
							// cost above 12000 gives 0, which is raised to 1.
							int repair = 12000 / (int) unit.getHex().getCost();
							if (repair == 0) {
								repair = 1;
							}
							int strength = unit.getStrength();
							strength += repair;
							if (strength > maximum) {
								strength = maximum;
							}
							unit.setStrength(strength);
						}
					}
				}
			}
		}
		// Only updates slower than 2 ms are logged, in milliseconds with one decimal: 3456789 ns
		// prints as 3.4ms.
		if (Assets.isProfiling()) {
			final long elapsed = System.nanoTime() - startTime;
			if (elapsed > 2000000L) {
				Log.info("Slow World Update: " + (elapsed / 1000000L) + "."
						+ (elapsed / 100000L % 10L) + "ms");
			}
		}
	}

	/**
	 * Marks the unit dead with zero strength, destroys children recursively, leaves its region and
	 * clears orders and the rally point. The owner is left unchanged.
	 */
	private static final strictfp void destroyUnit(final Unit unit) {
		unit.setStrength(0);
		final UnitList children = unit.getChildren();
		for (int j = 0; j < children.size(); ++j) {
			final Unit child = children.get(j);
			destroyUnit(child);
		}
		// Cleared after every child is destroyed, so the destroyed unit keeps no children.
		children.clear();
		if (unit.getRegion() != null) {
			unit.getRegion().getUnits().remove(unit);
			unit.setRegion(null);
		}
		unit.setSelected(false);
		// Orders are reset so the dead unit no longer moves, attacks or sends out rallied units.
		unit.setMode(UnitOrder.DIRECT);
		unit.clearMove();
		unit.clearAttack();
		unit.clearRallyPending();
		final UnitList followers = unit.getFollowers();
		// updating orders detaches the follower from this unit
		while (followers.size() > 0) {
			final Unit follower = followers.get(0);
			follower.updateOrders();
		}
	}

	/**
	 * Adds a bird flock near a point, only when animation is on. Nothing is added while the newest
	 * flock has flown 10 units or less, which spaces flocks out. The flock starts beside the first
	 * neighbour cell, in neighborOffsets order, that holds a barrier, and none is added if no
	 * neighbour has one.
	 */
	private static final strictfp void spawnBirds(final MapGenerator world, final EntityPoint loc) {
		if (GameSettings.isAnimated()) {
			final RouteList flocks = world.getFlocks();
			if (flocks.size() != 0 && !(((Sector) flocks.get(flocks.size() - 1)).getDistance() > 10.0F)) {
				return;
			}
			final TileMap map = world.getTileMap();
			int neighbor = -1;
			for (int q = 0; q < neighborOffsets.length; ++q) {
				final int nx = (int) loc.getX() + neighborOffsets[q][0];
				final int ny = (int) loc.getY() + neighborOffsets[q][1];
				if (map.isInside((float) nx, (float) ny) && map.getBarrier(nx, ny) != null) {
					neighbor = q;
					break;
				}
			}
			if (neighbor >= 0) {
				// Sparrows over fully land cells, seagulls elsewhere.
				final Sector flock = Sector.create(map.isFullyLandAt((int) loc.getX(),
						(int) loc.getY()) ? Species.SPARROWS : Species.SEAGULLS);
				// A quarter turn per whole second modulo 4, plus the fractional second times π/4,
				// minus π/8. At time 6.5 that is π + π/8 - π/8 = π.
				flock.setHeading(1.5707964F * ((int) world.getTime() % 4)
						+ (world.getTime() - (int) world.getTime()) * 0.7853982F - 0.3926991F);
				// The offset and half a cell are added to the exact point, not to its cell corner.
				final float nx = loc.getX() + neighborOffsets[neighbor][0] + 0.5F;
				final float ny = loc.getY() + neighborOffsets[neighbor][1] + 0.5F;
				flock.setPosition(new Vector3(nx, ny, 0.0F));
				world.getFlocks().add(flock);
			}
		}
	}

	/**
	 * Appends the overlay units of the 3x3 block of cells centred on (px, py), skipping cells
	 * outside the map. The list is not cleared first, and the same list is returned so calls can
	 * be chained.
	 */
	private static final strictfp UnitList collectUnitsAround(final UnitList areaList, final TileMap map,
															  final int px, final int py) {
		for (int q = py - 1; q <= py + 1; ++q) {
			for (int j = px - 1; j <= px + 1; ++j) {
				if (map.isInside((float) j, (float) q)) {
					areaList.addAll(map.getOverlay(j, q));
				}
			}
		}
		return areaList;
	}

	/**
	 * Scans every unit for one that will take this unit into its group and that it can reach,
	 * keeping the smallest squared distance. A strict comparison keeps the first on ties, and null
	 * is returned when none qualifies.
	 */
	public static final strictfp Unit findNearestFriend(final MapGenerator world, final Unit unit) {
		final TileMap map = world.getTileMap();
		float dist = Float.MAX_VALUE;
		Unit nearest = null;
		final EntityPoint loc = unit.getPosition();
		final UnitList list = world.getUnits();
		for (int q = 0; q < list.size(); ++q) {
			final Unit candidate = list.get(q);
			if (candidate.canJoinGroup(unit) && map.canReach(unit, candidate)) {
				final float distSq = candidate.getPosition().distanceSquaredTo(loc);
				if (distSq < dist) {
					dist = distSq;
					nearest = candidate;
				}
			}
		}
		return nearest;
	}

	/**
	 * Scans square rings of radius 1 to reach-1, so the unit's own cell is never scanned. Each
	 * ring has 8r cells walked right, down, left, then up from its top-left corner. The highest
	 * cost wins, and ties keep the first found. A cost of 0 is never chosen. Attached units skip
	 * grid units and see only overlays.
	 */
	private static final strictfp Unit findTarget(final MapGenerator world, final Unit unit) {
		Unit target = null;
		final EntityPoint loc = unit.getPosition();
		int score = 0;
		final boolean attached = loc.getSource() != null;
		final TileMap map = world.getTileMap();
		final int width = map.getWidth();
		final int height = map.getHeight();
		int tx = (int) unit.getPosition().getX();
		int ty = (int) unit.getPosition().getY();
		final int reach = unit.getHex().getReach();
		final float rangeValue = (float) reach;
		final float rangeSquare = rangeValue * rangeValue;
		// walk square rings of growing radius around the unit
		for (int r = 1; r < reach; ++r) {
			// d, p and fn are 2r, 4r and 6r, and step is 8r. For r = 1 the walk starts at (tx-1,
			// ty-1): steps 0 and 1 go right, 2 and 3 down, 4 and 5 left, and 6 and 7 up. Cells off
			// the map are skipped, but the walk still moves through them.
			int d = r << 1;
			int p = r << 2;
			int fn = d + p;
			int x = tx - r;
			int y = ty - r;
			int step = r << 3;
			for (int i = 0; i < step; ++i) {
				if (x >= 0 && x < width && y >= 0 && y < height) {
					if (!attached) {
						final Unit structure = map.unitAt(x, y);
						if (structure != null) {
							final float distSq = structure.getPosition().distanceSquaredTo(loc);
							// Candidates are also kept to a true distance under reach, which
							// filters out ring corners farther than reach.
							if (distSq < rangeSquare) {
								final int cost = unit.getHex().getDamageTo(structure.getHex());
								if (cost > score && unit.isHostileTarget(structure)) {
									target = structure;
									score = cost;
								}
							}
						}
					}
					final UnitList list = map.getOverlay(x, y);
					for (int h = 0, size = list.size(); h < size; ++h) {
						Unit other = list.get(h);
						final float distSq = other.getPosition().distanceSquaredTo(loc);
						if (distSq < rangeSquare) {
							final int cost = unit.getHex().getDamageTo(other.getHex());
							if (cost > score && unit.isHostileTarget(other)) {
								target = other;
								score = cost;
							}
						}
					}
				}
				if (i < d) {
					++x;
				} else if (i < p) {
					++y;
				} else if (i < fn) {
					--x;
				} else {
					--y;
				}
			}
		}
		return target;
	}

	/**
	 * Looks for a road-hex unit with the same owner and terrain among the overlays of the 7x7
	 * block around the unit, within a squared distance under 9. It returns the first one found in
	 * row order, not the nearest, or null if there is none.
	 */
	private static final strictfp Unit findDepot(final MapGenerator world, final Unit unit) {
		final Player owner = unit.getOwner();
		final Domain terrain = unit.getHex().getTerrain();
		final EntityPoint loc = unit.getPosition();
		final TileMap map = world.getTileMap();
		final int width = map.getWidth();
		final int height = map.getHeight();
		final int x = (int) unit.getPosition().getX();
		final int y = (int) unit.getPosition().getY();
		final float limit = 3;
		final float limitSq = limit * limit;
		for (int q = y - 3; q <= y + 3; ++q) {
			for (int w = x - 3; w <= x + 3; ++w) {
				if (w < 0 || w >= width || q < 0 || q >= height) {
					continue;
				}
				final UnitList list = map.getOverlay(w, q);
				for (int k = 0, count = list.size(); k < count; ++k) {
					final Unit other = list.get(k);
					final Hex hex = other.getHex();
					if (hex.isRoadHex() && terrain == hex.getTerrain()
							&& owner == other.getOwner()) {
						final float distSq = other.getPosition().distanceSquaredTo(loc);
						if (distSq < limitSq) {
							return other;
						}
					}
				}
			}
		}
		return null;
	}
}
