package com.torteno.game;

import com.toolkit.engine.util.random.Rng;
import com.torteno.combat.unit.EntityList;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.RouteList;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.game.session.LevelKind;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.game.session.TeamId;
import com.torteno.game.world.mode.GameMode;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.pathing.Point;
import com.torteno.pathing.TileMap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Worlds for the tests, and a listener that records what the simulation reports. */
public final class Worlds {
	public static final Scenario SCENARIO = Scenario.load();
	/** One simulation step: a 32nd of a second, so the clock reaches every tenth exactly. */
	public static final float STEP = 1 / 32f;

	private Worlds() {
	}

	public static Hex hex(char symbol) {
		return SCENARIO.getEntityTypes().findBySymbol(symbol);
	}

	/**
	 * An island of size x size tiles in a ring of sea, with players who see the whole map and have
	 * no team. Units are added with spawnUnit, then buildMap.
	 */
	public static MapGenerator island(int size, int playerCount, GameMode mode) {
		MapGenerator world = new MapGenerator();
		world.setScenario(SCENARIO);
		world.setRandom(new Rng());
		world.setUnits(new UnitList());
		world.setFlocks(new RouteList(16));
		world.setSpeed(1);
		TileMap map = new TileMap(size, size);
		for (int y = 2; y < size - 1; y++) {
			for (int x = 2; x < size - 1; x++) {
				map.setLand(x, y, true);
			}
		}
		world.setTileMap(map);
		PlayerList players = new PlayerList();
		for (int i = 0; i < playerCount; i++) {
			OccupancyGrid grid = new OccupancyGrid(size, size);
			grid.fillPrimary(true);
			grid.fillSecondary(true);
			players.add(Player.create(i, (LevelKind) SCENARIO.getLevels().get(i), null, 5000, 100, false, false,
					SCENARIO.getEntityTypes(), grid));
		}
		world.setPlayers(players);
		world.setMode(mode);
		return world;
	}

	public static Player player(MapGenerator world, int index) {
		return (Player) world.getPlayers().get(index);
	}

	/** A player of its own, on an 8 x 8 board it has not explored, with nothing to build. */
	public static Player player(int index, TeamId team) {
		return Player.create(index, new LevelKind("P" + index, index, index), team, 0, 0, false, false,
				new EntityList(), new OccupancyGrid(8, 8));
	}

	/** Runs the world for the given game time. */
	public static void run(MapGenerator world, GameListener listener, float seconds) {
		for (int i = Math.round(seconds / STEP); i > 0; i--) {
			WorldUpdater.update(world, listener, STEP);
		}
	}

	/** Runs the world until the condition holds, for at most the given game time. */
	public static void runUntil(MapGenerator world, GameListener listener, float seconds, BooleanSupplier done) {
		for (int i = Math.round(seconds / STEP); i > 0 && !done.getAsBoolean(); i--) {
			WorldUpdater.update(world, listener, STEP);
		}
	}

	public static Unit first(MapGenerator world, char symbol, Player owner) {
		for (Unit unit : world.getUnits()) {
			if (unit.getHex() == hex(symbol) && unit.getOwner() == owner) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * The centre of a free, fully land tile that the unit reaches by its own terrain, at the given
	 * distance range from the point; null if there is none.
	 */
	public static Point freeLand(MapGenerator world, Unit unit, Point from, float min, float max) {
		TileMap map = world.getTileMap();
		for (int y = 0; y < map.getHeight(); y++) {
			for (int x = 0; x < map.getWidth(); x++) {
				Point centre = map.getCenter(x, y);
				float distance = centre.distanceTo(from);
				if (distance >= min && distance <= max && map.isFullyLandAt(x, y) && !map.isOccupied(x, y)
						&& map.getOverlay(x, y).isEmpty() && map.canReachPoint(unit, centre.getX(), centre.getY())) {
					return centre;
				}
			}
		}
		return null;
	}

	/** Records every event. */
	public static final class Events implements GameListener {
		public final List<Unit> added = new ArrayList<Unit>();
		public final List<Unit> captured = new ArrayList<Unit>();
		public final List<Unit> destroyed = new ArrayList<Unit>();
		public final List<Unit> hit = new ArrayList<Unit>();
		public final List<Integer> strengthAfterHit = new ArrayList<Integer>();
		public final List<Unit> fired = new ArrayList<Unit>();
		public final List<Player> eliminated = new ArrayList<Player>();
		public final List<Player> flagTaken = new ArrayList<Player>();
		public final List<Player> flagLost = new ArrayList<Player>();
		public int incomes;

		public void onUnitBuilt(Unit unit) {
			added.add(unit);
		}

		public void onBaseCaptured(Unit unit) {
			captured.add(unit);
		}

		public void onUnitDestroyed(Unit unit, Player attacker, Player owner) {
			destroyed.add(unit);
		}

		public void onUnitHit(Unit unit, Player attacker) {
			hit.add(unit);
			strengthAfterHit.add(unit.getStrength());
		}

		public void onUnitFired(Unit unit) {
			fired.add(unit);
		}

		public void onPlayerEliminated(Player player) {
			eliminated.add(player);
		}

		public void onFlagTaken(Player player) {
			flagTaken.add(player);
		}

		public void onFlagLost(Player player) {
			flagLost.add(player);
		}

		public void onIncome() {
			incomes++;
		}
	}
}
