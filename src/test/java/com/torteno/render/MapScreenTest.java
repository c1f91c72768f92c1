package com.torteno.render;

import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.island;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.torteno.ai.planner.model.MissionType;
import com.torteno.ai.planner.model.Task;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.game.MapGenerator;
import com.torteno.game.Worlds;
import com.torteno.game.config.GameSettings;
import com.torteno.game.engine.ai.AiPlayer;
import com.torteno.game.core.DebugFlags;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerType;
import com.torteno.game.session.type.ScenarioSession;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.game.world.player.Statistics;
import com.torteno.pathing.Vector3;
import com.torteno.ui.GdxTestHost;
import com.torteno.ui.Widget;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The map screen's jobs, played on it through touches and keys as a player plays them.
 */
public class MapScreenTest {
	private MapScreenHost host;
	private MapGenerator world;
	private Player me;
	private Unit base;
	private Unit tank;
	private Unit tank2;
	private Unit enemy;

	/**
	 * A 16 x 16 island: the player's base and two tanks, a computer player's tank. Once the map
	 * is centred, the base shows at (400, 208), the tanks at (464, 240) and (400, 272), the enemy
	 * at (528, 336).
	 */
	private void open(String... switches) {
		world = island(16, 2, SupremacyMode.create());
		me = player(world, 0);
		me.setController(PlayerType.HUMAN);
		player(world, 1).setController(PlayerType.AI_NORMAL);
		base = world.spawnUnit(hex('B'), 7.5f, 7.5f, me);
		tank = world.spawnUnit(hex('T'), 8.5f, 7.5f, me);
		tank2 = world.spawnUnit(hex('T'), 8.5f, 8.5f, me);
		enemy = world.spawnUnit(hex('T'), 10.5f, 8.5f, player(world, 1));
		host = new MapScreenHost(session(world), switches);
	}

	/** A scenario session on the world, as the scenario screen makes it. */
	private static ScenarioSession session(MapGenerator world) {
		ScenarioSession session = new ScenarioSession();
		session.setGame(world);
		return session;
	}

	/**
	 * Reads the mission and presses its OK, waits for the map to be made, then taps the middle of
	 * the minimap, which brings the map's middle to the screen's.
	 */
	private void start() throws InterruptedException {
		assertEquals(Phase.INFO, host.phase());
		play();
		host.tap(800 - 255 + 22 + 110, 10 + 55);
		assertEquals(400, host.screenX(8, 8));
		assertEquals(240, host.screenY(8, 8));
	}

	/** Presses the mission's OK and waits for the map to be made. */
	private void play() throws InterruptedException {
		host.tap(130 + 174 + 40, 46 + 329 + 24);
		assertEquals(Phase.NONE, host.loaded());
	}

	private Widget panel(String name) {
		return (Widget) MapScreenHost.get(host.screen(), name);
	}

	private Vector3 camera() {
		return (Vector3) MapScreenHost.get(host.screen(), "camera");
	}

	private HashSet<Object> selection() {
		return new HashSet<Object>(host.screen().selectedUnits);
	}

	/** Taps the close button at the top right of the unit panel or the group panel shown. */
	private void closePanel(String name) {
		Widget panel = panel(name);
		assertTrue(panel.isVisible());
		host.tap((int) panel.getX() + 176 + 30, (int) panel.getY() + 40);
	}

	/** Holds a finger still for a second, which starts a box, then draws the box. */
	private void box(int fromX, int fromY, int toX, int toY) {
		host.press(fromX, fromY, 0);
		host.frames(32);
		host.drag(fromX, fromY, toX, toY);
	}

	@After
	public void close() {
		DebugFlags.setEnabled(false);
		if (host != null) {
			host.close();
		}
	}

	@Test
	public void theMapShowsTheWorld() throws InterruptedException {
		// A world made as the loading screen makes it: generated, the human in the first slot, the
		// computer players' difficulty; supremacy keeps the map under fog.
		world = MapGenerator.create(Worlds.SCENARIO, "Match", com.torteno.game.GameMode.SUPREMACY, 32, 32, 3);
		world.assignHuman();
		world.setDifficulty(Difficulty.NORMAL);
		host = new MapScreenHost(session(world));
		play();
		GdxTestHost.drawn.clear();
		host.frames(1);
		// The ground, a 33 x 33 grid with its border, six indices a quad; both layers of fog, one
		// quad a tile; and the sprites.
		assertTrue(GdxTestHost.drawn.contains(33 * 33 * 6));
		assertEquals(2, GdxTestHost.drawn.stream().filter(count -> count == 32 * 32 * 6).count());
		assertTrue(GdxTestHost.drawn.size() > 3);
	}

	@Test
	public void playStartsWithTheCameraOnThePlayersBase() throws InterruptedException {
		open();
		play();
		assertEquals(400, host.screenX(7.5f, 7.5f));
		assertEquals(240, host.screenY(7.5f, 7.5f));
	}

	@Test
	public void tapsDoubleTapsAndBoxesSelectUnits() throws InterruptedException {
		open();
		start();
		host.tapAt(8.5f, 7.5f);
		assertEquals(Arrays.asList(tank), host.screen().selectedUnits);
		assertEquals(Phase.VIEW, host.phase());
		assertTrue(host.played.contains("audio_unit_ready.wav"));
		closePanel("unitPanel");
		assertEquals(0, host.screen().selectedUnits.size());
		assertEquals(Phase.NONE, host.phase());

		// The box takes the units in it, and not the base.
		box(380, 200, 480, 290);
		assertEquals(new HashSet<Object>(Arrays.asList(tank, tank2)), selection());
		assertTrue(host.played.contains("audio_squad_ready.wav"));
		closePanel("groupPanel");
		assertEquals(Phase.NONE, host.phase());

		// With a mouse, a double click on a unit adds the units of its type around it.
		DebugFlags.setEnabled(true);
		Gdx.app.getPreferences("settings").putBoolean("rightClick", true);
		host.tapAt(8.5f, 7.5f);
		assertEquals(Arrays.asList(tank), host.screen().selectedUnits);
		host.tapAt(8.5f, 7.5f);
		assertEquals(new HashSet<Object>(Arrays.asList(tank, tank2)), selection());
	}

	@Test
	public void ordersReachTheUnitsThroughTheGame() throws InterruptedException {
		open();
		start();
		// Move: select, then tap a free spot.
		host.tapAt(8.5f, 7.5f);
		host.tapAt(9.5f, 9.5f);
		assertEquals(9.5f, tank.getActiveMove().getX(), 0.1f);
		assertEquals(9.5f, tank.getActiveMove().getY(), 0.1f);
		assertEquals(Phase.SHOW, host.phase());
		assertTrue(host.played.stream().anyMatch(name -> name.startsWith("audio_ok_")));
		// Attack: select, then tap the enemy.
		host.tapAt(8.5f, 8.5f);
		host.tapAt(10.5f, 8.5f);
		assertSame(enemy, tank2.getActiveMove().getSource());

		// With the keys: patrol to a spot, stop, cancel (back for repair) and hold.
		DebugFlags.setEnabled(true);
		host.tapAt(tank.getPosition().getX(), tank.getPosition().getY());
		host.key(GameSettings.getPatrolKey());
		assertEquals(Phase.MOVE_PATROL, host.phase());
		host.tapAt(9.5f, 6.0f);
		assertEquals(UnitOrder.PATROL, tank.getMode());
		host.tapAt(tank.getPosition().getX(), tank.getPosition().getY());
		host.key(GameSettings.getStopKey());
		assertEquals(UnitOrder.DIRECT, tank.getMode());
		assertNull(tank.getActiveMove());
		host.tapAt(tank.getPosition().getX(), tank.getPosition().getY());
		host.key(GameSettings.getCancelKey());
		assertEquals(UnitOrder.REPAIR, tank.getMode());
		host.tapAt(tank2.getPosition().getX(), tank2.getPosition().getY());
		host.key(GameSettings.getHoldKey());
		assertNull(tank2.getActiveMove());
		host.key(GameSettings.getDeselectKey());

		// Rally: the base's panel asks for a spot, which becomes its rally point.
		host.tapAt(7.5f, 7.5f);
		Widget panel = panel("buildingPanel");
		assertTrue(panel.isVisible());
		// The rally button lies in the rally group at (181, 87), 12 and 29 into it.
		host.tap((int) panel.getX() + 181 + 12 + 20, (int) panel.getY() + 87 + 29 + 20);
		assertEquals(Phase.MOVE, host.phase());
		host.tapAt(9.5f, 6.0f);
		assertTrue(base.isRallyPending());
		assertEquals(9.5f, base.getRallyPoint().getX(), 0.1f);
	}

	@Test
	public void controlGroupsAndHotkeys() throws InterruptedException {
		open();
		start();
		DebugFlags.setEnabled(true);
		host.tapAt(8.5f, 7.5f);
		// Control and a group key store the selection in that group.
		host.keys.add(Keys.CONTROL_LEFT);
		host.key(GameSettings.getGroupKeys()[2]);
		host.keys.remove(Keys.CONTROL_LEFT);
		assertSame(me.getRegions().getRegion(2), tank.getRegion());
		assertEquals(2, host.screen().hudPanel.getSelectedIndex());
		host.key(GameSettings.getDeselectKey());
		assertEquals(0, host.screen().selectedUnits.size());
		// Shift adds the selection to the group.
		host.tapAt(8.5f, 8.5f);
		host.keys.add(Keys.SHIFT_LEFT);
		host.key(GameSettings.getGroupKeys()[2]);
		host.keys.remove(Keys.SHIFT_LEFT);
		assertEquals(2, me.getRegions().getRegion(2).getUnits().size());
		// The key alone selects the group; disband takes its units out of it.
		host.key(GameSettings.getDeselectKey());
		host.key(GameSettings.getGroupKeys()[2]);
		assertEquals(new HashSet<Object>(Arrays.asList(tank, tank2)), selection());
		host.key(GameSettings.getDisbandKey());
		assertNull(tank.getRegion());
		assertEquals(0, me.getRegions().getRegion(2).getUnits().size());
	}

	@Test
	public void theCameraScrollsZoomsAndJumpsFromTheMinimap() throws InterruptedException {
		open();
		start();
		// A drag pulls the map along, and it coasts on after the finger leaves.
		float x = camera().getX();
		float y = camera().getY();
		host.drag(400, 200, 340, 170);
		assertTrue(camera().getX() <= x - 60);
		assertTrue(camera().getY() <= y - 30);

		// The minimap's frame zooms out, then in again.
		Widget frame = panel("minimapFrame");
		host.tap((int) frame.getX() + 22 + 20, 124 + 12);
		assertEquals(0.5f, host.screen().zoom, 0);
		host.tap((int) frame.getX() + 66 + 20, 124 + 12);
		assertEquals(1f, host.screen().zoom, 0);

		// A tap on the minimap's middle brings the map's middle back.
		host.tap((int) frame.getX() + 22 + 110, 10 + 55);
		assertEquals(400, host.screenX(8, 8));
		assertEquals(240, host.screenY(8, 8));

		// With a mouse, the arrow keys scroll.
		DebugFlags.setEnabled(true);
		x = camera().getX();
		host.keys.add(GameSettings.getKeyLeft());
		host.frames(10);
		host.keys.clear();
		assertTrue(camera().getX() > x);
	}

	@Test
	public void theHudFollowsTheSelectionAndTheFunds() throws InterruptedException {
		open();
		start();
		host.tapAt(8.5f, 7.5f);
		assertTrue(panel("unitPanel").isVisible());
		closePanel("unitPanel");
		host.tapAt(7.5f, 7.5f);
		assertTrue(panel("buildingPanel").isVisible());
		assertFalse(panel("unitPanel").isVisible());
		// The base builds an infantry: the funds go down and the resource bar shows them.
		Widget panel = panel("buildingPanel");
		host.tap((int) panel.getX() + 4 + 40, (int) panel.getY() + 261 + 24);
		assertEquals(5000 - hex('I').getCost(), me.getBudget());
		assertEquals("4,940", MapScreenHost.get(MapScreenHost.get(panel("resourceBar"), "leftLabel"), "text"));
		assertTrue(host.played.contains("audio_constructing.wav"));

		// Two units show the group's panel, whose hold button halts them.
		closePanel("buildingPanel");
		box(380, 200, 480, 290);
		Widget group = panel("groupPanel");
		assertTrue(group.isVisible());
		tank.moveToPoint(4.5f, 4.5f);
		tank2.moveToPoint(4.5f, 5.5f);
		host.tap((int) group.getX() + 4 + 80 + 7 + 40, (int) group.getY() + 88 + 24);
		assertNull(tank.getActiveMove());
		assertNull(tank2.getActiveMove());
	}

	@Test
	public void infantrySentToAFreeCityHasItsTargetMarked() throws InterruptedException {
		open();
		Unit city = world.spawnUnit(hex('C'), 6.5f, 5.5f, null);
		Unit infantry = world.spawnUnit(hex('I'), 6.5f, 6.5f, me);
		start();
		host.tapAt(6.5f, 6.5f);
		host.tapAt(6.5f, 5.5f);
		assertSame(city, infantry.getActiveMove().getSource());
		assertEquals(Arrays.asList(infantry), host.screen().selectedUnits);
	}

	@Test
	public void theComputerAndTheWorldMoveOnEveryFrame() throws InterruptedException {
		open();
		start();
		float time = world.getTime();
		host.frames(30);
		assertEquals(time + 1, world.getTime(), 0.01f);
		// The computer player sends its tank against the player's base.
		assertTrue(host.until(5, () -> enemy.getActiveMove() != null && enemy.getActiveMove().getSource() == base));
	}

	@Test
	public void soundsPlayOnGameEvents() throws InterruptedException {
		open();
		start();
		host.played.clear();
		// The tanks in reach fire at each other and hit.
		assertTrue(host.until(10, () -> host.played.contains("audio_projectile_shell.wav") && host.played.contains("audio_impact.wav")));
	}

	@Test
	public void theIncomeSoundPlaysForTheLocalPlayerEveryEightySeconds() throws InterruptedException {
		open();
		start();
		world.setTime(79.9f);
		assertTrue(host.until(1, () -> host.played.contains("audio_income.wav")));
	}

	@Test
	public void victoryEndsTheMatchWithTheStatisticsShownAndSaved() throws InterruptedException {
		open();
		enemy.setStrength(100);
		Statistics earlier = new Statistics();
		earlier.setUnitsKilled(500);
		earlier.setPlayTime(100);
		GameSettings.saveStatistics(earlier);
		start();
		assertTrue(host.until(30, () -> host.phase() == Phase.ENDS));
		assertTrue(host.played.contains("audio_mission_terminated.wav"));
		assertTrue(host.until(10, () -> host.phase() == Phase.DONE));
		assertTrue(panel("donePanel").isVisible());
		assertTrue(host.played.contains("music_success_song.mp3"));
		// The match's counts are added to the totals of the games before.
		assertTrue(GameSettings.getStatistics().getUnitsKilled() > 500);
		assertEquals(100, GameSettings.getStatistics().getPlayTime());
		// OK leaves the match, back to the scenario's settings.
		Widget done = panel("donePanel");
		host.tap((int) done.getX() + 174 + 40, (int) done.getY() + 329 + 24);
		assertTrue(MapScreenHost.get(host.game, "screen") instanceof ScenarioScreen);
	}

	@Test
	public void defeatEndsTheMatchWhenThePlayersLastUnitIsLost() throws InterruptedException {
		open();
		world.removeUnit(base);
		world.removeUnit(tank2);
		tank.setStrength(100);
		start();
		assertTrue(host.until(30, () -> host.phase() == Phase.ENDS));
		assertTrue(host.until(10, () -> host.phase() == Phase.DONE));
		assertTrue(host.played.contains("music_failure_song.mp3"));
		assertTrue(GameSettings.getStatistics().getUnitsLost() > 0);
	}

	@Test
	public void theMenuResumesRestartsAndQuits() throws InterruptedException {
		open();
		start();
		// The resource bar's button opens the menu, which pauses the world.
		host.tap(20, 20);
		assertEquals(Phase.MENU, host.phase());
		float time = world.getTime();
		host.frames(10);
		assertEquals(time, world.getTime(), 0);
		host.tap(312, 355);
		assertEquals(Phase.NONE, host.phase());
		// Restart asks first; cancel goes back to the menu.
		host.tap(20, 20);
		host.tap(398, 355);
		assertEquals(Phase.REDO, host.phase());
		host.tap(440, 355);
		assertEquals(Phase.MENU, host.phase());
		// So does quit.
		host.tap(484, 355);
		assertEquals(Phase.QUIT, host.phase());
		host.tap(440, 355);
		assertEquals(Phase.MENU, host.phase());
		host.tap(398, 355);
		host.tap(354, 355);
		assertTrue(MapScreenHost.get(host.game, "screen") instanceof LoadingScreen);
	}

	@Test
	public void theBaseBuildsAndSendsItsUnitsOut() throws InterruptedException {
		open();
		start();
		host.tapAt(7.5f, 7.5f);
		Widget panel = panel("buildingPanel");
		host.tap((int) panel.getX() + 4 + 40, (int) panel.getY() + 261 + 24);
		Unit infantry = (Unit) base.getChildren().get(0);
		assertSame(hex('I'), infantry.getHex());
		// Once built, its slot selects it.
		assertTrue(host.until(10, infantry::isBuilt));
		host.tap((int) panel.getX() + 4 + 40, (int) panel.getY() + 32 + 24);
		assertEquals(Arrays.asList(infantry), host.screen().selectedUnits);
		assertTrue(panel("unitPanel").isVisible());
		// A tap on the map sends it out.
		host.tapAt(9.5f, 6.0f);
		assertEquals(9.5f, infantry.getActiveMove().getX(), 0.1f);
	}

	@Test
	public void theMinimapHidesAndShowsAgain() throws InterruptedException {
		open();
		start();
		Widget frame = panel("minimapFrame");
		host.tap((int) frame.getX() + 211 + 20, 124 + 12);
		assertFalse(frame.isVisible());
		assertFalse(host.screen().minimap.isVisible());
		host.tap((int) frame.getX() + 211 + 20, 124 + 12);
		assertTrue(frame.isVisible());
		assertTrue(host.screen().minimap.isVisible());
	}

	@Test
	public void inDebugModeTheComputersPlansAreDrawn() throws InterruptedException {
		open("debug");
		start();
		// An explore task has a place to go to but no target unit.
		AiPlayer computer = ((AiPlayer[]) MapScreenHost.get(host.screen(), "aiPlayers"))[0];
		Task explore = Task.create(MissionType.EXPLORE);
		explore.setPosition(12.5f, 12.5f);
		((UnitOrders) MapScreenHost.get(computer, "orders")).getPlans().add(explore);
		host.frames(30);
		assertTrue(computer.getTicks().stream().anyMatch(tick -> tick.getTask() == explore));
	}
}
