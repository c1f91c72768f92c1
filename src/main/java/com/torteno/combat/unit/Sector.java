package com.torteno.combat.unit;

import com.torteno.pathing.Vector3;

public final strictfp class Sector {
	private Species type;
	private Vector3 position;
	private float offsetX;
	private float offsetY;

	/**
	 * Gives each sector its own zero vector and zero offsets, so a sector made here never starts
	 * with a null position.
	 */
	public static final Sector create(Species type) {
		Sector sector = new Sector();
		sector.setType(type);
		sector.setPosition(new Vector3());
		sector.setOffsetX(0.0F);
		sector.setOffsetY(0.0F);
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
	public final float getOffsetX() {
		return offsetX;
	}
	public final void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}
	public final float getOffsetY() {
		return offsetY;
	}
	public final void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
	
	/**
	 * Prints the species label; throws if type is null.
	 */
	public final String toString() {
		return type.toString();
	}
}
