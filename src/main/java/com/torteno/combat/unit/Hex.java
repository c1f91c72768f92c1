package com.torteno.combat.unit;

/**
 * Unit type data. setup must run before the damage lookups, danger or priority are used, because it
 * supplies the hex list and the damage table.
 */
public strictfp class Hex {

	private Hex parentHex;
	private int priority;

	private EntityList hexes;
	private int[][] damage;

	private float danger;

	private int index;
	private String displayName;
	private String code;
	private char symbol;
	private long cost;
	private boolean isCity;
	private Layer depth;
	private Domain terrain;
	private float speed;
	private float size;
	private float height;

	private float range;
	private boolean isFlying;
	private boolean isCoastal;
	private WeaponType weapon;
	private float muzzleDistance;
	private float muzzleHeight;
	private int ammo;
	private float reloadTime;
	private boolean isBridge;
	private boolean isPort;
	private boolean isAirfield;
	private boolean isRoad;
	private boolean isSupply;
	private int sight;
	private int reach;
	private float shotRange;
	private EntityList adjacent;
	private EntityList reachable;
	private int supplyCount;
	private boolean isVisibleNow;
	private boolean passive;
	private boolean offMap;
	private boolean large;

	public Hex(
		int idx, 
		String displayName, 
		String code, 
		char symbol, 
		long cost, 
		boolean city, 
		Layer depth, 
		Domain terrain, 
		float size, 
		float height, 
		float speed,
		float range, 
		boolean flying, 
		boolean coastal, 
		WeaponType weapon, 
		float muzzleDistance, 
		float muzzleHeight, 
		int ammo, 
		float reloadTime,
		boolean bridge, 
		boolean port, 
		boolean airfield, 
		boolean road, 
		boolean supply, 
		int sight, 
		int reach, 
		float shotRange,
		EntityList adjacent, 
		EntityList reachable, 
		int supplyCount, 
		boolean visibleNow) {
		
		this.index = idx;
		this.displayName = displayName;
		this.code = code;
		this.symbol = symbol;
		this.cost = cost;
		this.isCity = city;
		this.depth = depth;
		this.terrain = terrain;
		this.speed = speed;
		// Size is stored scaled by 0.35, so 10 becomes 3.5.
		this.size = (0.35F * size);
		this.height = height;
		this.range = range;
		this.isFlying = flying;
		this.isCoastal = coastal;
		this.weapon = weapon;
		this.muzzleDistance = muzzleDistance;
		this.muzzleHeight = muzzleHeight;
		this.ammo = ammo;
		this.reloadTime = reloadTime;
		this.isBridge = bridge;
		this.isPort = port;
		this.isAirfield = airfield;
		this.isRoad = road;
		this.isSupply = supply;
		this.sight = sight;
		this.reach = reach;
		this.shotRange = shotRange;
		this.adjacent = adjacent;
		this.reachable = reachable;
		this.supplyCount = supplyCount;
		this.isVisibleNow = visibleNow;
	}

	/**
	 * parentHex becomes the first hex in the list whose adjacent list contains this one, or null
	 * if there is none.
	 */
	public void setup(EntityList hexes, int[][] damage) {
		this.hexes = hexes;
		this.damage = damage;
		this.parentHex = null;

		for (int h = 0; h < hexes.size(); h++) {
			Hex v = (Hex) hexes.get(h);
			if (v.getAdjacent().contains(this)) {
				this.parentHex = v;
				break;
			}
		}

		float d = 0.0F;

		// Danger applies only to ranged hexes; m is the largest speed among hexes that can
		// reach this one, or 0 if none. For example, speed 2, m 4 and range 10 give (2 + 4) / 4
		// * 10 + 0.04 = 15.04. With speed 0 the float division yields Infinity or NaN instead
		// of throwing.
		if (hasRange()) {
			float m = 0.0F;
			for (int k = 0; k < hexes.size(); k++) {
				Hex v = (Hex) hexes.get(k);
				if ((v.getReachable().contains(this)) && (v.getSpeed() > m)) {
					m = v.getSpeed();
				}
			}
			d = this.speed + m;
			d /= this.speed * 2.0F;
			d = d * this.range + 0.04F;
		}

		this.danger = d;

		// Weights: reachable port 200000, 20000 per supply count, bridge 15000, supply 14000,
		// road 13000, water 10000, ground 5000, plus cost. For example, supply count 2 with a
		// reachable port, bridge, water and cost 25 gives 265025.
		int p = 0;

		if (this.supplyCount > 0) {
			p += (this.reachable.hasPort() ? 200000 : 0);
			p += this.supplyCount * 20000;
		}

		if (this.isBridge) {
			p += 15000;
		}

		if (this.isSupply) {
			p += 14000;
		}

		if (this.isRoad) {
			p += 13000;
		}

		switch (this.terrain) {
		case WATER:
			p += 10000;
			break;
		case GROUND:
			p += 5000;
			break;
		default:
		}

		// The addition happens in long, and the sum is then narrowed to int.
		p = (int) (p + this.cost);

		this.priority = p;
	}

	public final int getIndex() {
		return this.index;
	}

	public final String getName() {
		return this.displayName;
	}

	public final String getCode() {
		return this.code;
	}

	public final char getSymbol() {
		return this.symbol;
	}

	public final long getCost() {
		return this.cost;
	}

	public final boolean isCityHex() {
		return this.isCity;
	}

	public static final int getBuildRate() {
		return 24;
	}

	public final int getCostAsInt() {
		return (int) this.cost;
	}

	public final Layer getDepth() {
		return this.depth;
	}

	public final Domain getTerrain() {
		return this.terrain;
	}

	/**
	 * Exact float comparison: only a speed of exactly 0 counts.
	 */
	public final boolean isImpassable() {
		return this.speed == 0.0F;
	}

	public final float getSpeed() {
		return this.speed;
	}

	public final float getSize() {
		return this.size;
	}

	public final float getHeight() {
		return this.height;
	}

	public final boolean hasRange() {
		return this.range != 0.0F;
	}

	public final float getRange() {
		return this.range;
	}

	public final float getDanger() {
		return this.danger;
	}

	public final boolean isFlyingHex() {
		return this.isFlying;
	}

	public final boolean isCoastalHex() {
		return this.isCoastal;
	}

	public final WeaponType getWeapon() {
		return this.weapon;
	}

	public final float getMuzzleDistance() {
		return this.muzzleDistance;
	}

	public final float getMuzzleHeight() {
		return this.muzzleHeight;
	}

	public final boolean hasAmmoLimit() {
		return this.ammo != 0;
	}

	public final int getAmmo() {
		return this.ammo;
	}

	public final float getReloadTime() {
		return this.reloadTime;
	}

	/**
	 * Always 1000, the strength of an unharmed unit, which Unit.isReady waits for.
	 */
	public final int getMaxStrength() {
		return 1000;
	}

	/**
	 * A selection box and a double click leave units of a passive type out.
	 */
	public final boolean isPassive() {
		return this.passive;
	}

	public final void setPassive(boolean passive) {
		this.passive = passive;
	}

	/**
	 * Units of this type never come onto the map, so a host moving its whole group leaves them
	 * behind.
	 */
	public final boolean isOffMap() {
		return this.offMap;
	}

	public final void setOffMap(boolean offMap) {
		this.offMap = offMap;
	}

	/**
	 * Units of a large type are ringed wider on the map.
	 */
	public final boolean isLarge() {
		return this.large;
	}

	public final void setLarge(boolean large) {
		this.large = large;
	}

	public final boolean isBridgeHex() {
		return this.isBridge;
	}

	public final boolean isPortHex() {
		return this.isPort;
	}

	public final boolean isAirfieldHex() {
		return this.isAirfield;
	}

	public final boolean isRoadHex() {
		return this.isRoad;
	}

	public final boolean isSupplyHex() {
		return this.isSupply;
	}

	public final int getSight() {
		return this.sight;
	}

	public final int getReach() {
		return this.reach;
	}

	public final float getShotRange() {
		return this.shotRange;
	}

	public final Hex getParentHex() {
		return this.parentHex;
	}

	public final EntityList getAdjacent() {
		return this.adjacent;
	}

	public final boolean hasSupply() {
		return this.supplyCount > 0;
	}

	public final EntityList getReachable() {
		return this.reachable;
	}

	public final int getSupplyCount() {
		return this.supplyCount;
	}

	public final boolean isVisibleNow() {
		return this.isVisibleNow;
	}

	public final int getPriority() {
		return this.priority;
	}

	/**
	 * Mean damage this hex deals to every hex of the given terrain and layer, read from
	 * damage[hit][hitter] and truncated, so 10 and 15 give 12. With no matching hex, i stays 0
	 * and the division throws ArithmeticException.
	 */
	public final int averageDamageTo(Domain d, Layer l) {
		int i = 0;
		int c = 0;

		for (int k = 0; k < this.hexes.size(); k++) {
			Hex v = (Hex) this.hexes.get(k);
			if ((v.getTerrain() == d) && (v.getDepth() == l)) {
				c += this.damage[v.getIndex()][getIndex()];
				i++;
			}
		}

		return c / i;
	}

	/**
	 * Same as averageDamageTo, but the damage those hexes deal to this one; it also throws when
	 * nothing matches.
	 */
	public final int averageDamageFrom(Domain d, Layer l) {
		int i = 0;
		int c = 0;

		for (int k = 0; k < this.hexes.size(); k++) {
			Hex v = (Hex) this.hexes.get(k);
			if ((v.getTerrain() == d) && (v.getDepth() == l)) {
				c += this.damage[getIndex()][v.getIndex()];
				i++;
			}
		}

		return c / i;
	}

	/**
	 * True when this hex deals h at least 200 more damage than it takes from h. For example,
	 * 500 against 250 gives 250, so true.
	 */
	public final boolean outguns(Hex h) {
		return this.damage[h.getIndex()][getIndex()] - this.damage[getIndex()][h.getIndex()] >= 200;
	}

	public final boolean isOutgunnedBy(Hex h) {
		return this.damage[getIndex()][h.getIndex()] - this.damage[h.getIndex()][getIndex()] >= 200;
	}

	/**
	 * The damage table is indexed [hit][hitter], so this returns the damage this hex deals h.
	 */
	public final int getDamageTo(Hex h) {
		return this.damage[h.getIndex()][getIndex()];
	}

	public final String toString() {
		return this.displayName;
	}
}
