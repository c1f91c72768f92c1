package com.torteno.game.session;

import java.util.ArrayList;
import java.util.List;

/**
 * Region container, allowing to find region by its index.
 */
public final strictfp class RegionList
{
    /**
     * Collection of regions.
     */
    private List regions;

    /**
     * Initializes new instance of RegionList class.
     */
    public RegionList() {
        // A default list holds eight regions, indexed 0 to 7.
        this(8);
    }

    /**
     * Initializes new instance of RegionList class, filled with one region
     * per index.
     *
     * @param capacity Number of regions to create.
     */
    public RegionList(int capacity) {
        regions = new ArrayList(capacity);

        // The argument is both the number of regions and the initial capacity. Region i sits at
        // position i, so getRegion(i).getIndex() equals i. A negative value makes ArrayList throw
        // IllegalArgumentException.
        for (int i = 0; i < capacity; i++) {
            regions.add(new Region(i));
        }
    }

    /**
     * Gets a region from the list by its index.
     *
     * @param index A zero based index of the region to find.
     * @return Found region with specified index.
     */
    public Region getRegion(int index) {
        return (Region)regions.get(index);
    }

    /**
     * Gets the number of items in the list.
     *
     * @return The number of items in the list.
     */
    public int size() {
        return regions.size();
    }

    /**
     * Finds an item in the list by its index.
     *
     * @param index A zero based index of the region to find.
     * @return Found region.
     */
    public Region findRegion(int index) {
        // Performs the same lookup as getRegion. An index outside 0 to size() - 1 throws
        // IndexOutOfBoundsException.
        return (Region)regions.get(index);
    }
}
