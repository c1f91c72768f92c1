package com.torteno.game.session;

import com.torteno.combat.unit.Unit;
import com.torteno.pathing.EntityPoint;

/**
 * Grid of two boolean layers, primary and secondary, tested and set by quads
 * of four corner points.
 */
public final strictfp class OccupancyGrid
{
    /**
     * Count of columns in occupancy grid.
     */
    private int columns;

    /**
     * Count of rows in occupancy grid.
     */
    private int rows;

    /**
     * Primary occupancy grid.
     */
    private boolean[] primary;

    /**
     * Secondary occupancy grid.
     */
    private boolean[] secondary;

    /**
     * Initializes new instance of OccupancyGrid.
     *
     * @param width Width of grid, in cells.
     * @param height Height of grid, in cells.
     */
    public OccupancyGrid(int width, int height) {
        // Each grid holds one point more than cells in each dimension, to
        // contain the far corners of the last cells.
        columns = width + 1;
        rows = height + 1;

        // Both layers are row-major, with point (x, y) at index y * columns + x. For width 10 and
        // height 8, columns is 11 and each layer holds 99 points.
        primary = new boolean[rows * columns];
        secondary = new boolean[rows * columns];
    }

    /**
     * Gets the width of occupancy grid.
     *
     * @return Width of occupancy grid, in cells.
     */
    public int getWidth() {
        // Removes the extra point added per dimension in the constructor, so this counts quads,
        // not points.
        return columns - 1;
    }

    /**
     * Gets the height of occupancy grid.
     *
     * @return Height of occupancy grid, in cells.
     */
    public int getHeight() {
        return rows - 1;
    }

    /**
     * Indicates if the primary grid is set at the unit's position and, unless
     * the unit is hex passable, the secondary grid is set there as well.
     *
     * @param unit A unit to test.
     * @return True if both conditions hold.
     */
    public final boolean isVisibleTo(Unit unit) {
        // The secondary layer is read only when the primary test passes, and never for hex
        // passable units.
        return isPrimaryVisibleTo(unit) &&
               (unit.isImpassable() || isSecondaryAt(unit));
    }

    /**
     * Indicates if the secondary grid is set at the unit's position.
     *
     * @param unit A unit to test.
     * @return True if the secondary grid is set at the unit's position.
     */
    public final boolean isSecondaryVisibleTo(Unit unit) {
        return isSecondaryAt(unit);
    }

    /**
     * Indicates if the primary grid is set at the unit's position.
     *
     * @param unit A unit to test.
     * @return True if the primary grid is set at the unit's position.
     */
    private final boolean isPrimaryVisibleTo(Unit unit) {
        return isPrimaryAt(unit.getPosition());
    }

    /**
     * Indicates if given point is occupied.
     *
     * @param position A point to test.
     * @return True if occupied, false otherwise.
     */
    public final boolean isPrimaryAt(EntityPoint position) {
        // The coordinates are cast to int, dropping any fraction. A point tests the quad whose
        // top-left corner is its truncated position.
        return isPrimaryAt((int)position.getX(), (int)position.getY());
    }

    /**
     * Indicates if any corner of a quad at specified position is occupied.
     *
     * @param x X coordinate of quad.
     * @param y Y coordinate of quad.
     * @return True if quad is occupied, false otherwise.
     */
    public final boolean isPrimaryAt(int x, int y) {
        // A quad reads its four corners, so x must stay within 0 to getWidth() - 1 and y within 0
        // to getHeight() - 1. With 11 columns, quad (2, 3) reads points 35, 36, 46 and 47. Nothing
        // checks these ranges. A larger x reads into the next row, and a larger y runs past the
        // array and throws.
        return primary[(y * columns) + x] ||
               primary[(y * columns) + (x + 1)] ||
               primary[((y + 1) * columns) + x] ||
               primary[((y + 1) * columns) + (x + 1)];
    }

    /**
     * Occupies a specified location.
     *
     * @param x X coordinate of quad to occupy.
     * @param y Y coordinate of quad to occupy.
     * @param occupied True to occupy, false to clear.
     */
    public final void setPrimaryAt(int x, int y, boolean occupied) {
        // Neighbouring quads share corners. Setting or clearing this quad also changes what
        // isPrimaryAt reports for up to eight surrounding quads.
        primary[(y * columns) + x] = occupied;
        primary[(y * columns) + (x + 1)] = occupied;
        primary[((y + 1) * columns) + x] = occupied;
        primary[((y + 1) * columns) + (x + 1)] = occupied;
    }

    /**
     * Indicates if unit's position is occupied in secondary occupancy grid.
     *
     * @param unit A unit to test.
     * @return True if unit's position is occupied, false otherwise.
     */
    private final boolean isSecondaryAt(Unit unit) {
        return isSecondaryAt(unit.getPosition());
    }

    /**
     * Indicates if given point is occupied in secondary occupancy grid.
     *
     * @param position A point to test.
     * @return True if occupied in secondary grid, false otherwise.
     */
    public final boolean isSecondaryAt(EntityPoint position) {
        // The coordinates are truncated to int in the same way as for the primary layer.
        return isSecondaryAt((int)position.getX(), (int)position.getY());
    }

    /**
     * Indicates if given location is occupied in secondary occupancy grid.
     *
     * @param x X coordinate of quad to test.
     * @param y Y coordinate of quad to test.
     * @return True if specified quad is occupied in secondary grid.
     */
    public final boolean isSecondaryAt(int x, int y) {
        // Uses the same corner layout and coordinate ranges as the primary quad test.
        return secondary[(y * columns) + x] ||
               secondary[(y * columns) + (x + 1)] ||
               secondary[((y + 1) * columns) + x] ||
               secondary[((y + 1) * columns) + (x + 1)];
    }

    /**
     * Marks a quad in secondary occupancy grid.
     *
     * @param x X coordinate of quad to set.
     * @param y Y coordinate of quad to set.
     * @param occupied True to occupy, false to clear.
     */
    public final void setSecondaryAt(int x, int y, boolean occupied) {
        // Corners are shared with neighbouring quads here as well, just as in setPrimaryAt.
        secondary[(y * columns) + x] = occupied;
        secondary[(y * columns) + (x + 1)] = occupied;
        secondary[((y + 1) * columns) + x] = occupied;
        secondary[((y + 1) * columns) + (x + 1)] = occupied;
    }

    /**
     * Fills entire primary occupancy grid with given value.
     *
     * @param value Value to set primary occupancy grid to.
     */
    public final void fillPrimary(boolean value) {
        // Covers every point, including the extra row and column beyond the last cell.
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                primary[(y * columns) + x] = value;
            }
        }
    }

    /**
     * Fills entire secondary occupancy grid with given value.
     *
     * @param value Value to set secondary occupancy grid to.
     */
    public final void fillSecondary(boolean value) {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                secondary[(y * columns) + x] = value;
            }
        }
    }

    /**
     * Indicates if single cell of primary occupancy grid is occupied.
     *
     * @param x X coordinate of the cell to test.
     * @param y Y coordinate of the cell to test.
     * @return True if specified cell is occupied, false otherwise.
     */
    public final boolean isPrimaryCell(int x, int y) {
        // Addresses one point, not a quad, so x may run up to getWidth() and y up to getHeight().
        return primary[(y * columns) + x];
    }

    /**
     * Sets a single cell of primary occupancy grid to specified value.
     *
     * @param x X coordinate of the cell to set.
     * @param y Y coordinate of the cell to set.
     * @param occupied True to occupy, false to clear.
     */
    public final void setPrimaryCell(int x, int y, boolean occupied) {
        primary[(y * columns) + x] = occupied;
    }

    /**
     * Indicates if single cell of secondary occupancy grid is occupied.
     *
     * @param x X coordinate of the cell to test.
     * @param y Y coordinate of the cell to test.
     * @return True if specified cell is occupied, false otherwise.
     */
    public final boolean isSecondaryCell(int x, int y) {
        // Reads one point of the secondary layer, with the same ranges as isPrimaryCell.
        return secondary[(y * columns) + x];
    }

    /**
     * Sets a single cell of secondary occupancy grid to specified value.
     *
     * @param x X coordinate of the cell to set.
     * @param y Y coordinate of the cell to set.
     * @param occupied True to occupy, false to clear.
     */
    public final void setSecondaryCell(int x, int y, boolean occupied) {
        secondary[(y * columns) + x] = occupied;
    }
}
