/*
 * Stamps a text-drawn square layout onto the generator's tile map at a start cell. It sets land
 * flags on cell corners and asks the scenario to place terrain or a unit in each cell. A random
 * horizontal and vertical mirror is chosen for each call, and only non-null units are collected
 * and returned.
 */
package com.torteno.game;

import com.torteno.pathing.TileMap;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;

final class LayoutBuilder {
    private MapGenerator world;

    LayoutBuilder(MapGenerator generator) {
        world = generator;
    }

    // Even lines hold the land flags of the cell corners, odd lines the markers of each cell.
    final strictfp UnitList parseLayout(int startX, int startY, String[] lines) {
        TileMap tileMap = world.getTileMap();
        UnitList units = new UnitList();
        // For n cells there are 2n+1 lines, e.g. 7 lines give 3 cells, and the same count is used
        // for columns, with 4 characters per cell.
        int cells = (lines.length - 1) / 2;
        boolean flipX = world.getRandom().nextBoolean();
        boolean flipY = world.getRandom().nextBoolean();
        for (int row = 0; row < cells; row++) {
            for (int col = 0; col < cells; col++) {
                // With flipX and 3 cells, col 0 lands at startX + 2.
                int x = startX + (flipX ? cells - col - 1 : col);
                int y = startY + (flipY ? cells - row - 1 : row);
                // The corner offsets swap when mirrored, so the drawn left corner goes to x + 1
                // and the shape mirrors whole.
                tileMap.setLand(x + (flipX ? 1 : 0), y + (flipY ? 1 : 0), lines[row * 2].charAt(col * 4) != ' ');
                tileMap.setLand(x + (flipX ? 0 : 1), y + (flipY ? 1 : 0), lines[row * 2].charAt((col + 1) * 4) != ' ');
                tileMap.setLand(x + (flipX ? 1 : 0), y + (flipY ? 0 : 1), lines[(row + 1) * 2].charAt(col * 4) != ' ');
                tileMap.setLand(x + (flipX ? 0 : 1), y + (flipY ? 0 : 1), lines[(row + 1) * 2].charAt((col + 1) * 4) != ' ');
                // Offsets 1 to 3 of a cell's block hold the marker and two arguments, and a space
                // marker means terrain only.
                char marker = lines[row * 2 + 1].charAt(col * 4 + 1);
                char arg1 = lines[row * 2 + 1].charAt(col * 4 + 2);
                char arg2 = lines[row * 2 + 1].charAt(col * 4 + 3);
                if (marker == ' ') {
                    world.getScenario().placeTerrain(world, x, y, flipX, flipY, arg1, arg2);
                } else {
                    Unit unit = world.getScenario().placeUnit(world, x, y, flipX, flipY, marker, arg1, arg2);
                    if (unit != null) {
                        units.add(unit);
                    }
                }
            }
        }
        return units;
    }
}
