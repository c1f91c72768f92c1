package com.torteno.combat.unit;

import com.torteno.pathing.Vector3;

public final strictfp class Agent {
	private float launchTime;
	private boolean active;
	private Vector3 position;
	
	/**
	 * Starts inactive at launch time zero, with its own position vector.
	 */
	static final Agent create() {
		Agent agent = new Agent();
		agent.setLaunchTime(0.0F);
		agent.setActive(false);
		agent.setPosition(new Vector3());
		return agent;
	}
	
	/**
	 * Leaves the position unchanged; only the launch time and the active flag are cleared.
	 */
	public final void reset() {
		setLaunchTime(0.0F);
		setActive(false);
	}
	
	public final float getLaunchTime() {
		return launchTime;
	}
	public final void setLaunchTime(float launchTime) {
		this.launchTime = launchTime;
	}
	public final boolean isActive() {
		return active;
	}
	public final void setActive(boolean active) {
		this.active = active;
	}
	public final Vector3 getPosition() {
		return position;
	}
	public final void setPosition(Vector3 position) {
		this.position = position;
	}
}
