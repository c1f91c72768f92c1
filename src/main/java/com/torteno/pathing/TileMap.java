package com.torteno.pathing;

import com.toolkit.core.util.math.MathUtil;
import com.toolkit.engine.system.log.Log;
import com.torteno.combat.unit.BarrierType;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.SiteOccupant;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.util.ProgressListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The game board, a grid of square tiles with land flags stored at the tile corners.
 */
public final strictfp class TileMap implements Grid {

  private PathFinder pathFinder;
  private Point[] groundNodes;
  private Point[] waterNodes;
  private Point[][] neighborLists;

  private int width;  // width of the entire grid
  private int height; // height of the entire grid
  private int pointStride;
  private int pointRows;

  private boolean[] land;  // land flags of the tile corners, (width + 1) x (height + 1)

  /**
   * The contents of every tile.
   */
  private UnitGroup[] cells;
  
  private Point[] centers;

  public TileMap(int width, int height) {
    this.width = width;
    this.height = height;
    this.pointStride = width + 1;

    this.pointRows = height + 1;

    // Every corner starts as water (false), so every tile is fully water until setLand is called.
    land = new boolean[pointStride * pointRows];

    cells = new UnitGroup[width * height];
    centers = new Point[width * height];

    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        cells[y * width + x] = new UnitGroup();
        // Centers sit at the middle of each tile. Casting one back to int gives its tile.
        centers[y * width + x] = new Point(x + 0.5f, y + 0.5f);
      }
    }
  }

  public final void build(ProgressListener listener) {
    buildWith(new DijkstraPathFinder(), listener);
  }

  public final void buildWith(PathFinder pathFinder, ProgressListener listener) {
    this.pathFinder = pathFinder;
    // The path finder builds its field from this grid before the node and neighbor tables below
    // are rebuilt. On a first build those tables are still null.
    pathFinder.buildField(this, listener);

    // Do a check to see if the land configuration is illegal.
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        // Masks with only two opposite corners set as land are logged and otherwise left as they
        // are. The corner-based methods below have no case for them.
        if ((  land[pointStride * y + x] && !land[pointStride * y + x + 1] &&
               !land[(y + 1) * pointStride + x] &&  land[(y + 1) * pointStride + x + 1])
         || (!land[pointStride * y + x] &&  land[pointStride * y + x + 1] &&
                land[(y + 1) * pointStride + x] && !land[(y + 1) * pointStride + x + 1])) {
          // There is a tile that consists of diagonal corners.
          Log.warn("Illegal tile configuration at (" + x + ", " + y + ")");
        }
      }
    }

    groundNodes = new Point[width * height];
    waterNodes = new Point[width * height];

    // The ground node of a tile is its own center if ground units can stand there. For a blocked
    // tile holding a unit, it is the center of a tile offset by that unit's direction. Otherwise
    // it is null, and traceMove returns INVALID.
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        for (int domainIndex  =0; domainIndex < Domain.values().length; ++domainIndex) {
          if (isPassableFor(Domain.GROUND, x, y)) {
            groundNodes[width * y + x] = centers[width * y + x];
          } else if (unitAt(x, y) != null) {
            Unit unit = unitAt(x, y);
            if (unit.getHex().getTerrain().supports(Domain.WATER)) {
              int nodeX = unit.getDirection().opposite().getDx();
              int nodeY = unit.getDirection().opposite().getDy();
              groundNodes[width * y + x] = centers[(y + nodeY) * width + (x + nodeX)];
            } else {
              int offsetX = unit.getDirection().getDx();
              int offsetY = unit.getDirection().getDy();
              groundNodes[width * y + x] = centers[(y + offsetY) * width + (x + offsetX)];
            }
          } else {
            groundNodes[width * y + x] = null;
          }

          // A water node is only redirected when the unit's terrain supports water. Any other
          // blocked tile has no water node.
          if (isPassableFor(Domain.WATER, x, y)) {
            waterNodes[width * y + x] = centers[width * y + x];
          } else if (unitAt(x, y) != null) {
            Unit unit = unitAt(x, y);
            if (unit.getHex().getTerrain().supports(Domain.WATER)) {
              int offsetX = unit.getDirection().getDx();
              int offsetY = unit.getDirection().getDy();
              waterNodes[width * y + x] = centers[(y + offsetY) * width + (x + offsetX)];
            } else {
              waterNodes[width * y + x] = null;
            }
          } else {
            waterNodes[width * y + x] = null;
          }
        }
      }
    }

    List<Point> tmpList = new ArrayList<Point>();
    neighborLists = new Point[width * height][];
    // Rings run from 1 to maxDist - 1. Since maxDist is the larger grid side, the outermost rings
    // reach every tile from any start.
    int maxDist = (height >= width) ? height : width;

    // Neighbor lists are built only after both node tables are filled, because canMoveTo goes
    // through traceMove, which reads groundNodes and the path finder stored above.
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        tmpList.clear();

        Point node = groundNodes[y * width + x];

        if (node != null) {
          // Walk rings of growing size around the tile and collect up to 12 reachable mixed tiles
          // per ring.
          for (int ring = 1; ring < maxDist; ++ring) {
            // Ring r is the square outline at distance r from the tile: 8 * r tiles, walked
            // clockwise from the top-left corner (x - r, y - r), 2 * r steps per side. For r = 1
            // around (5, 5) the walk checks (4, 4), (5, 4), (6, 4), (6, 5), (6, 6), (5, 6), (4, 6)
            // and (4, 5).
            int sideLength = ring << 1;
            int twoSides = ring << 2;
            int threeSides = sideLength + twoSides;
            int offsetX = x - ring;
            int offsetY = y - ring;

            for (int i = 0, d = ring << 3; i < d; ++i) {
              // Positions off the grid are skipped, but the walk still steps through them, so
              // rings near an edge are only partly checked. Only coastal (mixed) tiles that are
              // ground-passable and reachable from this tile's ground node are collected.
              if (offsetX >= 0 && offsetX < width && offsetY >= 0 && offsetY < height && isMixed(offsetX, offsetY)
                  && isPassableFor(Domain.GROUND, offsetX, offsetY) && canMoveTo(Domain.GROUND, node.getX(), node.getY(), offsetX, offsetY)) {
                tmpList.add(centers[offsetY * width + offsetX]);
                // This break leaves only the current ring. The list is not cleared between rings,
                // so once it holds 12 entries, each later ring can still add one more.
                if (tmpList.size() >= 12) {
                  break;
                }
              }

              if (i < sideLength) {      // Above x, y
                ++offsetX;
              } else if (i < twoSides) {  // Right of x, y
                ++offsetY;
              } else if (i < threeSides) {  // Below x, y
                --offsetX;
              } else {                  // Left of x, y
                --offsetY;
              }
            }
          }
        }

        if (tmpList.size() > 0) {
          Point[] neighbors = new Point[tmpList.size()];
          for (int i = 0; i < neighbors.length; ++i) {
            neighbors[i] = tmpList.get(i);
          }
          neighborLists[y * width + x] = neighbors;
        } else {
          // Tiles without a ground node, or with no reachable coastal tile, get null rather than
          // an empty array. nearestNeighbor relies on this.
          neighborLists[y * width + x] = null;
        }
      }
    }
  }

  /**
   * The tables are shared, not duplicated, and indexed with this map's width. Both maps need the
   * same dimensions. Land, cells and centers are left as they are.
   */
  public final void copyFrom(TileMap other) {
    pathFinder = other.pathFinder;
    groundNodes = other.groundNodes;
    waterNodes = other.waterNodes;
    neighborLists = other.neighborLists;
  }

  @Override
  public final int getWidth() {
    return width;
  }

  @Override
  public final int getHeight() {
    return height;
  }

  public final Point getCenter(int x, int y) {
    return centers[y * width + x];
  }

  public final IdMarker getObject(int x, int y) {
    return cells[y * width + x].getObject();
  }

  public final void setObject(int x, int y, IdMarker obj) {
    cells[y * width + x].setObject(obj);
  }

  public final SiteOccupant getBarrier(int x, int y) {
    return cells[y * width + x].getBarrier();
  }

  public final void setBarrier(int x, int y, BarrierType type, int slot) {
    cells[y * width + x].setBarrier(SiteOccupant.create(type, slot, centers[y * width + x]));
  }

  public final Unit unitAt(Point point) {
    // The int cast truncates toward zero, so the point must lie inside the grid; no bounds are
    // checked.
    return cells[(int)point.getY() * width + (int)point.getX()].getUnit();
  }

  public final Unit unitAt(int x, int y) {
    return cells[y * width + x].getUnit();
  }

  public final void setUnitAt(Point point, Unit unit) {
    cells[(int)point.getY() * width + (int)point.getX()].setUnit(unit);
  }

  public final void setUnit(int x, int y, Unit unit) {
    cells[y * width + x].setUnit(unit);
  }

  public final Point nodeAt(Point point, Domain domain) {
    return nodeAt((int)point.getX(), (int)point.getY(), domain);
  }

  public final Point nodeAt(int x, int y, Domain domain) {
    Point node;
    switch (domain) {
      case GROUND:
        node = groundNodes[y * width + x];
        break;

      case WATER:
        node = waterNodes[y * width + x];
        break;

      default:
        node = centers[y * width + x];
        break;
    }
    return node;
  }

  public final UnitList getOverlay(int x, int y) {
    return cells[y * width + x].getMembers();
  }

  public final void addUnit(Unit unit) {
    Point point = unit.getPosition();
    // Units positioned off the grid are silently left out of every cell.
    if (point.getX() >= 0f && point.getX() < width && point.getY() >= 0f && point.getY() < height) {
      cells[(int)point.getY() * width + (int)point.getX()].addMember(unit);
    }
  }

  public final void removeUnit(Unit unit) {
    Point point = unit.getPosition();
    if (point.getX() >= 0f && point.getX() < width && point.getY() >= 0f && point.getY() < height) {
      cells[(int)point.getY() * width + (int)point.getX()].removeMember(unit);
    }
  }

  /**
   * Checks if the specified floating-point position lies within the map.
   *
   * @param x the x position to check
   * @param y the y position to check
   *
   * @return true if the x and y values are within a valid tile.
   */
  public final boolean isInside(float x, float y) {
    return x >= 0f && y >= 0f && x < width && y < height;
  }

  public final boolean isOccupied(float x, float y) {
    return cells[(int)y * width + (int)x].isOccupied();
  }

  public final boolean isLand(int x, int y) {
    return land[y * pointStride + x];
  }

  public final void setLand(int x, int y, boolean value) {
    land[y * pointStride + x] = value;
  }

  public final boolean isFullyWater(Point point) {
    return isFullyWaterAt((int)point.getX(), (int)point.getY());
  }

  public final boolean isFullyLand(Point point) {
    return isFullyLandAt((int)point.getX(), (int)point.getY());
  }

  public final boolean isFullyLandAt(int x, int y) {
    return land[y * pointStride + x] && land[y * pointStride + x + 1]
        && land[(y + 1) * pointStride + x] && land[(y + 1) * pointStride + x + 1];
  }

  public final boolean isFullyWaterAt(int x, int y) {
    return !land[y * pointStride + x] && !land[y * pointStride + x + 1]
        && !land[(y + 1) * pointStride + x] && !land[(y + 1) * pointStride + x + 1];
  }

  public final boolean isMixed(int x, int y) {
    // True unless all four corners share the same flag. The three comparisons chain all four
    // corners together.
    return (land[y * pointStride + x] ^ land[y * pointStride + x + 1])
        || (land[y * pointStride + x] ^ land[(y + 1) * pointStride + x])
        || (land[(y + 1) * pointStride + x] ^ land[(y + 1) * pointStride + x + 1]);
  }

  /**
   * Checks a position against the rounded coast line that crosses its tile.
   *
   * @param x the x coordinate of the position to check
   * @param y the y coordinate of the position to check
   *
   * @return false if the position lies in the water part of a coastal tile, true otherwise
   */
  public final boolean isPassable(float x, float y) {
    int left = (int)x;
    int top = (int)y;
    int right = left + 1;
    int bottom = top + 1;

    // Bits mark water corners: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left. The
    // position must lie inside the tile, with right and bottom at most width and height, since
    // they index corner flags.
    int bitMask
        = (land[top * pointStride + left] ? 0 : 1)
        + (land[top * pointStride + right] ? 0 : 2)
        + (land[bottom * pointStride + right] ? 0 : 4)
        + (land[bottom * pointStride + left] ? 0 : 8);

    // Each set bit marks a water corner.
    switch (bitMask) {
      // The coast is a quarter circle of radius 0.5 around the single water corner. For tile (3,
      // 4) and position (3.2, 4.1), the squared distance is 0.05, so the position is in the water
      // part.
      case 1:
        float dx = x - left;
        float dy = y - top;

        return (dx * dx) + (dy * dy) > 0.25f;  // Must be outside the circle around the top-left corner.

      case 2:
        dx = x - right;
        dy = y - top;

        return (dx * dx) + (dy * dy) > 0.25f;

      case 3:
        // Both top corners are water; only the lower half counts.
        return y - top > 0.5f;

      case 4:
        dx = x - right;
        dy = y - bottom;

        return (dx * dx) + (dy * dy) > 0.25f;

      case 6:
        return right - x > 0.5f;

      // With three water corners the land part is the inside of the circle around the one land
      // corner, so the comparison flips to less than.
      case 7:
        dx = x - left;
        dy = y - bottom;

        return (dx * dx) + (dy * dy) < 0.25f;  // Must be inside the circle around the bottom-left corner.

      case 8:
        dx = x - left;
        dy = y - bottom;

        return (dx * dx) + (dy * dy) > 0.25f;

      case 9:
        return x - left > 0.5f;

      case 11:
        dx = x - right;
        dy = y - bottom;

        return (dx * dx) + (dy * dy) < 0.25f;

      case 12:
        return bottom - y > 0.5f;

      case 13:
        dx = x - right;
        dy = y - top;

        return (dx * dx) + (dy * dy) < 0.25f;

      case 14:
        dx = x - left;
        dy = y - top;

        return (dx * dx) + (dy * dy) < 0.25f;

      case 15:

        // Must be water then; the bitMask will be 15 only if every corner is
        // false.

        return true;
    }

    // Masks 0, 5 and 10 reach here. They count as passable everywhere.
    return true;
  }

  /**
   * Gets the angle of the coast line that crosses the given tile.
   *
   * @param x The x-coordinate of the tile to check.
   * @param y The y-coordinate of the tile to check.
   *
   * @return The angle in radians, or 0 if no single coast line crosses the tile.
   */
  public final float getEdgeAngle(int x, int y) {
    // Bits here mark land corners, the reverse of isPassable: 1 top-left, 2 top-right, 4
    // bottom-right, 8 bottom-left. Mask 3 (both top corners land) gives PI / 2. Masks 5 and 10
    // give 0 through the final return.
    int bitMask
        = (land[y * pointStride + x] ? 1 : 0)
        + (land[y * pointStride + (x + 1)] ? 2 : 0)
        + (land[(y + 1) * pointStride + (x + 1)] ? 4 : 0)
        + (land[(y + 1) * pointStride + x] ? 8 : 0);

    // These are in radians. PI / 4 is a 45-degree angle, PI / 2 is 90-degree
    // angle, etc.
    float pi = (float)Math.PI;
    float threeHalvesPi = pi * 1.5f;
    float quarterPi = pi * 0.25f;

    switch (bitMask) {
      case 0:
        // No corner is land.

        return 0f;

      case 1:
        return pi * 0.25f;

      case 2:
        return 3f * pi * 0.25f;

      case 3:
        return pi * 0.5f;

      case 4:
        return 5f * quarterPi;

      case 6:
        return pi;

      case 7:
        return quarterPi * 3f;

      case 8:
        return 7f * quarterPi;

      case 9:
        return 0f;

      case 11:
        return pi * 0.25f;

      case 12:
        return threeHalvesPi;

      case 13:
        return 7f * quarterPi;

      case 14:
        return quarterPi * 5f;

      case 15:
        // Every corner is land.

        return 0f;
    }

    return 0f;
  }

  /**
   * Moves a position into the part of its tile that the given domain may use and writes the result
   * to raw[0] and raw[1].
   */
  public final void pushOutOfCorners(float[] raw, Domain domain, float rawX, float rawY) {
    // The radii are 0.25 and 0.75, and the squared values are 0.0625 and
    // 0.5625.
    final float INNER_RADIUS = 0.25f;
    final float OUTER_RADIUS = 0.75f;
    final float INNER_RADIUS_SQUARED = INNER_RADIUS * INNER_RADIUS;
    final float OUTER_RADIUS_SQUARED = OUTER_RADIUS * OUTER_RADIUS;
    float x = rawX;
    float y = rawY;

    switch (domain) {
      case GROUND:
        // For ground units, bits mark land corners. A position is pulled to within 0.25 of a lone
        // land corner or a land edge, and pushed out to at least 0.75 from a lone water corner.
        // Masks 0, 5, 10 and 15 leave it unchanged.
        int left = (int)x;
        int top = (int)y;
        int right = left + 1;
        int bottom = top + 1;

        // Each set bit marks a land corner.
        int bitMask
            = (land[top * pointStride + left] ? 1 : 0)
            + (land[top * pointStride + right] ? 2 : 0)
            + (land[bottom * pointStride + right] ? 4 : 0)
            + (land[bottom * pointStride + left] ? 8 : 0);

        switch (bitMask) {
          case 1:
            float dx = x - left;
            float dy = y - top;
            float squared = (dx * dx) + (dy * dy);

            if (squared > INNER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              // Projects onto the circle around the corner. For tile (3, 4) and position (3.5,
              // 4.5), squared = 0.5 and the divisor is about 0.7071, giving about (3.1768, 4.1768).
              x = left + ((INNER_RADIUS * dx) / divisor);
              y = top + ((INNER_RADIUS * dy) / divisor);
            }

            break;

          case 2:
            dx = x - right;
            dy = y - top;
            squared = (dx * dx) + (dy * dy);

            if (squared > INNER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = right + ((INNER_RADIUS * dx) / divisor);
              y = top + ((INNER_RADIUS * dy) / divisor);
            }

            break;

          case 3:
            if (y - top > INNER_RADIUS) {
              y = top + INNER_RADIUS;
            }

            break;

          case 4:
            dx = x - right;
            dy = y - bottom;
            squared = (dx * dx) + (dy * dy);

            if (squared > INNER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = right + ((INNER_RADIUS * dx) / divisor);
              y = bottom + ((INNER_RADIUS * dy) / divisor);
            }

            break;

          case 6:
            if (right - x > INNER_RADIUS) {
              x = right - INNER_RADIUS;
            }

            break;

          case 7:
            dx = x - left;
            dy = y - bottom;
            squared = (dx * dx) + (dy * dy);

            if (squared < OUTER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = left + ((OUTER_RADIUS * dx) / divisor);
              y = bottom + ((OUTER_RADIUS * dy) / divisor);
            }

            break;

          case 8:
            dx = x - left;
            dy = y - bottom;
            squared = (dx * dx) + (dy * dy);

            if (squared > INNER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = left + ((INNER_RADIUS * dx) / divisor);
              y = bottom + ((INNER_RADIUS * dy) / divisor);
            }

            break;

          case 9:
            if (x - left > INNER_RADIUS) {
              x = left + INNER_RADIUS;
            }

            break;

          case 11:
            dx = x - right;
            dy = y - bottom;
            squared = (dx * dx) + (dy * dy);

            if (squared < OUTER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = right + ((OUTER_RADIUS * dx) / divisor);
              y = bottom + ((OUTER_RADIUS * dy) / divisor);
            }

            break;

          case 12:
            if (bottom - y > INNER_RADIUS) {
              y = bottom - INNER_RADIUS;
            }

            break;

          case 13:
            dx = x - right;
            dy = y - top;
            squared = (dx * dx) + (dy * dy);

            if (squared < OUTER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = right + ((OUTER_RADIUS * dx) / divisor);
              y = top + ((OUTER_RADIUS * dy) / divisor);
            }

            break;

          case 14:
            dx = x - left;
            dy = y - top;
            squared = (dx * dx) + (dy * dy);

            if (squared < OUTER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = left + ((OUTER_RADIUS * dx) / divisor);
              y = top + ((OUTER_RADIUS * dy) / divisor);
            }

            break;
        }

        break;

      case WATER:
        left = (int)x;
        top = (int)y;
        right = left + 1;
        bottom = top + 1;

        // Each set bit marks a water corner.
        bitMask
            = (land[top * pointStride + left] ? 0 : 1)
            + (land[top * pointStride + right] ? 0 : 2)
            + (land[bottom * pointStride + right] ? 0 : 4)
            + (land[bottom * pointStride + left] ? 0 : 8);

        switch (bitMask) {
          case 1:
            float dx = x - left;
            float dy = y - top;
            float squared = (dx * dx) + (dy * dy);

            if (squared > INNER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = left + ((INNER_RADIUS * dx) / divisor);
              y = top + ((INNER_RADIUS * dy) / divisor);
            }

            break;

          case 2:
            dx = x - right;
            dy = y - top;
            squared = (dx * dx) + (dy * dy);

            if (squared > INNER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = right + ((INNER_RADIUS * dx) / divisor);
              y = top + ((INNER_RADIUS * dy) / divisor);
            }

            break;

          case 3:
            if (y - top > INNER_RADIUS) {
              y = top + INNER_RADIUS;
            }

            break;

          case 4:
            dx = x - right;
            dy = y - bottom;
            squared = (dx * dx) + (dy * dy);

            if (squared > INNER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = right + ((INNER_RADIUS * dx) / divisor);
              y = bottom + ((INNER_RADIUS * dy) / divisor);
            }

            break;

          case 6:
            if (right - x > INNER_RADIUS) {
              x = right - INNER_RADIUS;
            }

            break;

          case 7:
            dx = x - left;
            dy = y - bottom;
            squared = (dx * dx) + (dy * dy);

            if (squared < OUTER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = left + ((OUTER_RADIUS * dx) / divisor);
              y = bottom + ((OUTER_RADIUS * dy) / divisor);
            }

            break;

          case 8:
            dx = x - left;
            dy = y - bottom;
            squared = (dx * dx) + (dy * dy);

            if (squared > INNER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = left + ((INNER_RADIUS * dx) / divisor);
              y = bottom + ((INNER_RADIUS * dy) / divisor);
            }

            break;

          case 9:
            if (x - left > INNER_RADIUS) {
              x = left + INNER_RADIUS;
            }

            break;

          case 11:
            dx = x - right;
            dy = y - bottom;
            squared = (dx * dx) + (dy * dy);

            if (squared < OUTER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = right + ((OUTER_RADIUS * dx) / divisor);
              y = bottom + ((OUTER_RADIUS * dy) / divisor);
            }

            break;

          case 12:
            if (bottom - y > INNER_RADIUS) {
              y = bottom - INNER_RADIUS;
            }

            break;

          case 13:
            dx = x - right;
            dy = y - top;
            squared = (dx * dx) + (dy * dy);

            if (squared < OUTER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = right + ((OUTER_RADIUS * dx) / divisor);
              y = top + ((OUTER_RADIUS * dy) / divisor);
            }

            break;

          case 14:
            dx = x - left;
            dy = y - top;
            squared = (dx * dx) + (dy * dy);

            if (squared < OUTER_RADIUS_SQUARED) {
              float divisor = MathUtil.sqrt(squared);

              x = left + ((OUTER_RADIUS * dx) / divisor);
              y = top + ((OUTER_RADIUS * dy) / divisor);
            }

            break;
        }

        break;
    }

    // Domains other than GROUND and WATER get the position back unchanged. raw needs at least two
    // elements.
    raw[0] = x;
    raw[1] = y;
  }

  /**
   * Checks whether a tile can hold a unit of the given domain. The tile must not be occupied; it
   * must also not be fully water for ground units or fully land for water units.
   *
   * @param domain The domain being checked for.
   * @param x x-coordinate of the prospective position.
   * @param y y-coordinate of the prospective position.
   *
   * @return true if the position is passable, false if not
   */
  public final boolean isPassableFor(Domain domain, int x, int y) {
    switch (domain) {
      case GROUND:
        // Occupied here means a barrier or a unit holds the tile (isOccupied). AMPHIBIAN only needs the
        // tile unoccupied. Any other domain is always passable.
        return isOccupied(x, y) || isFullyWaterAt(x, y) ? false : true;

      case WATER:
        return isOccupied(x, y) || isFullyLandAt(x, y) ? false : true;

      case AMPHIBIAN:
        return isOccupied(x, y) ? false : true;
    }

    return true;
  }

  /**
   * Checks if the specified integer location has a path from the source point. The destination
   * point must be equal to the source point or adjacent to it on any edge. This method is used by
   * the movement system to see if a unit can cross from one point to another; it is not meant to
   * be an up-close, high precision collision detection system.
   *
   * @param x1 x coordinate of the source point.
   * @param y1 y coordinate of the source point.
   * @param x2 x coordinate of the destination point.
   * @param y2 y coordinate of the destination point.
   *
   * @return true if the two points are connected.
   */
  @Override
  public final boolean canMove(Domain domain, int x1, int y1, int x2, int y2) {
    // Make sure the destination point is a valid location to move to.
    if (isPassableFor(domain, x2, y2)) {
      int dx = x2 - x1;
      int dy = y2 - y1;

      // Either the 2 points are on the same axis, or both tiles passed on the
      // way along each axis must be passable as well.
      boolean straight = dx == 0 || dy == 0;

      // For a diagonal step, both orthogonal tiles (x2, y1) and (x1, y2) must also be passable, so
      // a unit can't cut between two blocked tiles. No bounds are checked, so all four coordinates
      // must lie on the grid.
      if (straight || (isPassableFor(domain, dx + x1, y1) && isPassableFor(domain, x1, dy + y1))) {
        switch (domain) {
          case GROUND:

            // When the y coordinates match, then both points fall on the same row, and a horizontal
            // movement is being checked for. The crossed edge needs a land corner.

            if (y1 == y2) {
              // A horizontal step crosses the vertical edge at column max(x1, x2). Ground needs at
              // least one of its two corners to be land, and water needs at least one to be water.
              return x1 == x2 ? true : // Same point; doesn't matter, always true.
                  (x1 < x2
                      ? // Destination is right of source.
                      (land[y1 * pointStride + x2] || land[(y1 + 1) * pointStride + x2])
                      : // Destination is left of source.
                      (land[y1 * pointStride + x1] || land[(y1 + 1) * pointStride + x1]));
            } else if (x1 == x2) {

              // The x coordinates of each point match, but they are on different rows. This
              // indicates a vertical movement.

              return y1 < y2
                  ? // Destination is below the source.
                  (land[y2 * pointStride + x1] || land[y2 * pointStride + x1 + 1])
                  : // Destination is above the source.
                  (land[y1 * pointStride + x1] || land[y1 * pointStride + x1 + 1]);
            } else if (x1 < x2) {

              // Diagonal movement: the shared corner must be land.

              return y1 < y2
                  ? // Destination is below.
                  land[y2 * pointStride + x2]
                  : // Destination is above.
                  land[y1 * pointStride + x2];
            } else {
              // A diagonal step crosses exactly one corner, the one shared by both tiles. Its land
              // flag alone decides the move.
              return y1 < y2
                  ? // Destination is below.
                  land[y2 * pointStride + x1]
                  : // Destination is above.
                  land[y1 * pointStride + x1];
            }

          case WATER:

            // When the y coordinates match, then both points fall on the same row, and a horizontal
            // movement is being checked for. The crossed edge needs a water corner.

            if (y1 == y2) {
              return x1 == x2
                  ? // Same point; doesn't matter, always true.
                  true
                  : (x1 < x2
                      ? // Destination is right of source.
                      !(land[y1 * pointStride + x2] && land[(y1 + 1) * pointStride + x2])
                      : // Destination is left of source.
                      !(land[y1 * pointStride + x1] && land[(y1 + 1) * pointStride + x1]));
            } else if (x1 == x2) {

              // The x coordinates of each point match, but they are on different rows. This
              // indicates a vertical movement.

              return y1 < y2
                  ? // Destination is below the source.
                  !(land[y2 * pointStride + x1] && land[y2 * pointStride + x1 + 1])
                  : // Destination is above the source.
                  !(land[y1 * pointStride + x1] && land[y1 * pointStride + x1 + 1]);
            } else if (x1 < x2) {

              // Diagonal movement: the shared corner must be water.

              return y1 < y2
                  ? // Destination is below.
                  land[y2 * pointStride + x2] ? false : true
                  : // Destination is above.
                  land[y1 * pointStride + x2] ? false : true;
            } else {
              return y1 < y2
                  ? // Destination is below.
                  land[y2 * pointStride + x1] ? false : true
                  : // Destination is above.
                  land[y1 * pointStride + x1] ? false : true;
            }

          // Domains other than GROUND and WATER pass once the passability checks above succeed.
          default:
            return true;
        }
      }
    }

    return false;
  }

  /**
   * Gets the distance cost, in ten-thousandths of a tile, from one grid-contained coordinate to
   * another.
   *
   * @param x1 x coordinate of the source point.
   * @param y1 y coordinate of the source point.
   * @param x2 x coordinate of the destination point.
   * @param y2 y coordinate of the destination point.
   *
   * @return Ten thousand, if the points form a horizontal or vertical axis between one another, or
   * 14,142 if they form a diagonal one relative to one another.
   */
  @Override
  public final int distanceCost(int x1, int y1, int x2, int y2) {
    // 14142 is 10000 * sqrt(2), rounded down, so diagonal steps cost in proportion to their
    // length.
    return (x1 != x2 && y1 != y2) ? 14142 : 10000;
  }

  public final Point[] getNeighbors(Point point) {
    return neighborLists[(int)point.getY() * width + (int)point.getX()];
  }

  public final Point nearestNeighbor(Point from, Point to) {
    // Ties keep the earlier entry. Returns null when the tile has no list.
    Point[] nodes = neighborLists[(int)from.getY() * width + (int)from.getX()];

    if (nodes != null) {
      Point bestNeighbor = nodes[0];
      float closestDist = bestNeighbor.distanceSquaredTo(to);

      for (int i = 1; i < nodes.length; ++i) {
        float thisDist = nodes[i].distanceSquaredTo(to);

        if (thisDist < closestDist) {
          bestNeighbor = nodes[i];
          closestDist = thisDist;
        }
      }

      return bestNeighbor;
    } else {

      // There are no valid neighbors that are adjacent to the from point.

      return null;
    }
  }

  public final boolean canReach(Unit unit, Unit other) {
    return
        traceMove(unit.getHex().getTerrain(), unit.getPosition().getX(), unit.getPosition().getY(),
            other.getPosition().getX(), other.getPosition().getY()).isValid();
  }

  public final boolean canReachPoint(Unit unit, float x, float y) {
    return traceMove(unit.getHex().getTerrain(), unit.getPosition().getX(), unit.getPosition().getY(), x, y).isValid();
  }

  public final boolean canMoveTo(Domain domain, float x1, float y1, float x2, float y2) {
    return traceMove(domain, x1, y1, x2, y2).isValid();
  }

  public final Direction traceMove(Domain domain, float x1, float y1, float x2, float y2) {
    Point srcNode;
    Point dstNode;

    switch (domain) {
      case GROUND:
        srcNode = groundNodes[(int)y1 * width + (int)x1];
        dstNode = groundNodes[(int)y2 * width + (int)x2];
        break;

      case WATER:
        srcNode = waterNodes[(int)y1 * width + (int)x1];
        dstNode = waterNodes[(int)y2 * width + (int)x2];
        break;

      case AMPHIBIAN:
        // Amphibians use the ground node on fully land tiles and the water node everywhere else,
        // including coastal tiles.
        srcNode = isFullyLandAt((int)x1, (int)y1) ? groundNodes[(int)y1 * width + (int)x1]
            : waterNodes[(int)y1 * width + (int)x1];
        dstNode = isFullyLandAt((int)x2, (int)y2) ? groundNodes[(int)y2 * width + (int)x2]
            : waterNodes[(int)y2 * width + (int)x2];
        break;

      default:
        srcNode = centers[(int)y1 * width + (int)x1];
        dstNode = centers[(int)y2 * width + (int)x2];
        break;
    }

    if (srcNode == null || dstNode == null) {
      return Direction.INVALID;
    }

    Direction direction = pathFinder.getDirection(domain, (int)srcNode.getX(), (int)srcNode.getY(), (int)dstNode.getX(), (int)dstNode.getY());

    if (direction.isValid()) {
      // When the source tile borrows another tile's node, the first step always heads to that
      // node, whatever direction the path finder found.
      if ((int)srcNode.getX() != (int)x1 || (int)srcNode.getY() != (int)y1) {
        // The source tile is served by the node of another tile; head to that node first.

        return Direction.fromOffset((int)srcNode.getX() - (int)x1, (int)srcNode.getY() - (int)y1);
      } else {
        return direction;
      }
    } else if (domain == Domain.AMPHIBIAN) {
      // Amphibians retry towards a coastal neighbor node: the one next to the source that is
      // closest to the target if the source is on land, otherwise the one next to the target.

      Point neighborNode;

      if (isFullyLandAt((int)srcNode.getX(), (int)srcNode.getY())) {
        neighborNode = nearestNeighbor(srcNode, dstNode);

        if (neighborNode == null) {
          return Direction.INVALID;
        }
      } else {
        neighborNode = nearestNeighbor(dstNode, dstNode);

        if (neighborNode == null) {
          return Direction.INVALID;
        }
      }

      direction = pathFinder.getDirection(domain, (int)srcNode.getX(), (int)srcNode.getY(), (int)neighborNode.getX(), (int)neighborNode.getY());

      if (direction.isValid()) {
        if ((int)srcNode.getX() != (int)x1 || (int)srcNode.getY() != (int)y1) {
          // The source tile is served by the node of another tile; head to that node first.

          return Direction.fromOffset((int)srcNode.getX() - (int)x1, (int)srcNode.getY() - (int)y1);
        } else {
          return direction;
        }
      }
    }

    return Direction.INVALID;
  }

  public final Direction findMove(Domain domain, float x1, float y1, float x2, float y2) {
    Direction direction = traceMove(domain, x1, y1, x2, y2);
    if (direction.isValid()) {
      return direction;
    }

    // When the target itself can't be reached, points on the straight line are tried from the far
    // end back in half-tile steps. For dist 2.3 the candidates are 1.8, 1.3 and 0.8. For dist
    // below 1, including 0, no candidate is tried.
    float dx = x2 - x1;
    float dy = y2 - y1;
    float dist = MathUtil.sqrt(dx * dx + dy * dy);

    // Fall back to the farthest reachable point on the line towards the target, in half-tile steps.
    for (float candidateDist = dist - 0.5f; candidateDist >= 0.5f; candidateDist -= 0.5f) {
      if ((direction = traceMove(domain, x1, y1, x1 + (candidateDist * dx) / dist, y1 + (candidateDist * dy) / dist)).isValid()) {
        return direction;
      }
    }

    return Direction.INVALID;
  }
}
