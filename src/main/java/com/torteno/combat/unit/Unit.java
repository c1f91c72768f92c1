/*
 * Holds the changing state of one unit, built by create from its Hex type data and an owner.
 * Grouping uses two links. A joined unit's position has its parent as source, and the parent lists
 * it in children. A unit moving to a friendly neighbor is listed in that unit's followers. Move
 * and attack orders each live in a reused EntityPoint, and a flag tells whether the order is
 * active; the shot Formation and the smoke holder work the same way. The relation checks combine
 * owner, team and Hex flags, so the Hex needs setup before isHostileTarget reads its damage table.
 */
package com.torteno.combat.unit;

import com.toolkit.common.util.math.FastMath;
import com.torteno.pathing.EntityPoint;
import com.torteno.game.session.Region;

/**
 * Always reports itself as neither fixed nor movable, and its priority comes from its position.
 */
public final class Unit implements Prioritized {

	/**
	 * Created once in create and reused for every shot; hasShot tells whether it is live.
	 */
	private Formation shot;
	private boolean hasShot;
	private float fireTimer;

	private ValueHolder smoke;
	private boolean hasSmoke;

	private int unitId;
	private Hex hex;
	private com.torteno.game.session.Player owner;
	/**
	 * Its source is the parent unit while the unit is joined to a group, and null otherwise;
	 * isReady and canSupport both test this.
	 */
	private EntityPoint position;
	private UnitOrder mode;

	/**
	 * A move goes either to a unit, through the point's source, or to an x, y point; moving says
	 * whether the order is active.
	 */
	private EntityPoint moveTarget;
	private boolean moving;
	private EntityPoint attackTarget;
	private boolean attacking;

	private float heading;
	private Direction direction;
	private float distanceMoved;
	private int buildTime;
	private float rangeLeft;
	private int strength;

	private int ammo;
	private int experience;
	private int rank;
	private UnitList children;

	private boolean selected;
	private boolean rallyPending;
	/**
	 * Package-private so UnitPathSource can read the current object each time it is asked for a
	 * location.
	 */
	EntityPoint rallyPoint;

	private int spawnCount;

	/**
	 * Units whose move target is this unit as a friendly neighbor; moveToUnit adds to it and
	 * clearMove removes from it.
	 */
	private UnitList followers;

	private Region region;

	private final AbstractPrioritized rallyMarker = new UnitPathSource(this);

	/**
	 * Strength starts at 0 only for an unowned unit on an impassable hex, and otherwise at
	 * getMaxStrength (1000), the value isReady waits for. Range left starts at the hex range, which
	 * isReady also compares against. Ammo starts at the hex's ammo.
	 */
	static final strictfp Unit create(int id, Hex h, com.torteno.game.session.Player owner) {
		Unit u = new Unit();
		u.setUnitId(id);
		u.setHex(h);
		u.setOwner(owner);

		// Each unit gets its own points, so order changes on one unit never alter another unit's
		// targets.
		u.position = new EntityPoint();

		u.moveTarget = new EntityPoint();
		u.moving = false;
		u.attackTarget = new EntityPoint();
		u.attacking = false;

		u.rallyPoint = new EntityPoint();
		u.rallyPending = false;

		u.spawnCount = 0;

		u.setHeading(0.0F);
		u.setMode(UnitOrder.DIRECT);
		u.setBuildTime(0);
		u.setRangeLeft(h.getRange());
		u.setStrength((h.isImpassable() && owner == null) ? 0 : h.getMaxStrength());
		u.setAmmo(h.getAmmo());
		u.setExperience(0);
		u.setRank(0);
		u.setChildren(new UnitList(8));
		u.setSelected(false);
		u.setFollowers(new UnitList(8));
		u.setRegion(null);
		// setShot and setSmoke clear their flags, so a new unit has no live shot or smoke.
		u.setShot(Formation.create());
		u.setFireTimer(0.0F);
		u.setSmoke(ValueHolder.create());

		return u;
	}

	public strictfp int getUnitId() {
		return unitId;
	}

	public strictfp void setUnitId(int i) {
		this.unitId = i;
	}

	public final strictfp Hex getHex() {
		return this.hex;
	}

	public final strictfp void setHex(Hex h) {
		this.hex = h;
	}

	/**
	 * True on a bridge hex, or when any child has a bridge, checked recursively down the tree. A
	 * non-bridge unit with no children never has one.
	 */
	public final strictfp boolean hasBridge() {
		boolean b = false;

		if (!this.hex.isBridgeHex()) {
			for (int i = 0; i < this.children.size(); i++) {
				if (this.children.get(i).hasBridge()) {
					b = true;
					break;
				}
			}
		} else {
			b = true;
		}

		return b;
	}

	@Override
	public final strictfp boolean isFixed() {
		return false;
	}

	public final strictfp boolean isImpassable() {
		return this.hex.isImpassable();
	}

	public final strictfp boolean isLarge() {
		return this.hex.isLarge();
	}

	@Override
	public final strictfp boolean isMovable() {
		return false;
	}

	@Override
	public final strictfp float getPriority() {
		// For example, position (3, 4) gives 7, and every point with x + y = 7 ties.
		return this.position.getX() + this.position.getY();
	}

	public final strictfp com.torteno.game.session.Player getOwner() {
		return this.owner;
	}

	public final strictfp void setOwner(com.torteno.game.session.Player owner) {
		this.owner = owner;
	}

	public final strictfp float getHeading() {
		return this.heading;
	}

	public final strictfp void setHeading(float f) {
		// For example, f = π/2 gives floor(2) = 2, then 10 & 7 = 2; f = -0.1 gives floor(-0.127) =
		// -1, then 7 & 7 = 7. The mask keeps the index within 0 to 7 for any int, including
		// negative angles and angles past 2π.
		this.heading = f;
		// Map the heading angle to one of the eight directions.
		this.direction = Direction.values()[(FastMath.floor((float) (4.0F * f / Math.PI)) + 8) & 7];
	}

	public final strictfp Direction getDirection() {
		return this.direction;
	}

	public final strictfp EntityPoint getPosition() {
		return this.position;
	}

	/**
	 * The unit leaves its previous parent's children before being added to the new parent's. A
	 * ranged unit gets range left 0.01, which keeps isReady false until the range left equals the hex
	 * range again. Followers are handed to the new parent, and the loop ends only if each
	 * moveToUnit call removes the follower from this list through clearMove.
	 */
	public final strictfp void joinGroup(Unit parent) {
		// Leaving the old list first keeps the unit in at most one children list; rejoining the
		// same parent removes and then re-adds it, so it is not listed twice.
		if (this.position.getSource() != null) {
			this.position.getSource().getChildren().remove(this);
		}
		parent.getChildren().add(this);
		this.position.setSource(parent);
		if (this.hex.hasRange()) {
			setRangeLeft(0.01F);
		}

		while (this.followers.size() > 0) {
			this.followers.get(0).moveToUnit(parent);
		}
	}

	public final strictfp void setPositionXY(float x, float y) {
		// The unit leaves the parent's children list before its coordinates change.
		if (this.position.getSource() != null) {
			this.position.getSource().getChildren().remove(this);
		}
		this.position.setX(x);
		this.position.setY(y);
	}

	public final strictfp boolean isMoving() {
		return this.moving;
	}

	public final strictfp EntityPoint getActiveMove() {
		// Null means no active order; the stored point keeps its last contents.
		return this.moving ? this.moveTarget : null;
	}

	public final strictfp EntityPoint getActiveAttack() {
		return this.attacking ? this.attackTarget : null;
	}

	public final strictfp void moveToUnit(Unit target) {
		// clearMove takes this unit off the followers of any previous friendly target before the
		// new target is set.
		clearMove();
		this.moving = true;
		this.moveTarget.setSource(target);

		// Only friendly-neighbor targets keep followers; with any other target, setting the source
		// is all that happens.
		if (isFriendlyNeighbor(target)) {
			// This case is a target that is itself moving toward a friendly neighbor, so this unit
			// must not simply trail it.
			if ((target.getActiveMove() != null) && (target.getActiveMove().getSource() != null)
					&& (target.isFriendlyNeighbor(target.getActiveMove().getSource()))) {
				// The two units are moving toward each other. The target stops, this unit hands
				// its own followers to the target, and it becomes the target's only new follower,
				// which breaks the loop.
				if (this == target.getActiveMove().getSource()) {
					target.clearMove();

					while (this.followers.size() > 0) {
						this.followers.get(0).moveToUnit(target);
					}

					target.getFollowers().add(this);
				} else {
					// The call moves on to the head of the chain. For example, if A is sent to B
					// while B moves to C, A ends up moving to C.
					moveToUnit(target.getActiveMove().getSource());
				}
			} else {
				// Followers are handed on to the target, so units following this one end up listed
				// under the head as well.
				target.getFollowers().add(this);

				while (this.followers.size() > 0) {
					this.followers.get(0).moveToUnit(target);
				}
			}
		}
	}

	public final strictfp void moveToPoint(float x, float y) {
		clearMove();
		this.moving = true;
		this.moveTarget.setX(x);
		this.moveTarget.setY(y);
	}

	public final strictfp void attackUnit(Unit target) {
		// Unlike the move methods, nothing is cleared first; the new target overwrites the attack
		// point.
		this.attacking = true;
		this.attackTarget.setSource(target);
	}

	public final strictfp void attackPoint(float x, float y) {
		this.attacking = true;
		this.attackTarget.setX(x);
		this.attackTarget.setY(y);
	}

	public final strictfp void updateOrders() {
		if (this.mode == UnitOrder.PATROL) {
			// The attack target is saved first because attackUnit and attackPoint overwrite it. A
			// patrol then swaps its two points on each call: the old move target becomes the
			// attack target, and the old attack target becomes the move target.
			Unit savedSource = this.attackTarget.getSource();
			float savedX = this.attackTarget.getX();
			float savedY = this.attackTarget.getY();

			if (this.moveTarget.getSource() != null) {
				attackUnit(this.moveTarget.getSource());
			} else {
				attackPoint(this.moveTarget.getX(), this.moveTarget.getY());
			}

			if (savedSource != null) {
				moveToUnit(savedSource);
			} else {
				moveToPoint(savedX, savedY);
			}
		} else if (this.attacking) {
			// Outside patrol, an active attack becomes a move to the same target, and the attack
			// order is then dropped.
			if (this.attackTarget.getSource() != null) {
				moveToUnit(this.attackTarget.getSource());
			} else {
				moveToPoint(this.attackTarget.getX(), this.attackTarget.getY());
			}

			clearAttack();
		} else {
			// With no attack pending, the move order ends.
			clearMove();
		}
	}

	public final strictfp void clearMove() {
		// The removal mirrors moveToUnit, which adds a follower only when the target is a friendly
		// neighbor.
		if ((this.moving) && (this.moveTarget.getSource() != null)) {
			Unit target = this.moveTarget.getSource();

			if (isFriendlyNeighbor(target)) {
				target.getFollowers().remove(this);
			}
		}

		this.moving = false;
		this.moveTarget.setX(0.0F);
		this.moveTarget.setY(0.0F);
	}

	public final strictfp void clearAttack() {
		this.attacking = false;
		this.attackTarget.setX(0.0F);
		this.attackTarget.setY(0.0F);
	}

	public final strictfp boolean isWaitingForAlly() {
		// The unit is moving to an ally that cannot take it as a child, because that ally cannot
		// support it or has no free supply slot.
		return (this.moveTarget != null) && (this.moveTarget.getSource() != null)
				&& (isFriendlyNeighbor(this.moveTarget.getSource()))
				&& (!this.moveTarget.getSource().canJoinGroup(this));
	}

	public final strictfp boolean isMoveTargetAttackable() {
		return (this.moveTarget != null) && (this.moveTarget.getSource() != null)
				&& (isHostileTarget(this.moveTarget.getSource()));
	}

	public final strictfp boolean isMoveTargetCapturable() {
		return (this.moveTarget != null) && (this.moveTarget.getSource() != null)
				&& (canCapture(this.moveTarget.getSource()));
	}

	public strictfp UnitOrder getMode() {
		return this.mode;
	}

	public strictfp void setMode(UnitOrder order) {
		this.mode = order;
	}

	public final strictfp float getDistanceMoved() {
		return this.distanceMoved;
	}

	public final strictfp void setDistanceMoved(float d) {
		this.distanceMoved = d;
	}

	public final strictfp boolean isBuilt() {
		// Build time counts down to 0. For example, with cost 25, a build time of 25 is queued and
		// 0 is built. With cost 0 the unit is both queued and built.
		return this.buildTime == 0;
	}

	public final strictfp boolean isQueued() {
		return this.buildTime == this.hex.getCostAsInt();
	}

	public final strictfp int getBuildTime() {
		return this.buildTime;
	}

	public final strictfp void setBuildTime(int t) {
		this.buildTime = t;
	}

	public final strictfp float getRangeLeft() {
		return this.rangeLeft;
	}

	public final strictfp void setRangeLeft(float f) {
		this.rangeLeft = f;
	}

	public final strictfp int getStrength() {
		return this.strength;
	}

	public final strictfp void setStrength(int s) {
		this.strength = s;
	}

	/**
	 * A unit without a parent is always ready. A joined unit is ready only when strength is full and,
	 * on a ranged hex, range left equals the hex range.
	 */
	public final strictfp boolean isReady() {
		return (this.position.getSource() == null)
				|| ((this.strength == this.hex.getMaxStrength())
						&& ((!this.hex.hasRange()) || (this.rangeLeft == this.hex.getRange())));
	}

	/**
	 * Strength 0 is the starting strength of unowned units on impassable hexes. Destroyed units cannot
	 * support others and are never hostile targets.
	 */
	public final strictfp boolean isDestroyed() {
		// A unit on an airfield hex still counts as present at strength 0.
		return (this.strength == 0) && (!this.hex.isAirfieldHex());
	}

	public final strictfp int getAmmo() {
		return this.ammo;
	}

	public final strictfp void setAmmo(int a) {
		this.ammo = a;
	}

	public strictfp int getExperience() {
		return this.experience;
	}

	public strictfp void setExperience(int e) {
		this.experience = e;
	}

	public strictfp int getRank() {
		return this.rank;
	}

	public strictfp void setRank(int r) {
		this.rank = r;
	}

	public final strictfp boolean canBeSentTo(Unit other) {
		// Any one of the four relations is enough, and the checks stop at the first that is true.
		return (other.canJoinGroup(this)) || (isFriendlyNeighbor(other)) || (canCapture(other))
				|| (isHostileTarget(other));
	}

	public final strictfp boolean canJoinGroup(Unit other) {
		// The hex supply count caps the children. With supply count 2 and 2 children this is
		// false, and with supply count 0 no unit can ever join.
		return (canSupport(other)) && (this.children.size() < this.hex.getSupplyCount());
	}

	public final strictfp boolean canSupport(Unit other) {
		// An existing child is always supported. A new unit needs the same owner and a hex in this
		// hex's reachable list, and this unit must have no parent itself, so a joined unit cannot
		// take children of its own.
		return (!isDestroyed())
				&& ((this.children.contains(other))
						|| ((this.owner == other.getOwner()) && (this.hex.getReachable().contains(other.getHex()))
								&& (getPosition().getSource() == null)));
	}

	/**
	 * Requires the same owner and terrain, neither hex ranged, and a nonzero speed on the
	 * other unit's hex.
	 */
	public final strictfp boolean isFriendlyNeighbor(Unit other) {
		return (this.owner == other.getOwner()) && (this.hex.getTerrain() == other.getHex().getTerrain())
				&& (!this.hex.hasRange()) && (!other.getHex().hasRange()) && (!other.isImpassable());
	}

	public final strictfp boolean canCapture(Unit other) {
		// A port unit can capture an airfield unit of any other owner, and a null owner counts as
		// different.
		return (this.owner != other.getOwner()) && (this.hex.isPortHex()) && (other.getHex().isAirfieldHex());
	}

	/**
	 * Checks short-circuit in this order, and a null team on this side counts as different.
	 * An unowned unit has no targets.
	 * The target must have no parent and a positive cost from its hex to this hex.
	 */
	public final strictfp boolean isHostileTarget(Unit other) {
		return (this.owner != other.getOwner()) && (other.getOwner() != null) && (this.owner != null) && (!other.isDestroyed())
				&& ((this.owner.getTeam() == null) || (this.owner.getTeam() != other.getOwner().getTeam()))
				&& (this.owner.getGrid().isVisibleTo(other)) && (other.getPosition().getSource() == null)
				&& (this.hex.getDamageTo(other.getHex()) > 0);
	}

	public final strictfp UnitList getChildren() {
		return this.children;
	}

	private final strictfp void setChildren(UnitList children) {
		this.children = children;
	}

	public strictfp boolean isSelected() {
		return this.selected;
	}

	public strictfp void setSelected(boolean b) {
		this.selected = b;
	}

	public strictfp boolean isRallyPending() {
		return this.rallyPending;
	}

	public strictfp EntityPoint getRallyPoint() {
		return this.rallyPoint;
	}

	public strictfp void setRallyPoint(float x, float y) {
		// Setting the point marks it as pending; clearRallyPending lowers the flag but keeps the
		// point.
		this.rallyPoint.setX(x);
		this.rallyPoint.setY(y);
		this.rallyPending = true;
	}

	public strictfp void clearRallyPending() {
		this.rallyPending = false;
	}

	public strictfp int getSpawnCount() {
		return this.spawnCount;
	}

	public strictfp void setSpawnCount(int c) {
		this.spawnCount = c;
	}

	public strictfp Prioritized getRallyMarker() {
		// The marker reads rallyPoint each time, so after setRallyPointRef it reports the new
		// object.
		return this.rallyMarker;
	}

	public final strictfp boolean isMovingToAlly() {
		// This is the same check as isWaitingForAlly, but without the test for a free slot.
		return (this.moveTarget != null) && (this.moveTarget.getSource() != null)
				&& (isFriendlyNeighbor(this.moveTarget.getSource()));
	}

	public final strictfp UnitList getFollowers() {
		return this.followers;
	}

	private final strictfp void setFollowers(UnitList followers) {
		this.followers = followers;
	}

	public strictfp Region getRegion() {
		return this.region;
	}

	public strictfp void setRegion(Region r) {
		this.region = r;
	}

	public final strictfp Formation getActiveShot() {
		return this.hasShot ? this.shot : null;
	}

	private final strictfp void setShot(Formation f) {
		this.shot = f;
		this.hasShot = false;
	}

	public final strictfp boolean hasShot() {
		return this.hasShot;
	}

	/**
	 * Underwater targets always get a torpedo, regardless of the hex weapon. The shot starts the
	 * muzzle distance ahead along the snapped direction, not the raw heading, at the muzzle
	 * height. For example, angle 0, muzzle distance 2 and position (5, 5) give position (7, 5). The
	 * direction vector is the unit direction vector.
	 */
	public final strictfp void fireAt(Unit target) {
		WeaponType type = this.hex.getWeapon();
		if (target.getHex().getDepth() == Layer.UNDER) {
			type = WeaponType.TORPEDO;
		}

		float theta = this.direction.getAngle();
		float x = this.position.getX() + FastMath.cos(theta) * this.hex.getMuzzleDistance();
		float y = this.position.getY() + FastMath.sin(theta) * this.hex.getMuzzleDistance();
		float z = this.hex.getMuzzleHeight();

		this.shot.setWeapon(type);
		this.shot.setTarget(target);
		this.shot.getPosition().set(x, y, z);
		this.shot.getDirection().set(FastMath.cos(theta), FastMath.sin(theta), 0.0F);
		this.shot.setDistance(0.0F);
		this.shot.getAgents().resetAll();

		// The same Formation is overwritten, so firing again replaces any shot that is still live.
		this.hasShot = true;
	}

	public final strictfp void cancelShot() {
		// Clearing the target means the idle Formation keeps no reference to the former target.
		this.shot.setTarget(null);
		this.hasShot = false;
	}

	public final strictfp float getFireTimer() {
		return this.fireTimer;
	}

	public final strictfp void setFireTimer(float f) {
		this.fireTimer = f;
	}

	public final strictfp ValueHolder getActiveSmoke() {
		return this.hasSmoke ? this.smoke : null;
	}

	private final strictfp void setSmoke(ValueHolder smoke) {
		this.smoke = smoke;
		this.hasSmoke = false;
	}

	public final strictfp boolean hasSmokeFlag() {
		return this.hasSmoke;
	}

	public final strictfp void startSmoke() {
		// Each start resets the value to 0; stopSmoke leaves the value where it was.
		this.smoke.setValue(0.0F);
		this.hasSmoke = true;
	}

	public final strictfp void stopSmoke() {
		this.hasSmoke = false;
	}

	public final strictfp String toString() {
		return this.hex.toString();
	}

	public final strictfp EntityPoint getPositionRef() {
		return this.position;
	}

	/**
	 * The point's source is the parent link, so replacing the point also replaces the unit's group
	 * membership as isReady and canSupport see it.
	 */
	public final strictfp void setPosition(EntityPoint p) {
		this.position = p;
	}

	public final strictfp boolean hasMoveOrder() {
		return this.moving;
	}

	/**
	 * This raw setter leaves the followers lists untouched, unlike moveToUnit and clearMove.
	 */
	public final strictfp void setMoving(boolean b) {
		this.moving = b;
	}

	public final strictfp EntityPoint getMoveTarget() {
		return this.moveTarget;
	}

	public final strictfp void setMoveTarget(EntityPoint p) {
		this.moveTarget = p;
	}

	public final strictfp boolean isAttacking() {
		return this.attacking;
	}

	public final strictfp void setAttacking(boolean b) {
		this.attacking = b;
	}

	public final strictfp EntityPoint getAttackTarget() {
		return this.attackTarget;
	}

	public final strictfp void setAttackTarget(EntityPoint p) {
		this.attackTarget = p;
	}

	public final strictfp UnitList getChildrenRef() {
		return this.children;
	}

	/**
	 * Units whose position source is this unit still point here, whatever list is set.
	 */
	public final strictfp void setChildrenRef(UnitList u) {
		this.children = u;
	}

	public strictfp boolean isRallyPendingFlag() {
		return this.rallyPending;
	}

	public strictfp void setRallyPending(boolean b) {
		this.rallyPending = b;
	}

	public strictfp EntityPoint getRallyPointRef() {
		return this.rallyPoint;
	}

	public strictfp void setRallyPointRef(EntityPoint p) {
		this.rallyPoint = p;
	}

	public final strictfp UnitList getFollowersRef() {
		return this.followers;
	}

	public final strictfp void setFollowersRef(UnitList u) {
		this.followers = u;
	}

	public final strictfp Formation getShotField() {
		return this.shot;
	}

	/**
	 * Unlike setShot, this leaves the hasShot flag as it was.
	 */
	public final strictfp void setShotField(Formation f) {
		this.shot = f;
	}

	public final strictfp boolean isShotPending() {
		return this.hasShot;
	}

	public final strictfp void setShotPending(boolean b) {
		this.hasShot = b;
	}

	public final strictfp ValueHolder getSmokeField() {
		return this.smoke;
	}

	public final strictfp void setSmokeField(ValueHolder v) {
		this.smoke = v;
	}

	public final strictfp boolean isSmokeActive() {
		return this.hasSmoke;
	}

	public final strictfp void setSmokeFlag(boolean b) {
		this.hasSmoke = b;
	}

}
