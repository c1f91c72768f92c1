package com.torteno.game.session;

import com.torteno.combat.unit.UnitList;

/**
 * Region with an index and a list of units.
 */
public final strictfp class Region
{
    /**
     * Index of the region.
     */
    private int index;

    /**
     * List of units, belonging to this region.
     */
    private UnitList units;

    /**
     * Initializes new instance of Region class.
     *
     * @param index Index of the region.
     */
    Region(int index) {
        // This constructor is package-private, so only classes of this package, such as
        // RegionList, create regions.
        this.index = index;
        units = new UnitList(64);
    }

    /**
     * Gets the index of the region.
     *
     * @return Index of the region.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Gets the list of units, belonging to this region.
     *
     * @return List of units, belonging to this region.
     */
    public UnitList getUnits() {
        // Returns the live list, so callers adding or removing units change this region.
        return units;
    }
}
