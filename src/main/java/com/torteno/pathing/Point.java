package com.torteno.pathing;

import com.toolkit.core.util.math.FloatMath;

/** 
 * A type which describes a 2D point in space. <code>Point</code> does very little to protect access to its members; these should be used with care and only when it is certain 
 * that doing so will not cause inconsistencies.
 */
public strictfp class Point 
{
	/**
	 * strictfp fixes float arithmetic to IEEE single precision, so distances come out the same on
	 * every JVM.
	 */
	private float x;
	private float y;
	
	/** Creates a point at (0, 0). */
	public Point() { this(0, 0); }
	
	/**
	 * Creates a point at (x, y).
	 * @param x the X-coordinate of the point.
	 * @param y the Y-coordinate of the point.
	 */
	public Point(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	/** @return the point's X-coordinate. */
	public float getX() { return x; }

	/** @param x a new X-coordinate. */
	protected void setX(float x) { this.x = x; }

	/** @return the point's Y-coordinate. */
	public float getY() { return y; }
	
	/** @param y a new Y-coordinate. */
	protected void setY(float y) { this.y = y; }
	
	/** @return the Cartesian distance from this point to the given point. */
	public final float distanceTo(Point p) 
	{ 
		// Reads through the getters so that a subclass overriding them, such as EntityPoint, is
		// measured at its current position.
		final float dx = getX() - p.getX();
		final float dy = getY() - p.getY();
		
		return FloatMath.sqrt((dx*dx) + (dy*dy));
	}
	
	/** @return the Cartesian distance from this point to the given point. */
	public final float distanceTo(float px, float py) 
	{ 
		final float dx = getX() - px;
		final float dy = getY() - py;
		
		return FloatMath.sqrt((dx*dx) + (dy*dy));
	}
	
	/** @return the squared Cartesian distance from this point to the given point. */
	public final float distanceSquaredTo(Point p) 
	{ 
		final float dx = getX() - p.getX();
		final float dy = getY() - p.getY();
		
		// Skips the square root, so compare the result against a squared radius. From (0, 0) to
		// (3, 4) this gives 25 where distanceTo gives 5.
		return (dx*dx) + (dy*dy);
	}
	
	/** @return the squared Cartesian distance from this point to the given point. */
	public final float distanceSquaredTo(float px, float py) 
	{ 
		final float dx = getX() - px;
		final float dy = getY() - py;
		
		return (dx*dx) + (dy*dy);
	}
	
	/** Returns whether the given point is the same grid position as this. This depends only on the whole portion of X and Y. */
	public final boolean isSameCell(Point p)
	{
		// Casting to int truncates toward zero, so x of -0.5 and x of 0.5 both fall in column 0.
		return (int)getX() == (int)p.getX() &&
			   (int)getY() == (int)p.getY();
	}

	/** Returns whether the given point is the same grid position as this. This depends only on the whole portion of X and Y. */
	public final boolean isSameCell(float px, float py)
	{
		return (int)getX() == (int)px &&
			   (int)getY() == (int)py;
	}
	
	/**
	 * Multiplies the two hashes, so (1, 2) and (2, 1) share a hash.
	 */
	@Override
	public int hashCode() { return Float.valueOf(getX()).hashCode() * Float.valueOf(getY()).hashCode(); }

	@Override
	public boolean equals(Object o) 
	{
		if ((o != null) && (o instanceof Point))
		{
			Point other = (Point)o;
			
			return ((getX() == other.getX()) &&
					(getY() == other.getY()));
		}
		else
			return false;
	}
	
	@Override
	public String toString() { return "(" + getX() + ", " + getY() + ")"; }
}
