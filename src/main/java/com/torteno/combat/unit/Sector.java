package com.torteno.combat.unit;

import com.torteno.pathing.Vector3;

public final strictfp class Sector {
	private Species type;
	private Vector3 position;
	private float heading;
	private float distance;

	/**
	 * Gives each sector its own zero vector, heading and distance, so a sector made here never starts
	 * with a null position.
	 */
	public static final Sector create(Species type) {
		Sector sector = new Sector();
		sector.setType(type);
		sector.setPosition(new Vector3());
		sector.setHeading(0.0F);
		sector.setDistance(0.0F);
		return sector;
	}
	
	public final Species getType() {
		return type;
	}
	public final void setType(Species type) {
		this.type = type;
	}
	public final Vector3 getPosition() {
		return position;
	}
	public final void setPosition(Vector3 position) {
		this.position = position;
	}
	public final float getHeading() {
		return heading;
	}
	public final void setHeading(float heading) {
		this.heading = heading;
	}
	public final float getDistance() {
		return distance;
	}
	public final void setDistance(float distance) {
		this.distance = distance;
	}
	
	/**
	 * Prints the species label; throws if type is null.
	 */
	public final String toString() {
		return type.toString();
	}
}
