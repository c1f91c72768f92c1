package com.torteno.pathing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torteno.combat.unit.Domain;
import org.junit.Test;

public class TileMapTest {
	/** An 8×8 board whose corners with x ≤ 4 are land: tiles 0-3 land, tile column 4 coast, 5-7 sea. */
	private static TileMap coastMap() {
		TileMap map = new TileMap(8, 8);
		for (int y = 0; y <= 8; y++) {
			for (int x = 0; x <= 4; x++) {
				map.setLand(x, y, true);
			}
		}
		map.build(null);
		return map;
	}

	@Test
	public void groundAndWaterPathsStayOnTheirOwnSide() {
		TileMap map = coastMap();
		// YPX0 steps one row down, YNX0 one row up.
		assertEquals(Direction.YPX0, map.traceMove(Domain.GROUND, 0.5f, 0.5f, 0.5f, 6.5f));
		assertEquals(Direction.YNX0, map.traceMove(Domain.WATER, 7.5f, 7.5f, 7.5f, 0.5f));
		assertTrue(map.canMoveTo(Domain.GROUND, 0.5f, 0.5f, 3.5f, 7.5f));
		assertFalse(map.canMoveTo(Domain.GROUND, 0.5f, 0.5f, 6.5f, 0.5f));
		assertFalse(map.canMoveTo(Domain.WATER, 7.5f, 0.5f, 1.5f, 0.5f));
		assertTrue(map.canMoveTo(Domain.AIR, 0.5f, 0.5f, 7.5f, 7.5f));
	}

	@Test
	public void groundPathGoesAroundAnInlet() {
		TileMap map = new TileMap(8, 8);
		for (int y = 0; y <= 8; y++) {
			for (int x = 0; x <= 8; x++) {
				// A sea inlet cuts the land at tile rows 3-4 from the left edge to column 5.
				map.setLand(x, y, !(x <= 6 && y >= 3 && y <= 5));
			}
		}
		map.build(null);
		// From the north-west corner to the south-west corner the land route runs east of the inlet.
		Direction step = map.traceMove(Domain.GROUND, 0.5f, 0.5f, 0.5f, 7.5f);
		assertTrue(step.isValid());
		assertEquals(1, step.getDx());
	}

	@Test
	public void findMoveFallsBackToTheFarthestReachablePointOnTheLine() {
		TileMap map = coastMap();
		assertEquals(Direction.INVALID, map.traceMove(Domain.GROUND, 0.5f, 0.5f, 7.5f, 0.5f));
		assertTrue(map.findMove(Domain.GROUND, 0.5f, 0.5f, 7.5f, 0.5f).isValid());
	}
}
