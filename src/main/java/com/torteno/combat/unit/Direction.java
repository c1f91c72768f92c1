/*
 * Eight directions in 45-degree steps, each holding a unit grid offset, an angle in radians and an
 * index that equals (ordinal + 1) % 8, so DIR_315 has index 0.
 */
package com.torteno.combat.unit;

public enum Direction {
	DIR_000(1, 1, 0, 0.0F),
	DIR_045(2, 1, 1, 0.7853982F),
	DIR_090(3, 0, 1, 1.5707964F),
	DIR_135(4, -1, 1, 2.3561945F),
	DIR_180(5, -1, 0, 3.1415927F),
	DIR_225(6, -1, -1, 3.9269907F),
	DIR_270(7, 0, -1, 4.712389F),
	DIR_315(0, 1, -1, 5.497787F);

	private int index;
	private int dx;
	private int dy;
	private float angle;
	
	Direction(int index, int dx, int dy, float angle) {
		this.index = index;
		this.dx = dx;
		this.dy = dy;
		this.angle = angle;
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final int getDx() {
		return dx;
	}
	
	public final int getDy() {
		return dy;
	}
	
	public final float getAngle() {
		return angle;
	}
	
	/**
	 * Half the constant count is 4, so this moves four steps on in declaration order and wraps;
	 * e.g. DIR_045 (ordinal 1) gives ordinal 5, DIR_225.
	 */
	public final Direction opposite() {
		return values()[(ordinal() + values().length / 2) % values().length];
	}
}
