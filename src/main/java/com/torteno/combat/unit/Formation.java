/*
 * Mutable holder for a weapon, target unit, position and direction vectors, distance and an agent
 * list. create gives each formation its own vectors and a full agent list. The setters store the
 * reference they are given, so a vector passed to setPosition stays shared with the caller.
 */
package com.torteno.combat.unit;

import com.torteno.pathing.Vector3;

public final strictfp class Formation {
	private WeaponType weapon;
	private Unit target;
	private Vector3 position;
	private Vector3 direction;
	private float distance;
	private AgentList agents;
	
	/**
	 * Each formation gets WeaponType.AGENT_COUNT fresh agents and its own position and direction
	 * vectors; weapon and target stay null and distance stays 0 until set.
	 */
	static final Formation create() {
		Formation formation = new Formation();
		formation.setPosition(new Vector3());
		formation.setDirection(new Vector3());
		AgentList agents = new AgentList(WeaponType.AGENT_COUNT);
		for (int i = 0; i < WeaponType.AGENT_COUNT; i++) {
			// Agent.create is package-private, so agents are built only inside this package.
			agents.add(Agent.create());
		}
		formation.setAgents(agents);
		return formation;
	}
	
	public final WeaponType getWeapon() {
		return weapon;
	}
	public final void setWeapon(WeaponType weapon) {
		this.weapon = weapon;
	}
	public final Unit getTarget() {
		return target;
	}
	public final void setTarget(Unit target) {
		this.target = target;
	}
	public final Vector3 getPosition() {
		return position;
	}
	public final void setPosition(Vector3 position) {
		this.position = position;
	}
	public final Vector3 getDirection() {
		return direction;
	}
	public final void setDirection(Vector3 direction) {
		this.direction = direction;
	}
	/**
	 * Returns the live list, so resetting or changing it through this reference changes this
	 * formation's agents.
	 */
	public final AgentList getAgents() {
		return agents;
	}
	public final void setAgents(AgentList agents) {
		this.agents = agents;
	}
	public final float getDistance() {
		return distance;
	}
	public final void setDistance(float distance) {
		this.distance = distance;
	}
}
