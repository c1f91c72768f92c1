package com.torteno.combat.unit;

import com.torteno.pathing.Vector3;

public final strictfp class Formation {
	private WeaponType grid;
	private Unit tile;
	private Vector3 origin;
	private Vector3 target;
	private float rotation;
	private AgentList agents;
	
	/**
	 * Each formation gets WeaponType.AGENT_COUNT fresh agents and its own origin and target
	 * vectors; grid and tile stay null and rotation stays 0 until set.
	 */
	static final Formation create() {
		Formation formation = new Formation();
		formation.setOrigin(new Vector3());
		formation.setTarget(new Vector3());
		// Capacity equals the agent count, so the list does not grow while it is filled.
		AgentList agents = new AgentList(WeaponType.AGENT_COUNT);
		for (int i = 0; i < WeaponType.AGENT_COUNT; i++) {
			agents.add(Agent.create());
		}
		formation.setAgents(agents);
		return formation;
	}
	
	public final WeaponType getGrid() {
		return grid;
	}
	public final void setGrid(WeaponType grid) {
		this.grid = grid;
	}
	public final Unit getTile() {
		return tile;
	}
	public final void setTile(Unit tile) {
		this.tile = tile;
	}
	public final Vector3 getOrigin() {
		return origin;
	}
	public final void setOrigin(Vector3 origin) {
		this.origin = origin;
	}
	public final Vector3 getTarget() {
		return target;
	}
	public final void setTarget(Vector3 target) {
		this.target = target;
	}
	public final AgentList getAgents() {
		return agents;
	}
	public final void setAgents(AgentList agents) {
		this.agents = agents;
	}
	public final float getRotation() {
		return rotation;
	}
	public final void setRotation(float rotation) {
		this.rotation = rotation;
	}
}
