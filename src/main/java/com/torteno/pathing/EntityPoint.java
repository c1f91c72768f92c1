package com.torteno.pathing;

import com.torteno.combat.unit.Unit;

/** 
 * Like <code>Point</code>, an <code>EntityPoint</code> describes a point in space. This type differs, however, in that it can be keyed to an entity. If so, its coordinates
 * are read from the entity; setting a coordinate detaches it from the entity.
 */
public final strictfp class EntityPoint extends Point
{
	/**
	 * While a source is set, coordinates come from the unit's position and the stored ones are
	 * ignored.
	 */
	private Unit source;
	
	public final void setSource(Unit source) { this.source = source; }
	public final Unit getSource() { return this.source; }
	
	@Override
	public final float getX() { return (this.source != null) ? source.getPosition().getX() : super.getX(); }

	@Override
	public final void setX(float x) 
	{ 
		// Detaching leaves the other coordinate at its last stored value, not at the unit's
		// current one.
		if (this.source != null)
			this.source = null;

		super.setX(x); 
	}

	@Override
	public final float getY() { return (this.source != null) ? source.getPosition().getY() : super.getY(); }

	@Override
	public final void setY(float y) 
	{
		if (this.source != null)
			this.source = null;

		super.setY(y); 
	}
	
	/**
	 * The hash follows the unit's position, so an attached point changes hash as the unit moves.
	 */
	@Override
	public final int hashCode() { return Float.valueOf(getX()).hashCode() * Float.valueOf(getY()).hashCode(); }

	@Override
	public final boolean equals(Object o) 
	{
		if ((o != null) && (o instanceof EntityPoint))
		{
			EntityPoint other = (EntityPoint)o;
			
			// An attached point equals only points attached to the same unit, whatever their
			// coordinates.
			if (this.source != null)
				return (this.source == other.source);
			else
				return super.equals(other);
		}
		else
			return false;
	}
	
	@Override
	public final String toString() { return (this.source != null) ? this.source.getHex() + super.toString() : super.toString(); }
}
