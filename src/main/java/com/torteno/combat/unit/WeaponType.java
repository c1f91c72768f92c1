package com.torteno.combat.unit;

/**
 * What a unit fires. The name is lower-cased into the shot's sound file name, and listeners index
 * their sounds by ordinal. Staggered weapons trail up to getAgentCount agents, launched
 * getInterval seconds apart; a shot turns toward its target by at most getTurnRate radians a
 * second.
 */
public enum WeaponType {
	BULLETS("Bullets", 14.0F, false, 1, 0.0F, 12.0F, false, 0.5F),
	SHELL("Shell", 9.0F, false, 1, 0.0F, 6.0F, false, 0.5F),
	MISSILE("Missile", 7.0F, true, 8, 0.05F, 4.0F, true, 0.4F),
	CANNONBALL("Cannonball", 8.0F, false, 1, 0.0F, 6.0F, false, 0.5F),
	TORPEDO("Torpedo", 4.0F, true, 6, 0.1F, 2.0F, true, 0.6F);

	public static final int AGENT_COUNT = 8;

	private String name;
	private float speed;
	private boolean staggered;
	private int agentCount;
	private float interval;
	private float turnRate;
	private boolean tracking;
	private float travelTime;

	WeaponType(String name, float speed, boolean staggered, int agentCount, float interval, float turnRate,
			boolean tracking, float travelTime) {
		this.name = name;
		this.speed = speed;
		this.staggered = staggered;
		this.agentCount = agentCount;
		this.interval = interval;
		this.turnRate = turnRate;
		this.tracking = tracking;
		this.travelTime = travelTime;
	}

	public final String getName() {
		return name;
	}

	public final float getSpeed() {
		return speed;
	}

	public final boolean isStaggered() {
		return staggered;
	}

	public final int getAgentCount() {
		return agentCount;
	}

	public final float getInterval() {
		return interval;
	}

	public final float getTurnRate() {
		return turnRate;
	}

	public final boolean isTracking() {
		return tracking;
	}

	public final float getTravelTime() {
		return travelTime;
	}
}
