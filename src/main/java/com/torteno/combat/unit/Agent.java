package com.torteno.combat.unit;

import com.torteno.pathing.Vector3;

public final strictfp class Agent {
	private float progress;
	private boolean active;
	private Vector3 target;
	
	/**
	 * Starts inactive at zero progress, with its own target vector.
	 */
	static final Agent create() {
		Agent agent = new Agent();
		agent.setProgress(0.0F);
		agent.setActive(false);
		agent.setTarget(new Vector3());
		return agent;
	}
	
	/**
	 * Leaves target unchanged; only progress and the active flag are cleared.
	 */
	public final void reset() {
		setProgress(0.0F);
		setActive(false);
	}
	
	public final float getProgress() {
		return progress;
	}
	public final void setProgress(float progress) {
		this.progress = progress;
	}
	public final boolean isActive() {
		return active;
	}
	public final void setActive(boolean active) {
		this.active = active;
	}
	public final Vector3 getTarget() {
		return target;
	}
	public final void setTarget(Vector3 target) {
		this.target = target;
	}
}
