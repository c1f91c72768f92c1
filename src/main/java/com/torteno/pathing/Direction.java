package com.torteno.pathing;

/** Represents directions on a <code>Field</code>. A <code>Direction</code> is primarily for looking into a path search field to find a new location to move to. */
public enum Direction
{
	/**
	 * Constructor arguments are (dy, dx), in the order of the names.
	 */
	INVALID         (Integer.MAX_VALUE, Integer.MAX_VALUE),
	YNXN            (       -1,          -1               ),
	YNX0            (       -1,           0               ),
	YNXP            (       -1,           1               ),
	Y0XN            (        0,          -1               ),
	Y0X0            (        0,           0               ),
	Y0XP            (        0,           1               ),
	YPXN            (        1,          -1               ),
	YPX0            (        1,           0               ),
	YPXP            (        1,           1               );
	
	private int dx;
	private int dy;
	private boolean valid;
	private float xWeight;
	private float yWeight;
	private int index;
	
	Direction(int dy, int dx)
	{
		this.dx = dx;
		this.dy = dy;
		// Offset -1 weighs 0.1, 0 weighs 0.5 and +1 weighs 0.9.
		this.xWeight = (dx == -1) ? 0.1f : ((dx == 1) ? 0.9f : 0.5f);
		this.yWeight = (dy == -1) ? 0.1f : ((dy == 1) ? 0.9f : 0.5f);
		this.valid = (dx != Integer.MAX_VALUE) && (dy != Integer.MAX_VALUE);
		// Valid offsets land on indices 1–3, 5–7 and 9–11, and INVALID takes 0. All of them fit
		// the four bits DijkstraPathFinder stores per direction.
		this.index = valid ? indexOf(dx, dy) : 0;
		// The table lives in a separate class because an enum constructor may not read its own
		// non-constant static fields.
		DirectionTable.directions[this.index] = this;
	}
	
	/** @return the direction's X offset. */
	public final int getDx() { return dx; }
	/** @return the direction's Y offset. */
	public final int getDy() { return dy; }
	
	/** @return the weight applicable to the X component of the direction. This is used when applying the direction to a floating-point number. */
	public final float getXWeight() { return xWeight; }
	/** @return the weight applicable to the Y component of the direction. This is used when applying the direction to a floating-point number. */
	public final float getYWeight() { return yWeight; }
	
	/** @return whether the direction represents a valid direction or not. */
	public final boolean isValid() { return this.valid; }
	
	/** @return the internal index of the direction. */
	final int getIndex() { return this.index; }
	
	/**
	 * (0, 0) gives 6 and (1, 1) gives 11. Offsets outside -1..1 can hit an empty slot and yield
	 * null, as (2, 0) does at 8.
	 */
	private static final int indexOf(int dx, int dy) { return (((dy+1)<<2)+(dx+2)); }
	
	/** @return the {@link Direction} which corresponds to the given index. */
	static final Direction fromIndex(int index) { return DirectionTable.directions[index]; }

	/** @return the {@link Direction} which corresponds to the given offsets. */
	public static final Direction fromOffset(int dx, int dy) { return DirectionTable.directions[indexOf(dx, dy)]; }
}
