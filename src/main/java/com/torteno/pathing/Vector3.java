package com.torteno.pathing;

import com.toolkit.core.util.math.FloatMath;

/**
 * Represents a three-component vector.
 */
public final class Vector3 
{
	private float x;
	private float y;
	private float z;
	
	/**
	 * Returns copy() rather than calling Object.clone(), so Vector3 need not implement Cloneable.
	 */
	@Override
	public Object clone() { return copy(); }
	
	/** Creates a vector at (0, 0, 0). */
	public Vector3() 
	{
		this(0, 0, 0);
	}
	
	/**
	 * Creates a vector at (x, y, z).
	 * @param x a distance from the origin. 
	 * @param y a distance from the origin. 
	 * @param z a distance from the origin.
	 */
	public Vector3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/** 
	 * Normalizes the <code>Vector3</code>, scaling it to unit length.
	 * */
	public final strictfp void normalize()
	{
		// Uses one reciprocal and three multiplies. (3, 0, 4) has length 5 and factor 0.2, and
		// becomes (0.6, 0, 0.8). The length must not be zero.
		final float length = 1.0f / FloatMath.sqrt((x * x) + (y * y) + (z * z));
		
		x *= length; 
		y *= length; 
		z *= length;
	}
	
	/** @return the X-distance from the origin. */
	public final strictfp float getX() { return x; }
	/** @param x a new X-distance from the origin. */
	public final strictfp void setX(float x) { this.x = x; }
	
	/** @return the Y-distance from the origin. */
	public final strictfp float getY() { return y; }
	/** @param y a new Y-distance from the origin. */
	public final strictfp void setY(float y) { this.y = y; }
	
	/** @return the Z-distance from the origin. */
	public final strictfp float getZ() { return z; }
	/** @param z a new Z-distance from the origin. */
	public final strictfp void setZ(float z) { this.z = z; }
	
	/**
	 * Alters the position of the <code>Vector3</code> to match that of the given position.
	 * @param from the <code>Vector3</code> to assume the position of.
	 */
	public final strictfp void setFrom(Vector3 from)
	{
		set(from.getX(), from.getY(), from.getZ());
	}
	
	/** Alters the position of the <code>Vector3</code> to (x, y, z). */
	public final strictfp void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/** Offsets the <code>Vector3</code> by (xOffset, yOffset, zOffset). */
	public final strictfp void translate(float xOffset, float yOffset, float zOffset)
	{
		this.x += xOffset;
		this.y += yOffset;
		this.z += zOffset;
	}
	
	/**
	 * Multiplies the component hashes, so permuting the components keeps the hash.
	 */
	@Override
	public final strictfp int hashCode() { return Float.valueOf(x).hashCode() * Float.valueOf(y).hashCode() * Float.valueOf(z).hashCode(); }
	
	@Override
	public final strictfp boolean equals(Object o) 
	{  
		if ((o != null) && (o instanceof Vector3))
		{
			Vector3 other = (Vector3)o;
			// Compares floats exactly, with no tolerance.
			return isAt(other.getX(), other.getY(), other.getZ());
		}
		else
			return false;
	}

	/** @return whether the <code>Vector3</code> is at the give position. */
	public final strictfp boolean isAt(float x, float y, float z) { return (this.x == x) && (this.y == y) && (this.z == z); }
	
	@Override
	public final strictfp String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
	
	/** @return a duplicate of this instance. */
	public final strictfp Vector3 copy() { return new Vector3(this.x, this.y, this.z); }
}
