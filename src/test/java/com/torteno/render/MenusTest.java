package com.torteno.render;

import static com.torteno.app.io.GameSessionLoaderTest.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.torteno.androidlib.Phone;
import com.torteno.combat.unit.Unit;
import com.torteno.core.network.game.NetworkGameHost;
import com.torteno.game.BaseGame;
import com.torteno.game.MapGenerator;
import com.torteno.game.Worlds;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.GameController;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerType;
import com.torteno.game.session.modes.NetworkGame;
import com.torteno.game.session.type.CampaignSession;
import com.torteno.game.world.mode.CaptureFlagMode;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.network.game.GameClient;
import com.torteno.network.game.GameLoop;
import com.torteno.ui.Spinner;
import com.torteno.ui.Widget;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * The way from the start through the menus to a match and back, tapped on the phone at 800 x 480.
 * The main menu's entries stand in a column from y 120, 64 apart. In a network game the other
 * device is a client or a host of the test's own on this machine, at the host from the settings.
 */
@RunWith(Phone.class)
public class MenusTest {
	/** The lobby's buttons, counted from Back at the bottom. */
	private static final int HOST = 2, JOIN = 1;

	private final Worlds.Events listener = new Worlds.Events();
	private BaseGame game;
	private GameLoop loop;
	private GameClient other;

	@After
	public void close() {
		if (other != null) {
			other.disconnect();
		}
		if (loop != null) {
			loop.close();
		}
	}

	private void start() throws Exception {
		Phone.install(Phone.DEBUG, true);
		game = (BaseGame) Phone.start(800, 480).getApplicationListener();
		Phone.frames(2);
	}

	private BaseScreen screen() {
		return (BaseScreen) MapScreenHost.get(game, "screen");
	}

	private MapRenderer map() {
		return (MapRenderer) screen();
	}

	private Phase phase() {
		return (Phase) MapScreenHost.get(map(), "currentView");
	}

	/**
	 * Reads the mission and presses its OK, then waits, frame by frame, while the map screen
	 * builds the path tables on a thread of its own.
	 */
	private void play() throws InterruptedException {
		assertEquals(Phase.INFO, phase());
		Phone.tap(130 + 174 + 40, 46 + 329 + 24);
		for (int i = 0; i < 2000 && phase() == Phase.INIT; i++) {
			Thread.sleep(10);
			Phone.frames(1);
		}
		assertEquals(Phase.NONE, phase());
	}

	/** Taps the arrow of a menu's spinner, -1 the left one or 1 the right one. */
	private void spin(String name, int arrow) {
		Widget menu = (Widget) MapScreenHost.get(screen(), "menu");
		Widget row = (Widget) MapScreenHost.get(screen(), name);
		Phone.tap((int) (menu.getX() + row.getX() + row.getWidth() / 2 + arrow * (row.getWidth() / 2 - 24)), (int) (menu.getY() + row.getY() + 24));
	}

	/** Taps the middle of a menu's button at y, counted from the top of the menu. */
	private void press(int y) {
		Widget menu = (Widget) MapScreenHost.get(screen(), "menu");
		Phone.tap(400, (int) menu.getY() + y + 24);
	}

	private static List<String> screens() {
		List<String> names = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) {
			if (item.msg.startsWith("Screen ")) {
				names.add(item.msg.substring(7));
			}
		}
		return names;
	}

	@Test
	public void aMatchIsReachedThroughTheMenusPlayedToItsEndAndLeftBackToTheMenu() throws Exception {
		start();
		Phone.tap(400, 120 + 24);
		spin("mode", 1);
		spin("size", -1);
		spin("players", -1);
		spin("players", -1);
		spin("difficulty", -1);
		// Start, under the four spinners
		press(4 * 64);
		Phone.frames(2);
		GameController session = map().controller;
		MapGenerator world = session.getGameState();
		assertTrue(world.getMode() instanceof CaptureFlagMode);
		assertEquals(32, world.getTileMap().getWidth());
		assertEquals(2, world.getPlayers().size());
		Player enemy = (Player) world.getPlayers().get(1);
		assertEquals(PlayerType.AI_EASY, enemy.getController());

		play();
		// The enemy is out, as the world puts a player who has lost everything: the match is won,
		// and some seconds later its statistics show.
		enemy.setActive(false);
		Phone.frames(2);
		assertEquals(Phase.ENDS, phase());
		world.setTime(world.getTime() + 8);
		Phone.frames(2);
		assertEquals(Phase.DONE, phase());
		Widget done = (Widget) MapScreenHost.get(map(), "donePanel");
		Phone.tap((int) done.getX() + 174 + 40, (int) done.getY() + 329 + 24);

		// Back at the scenario's settings, which are those of the match.
		assertSame(session, MapScreenHost.get(screen(), "session"));
		assertEquals(Difficulty.EASY.ordinal(), ((Spinner) MapScreenHost.get(screen(), "difficulty")).getSelectedIndex());
		press(5 * 64);
		assertEquals(List.of("MainMenuScreen", "ScenarioScreen", "LoadingScreen", "MapRenderer", "ScenarioScreen", "MainMenuScreen"), screens());
	}

	@Test
	public void aRestartPlaysTheSessionAgainOnANewWorld() throws Exception {
		start();
		Phone.tap(400, 120 + 64 + 24);
		// The first mission, under the title
		press(22 + 16);
		Phone.frames(2);
		GameController mission = map().controller;
		assertTrue(mission instanceof CampaignSession);
		MapGenerator first = mission.getGameState();
		assertTrue(first.getMode() instanceof SupremacyMode);
		play();
		Phone.frames(30);
		assertTrue(first.getTime() > 0);

		// The menu button of the resource bar, Restart, then Restart again to confirm.
		Phone.tap(20, 20);
		Phone.tap(398, 355);
		assertEquals(Phase.REDO, phase());
		Phone.tap(354, 355);
		Phone.frames(2);
		assertSame(mission, map().controller);
		MapGenerator again = mission.getGameState();
		assertNotSame(first, again);
		assertEquals(0, again.getTime(), 0);
		assertEquals(first.getPlayers().size(), again.getPlayers().size());
		play();
		assertEquals(List.of("MainMenuScreen", "CampaignScreen", "LoadingScreen", "MapRenderer", "LoadingScreen", "MapRenderer"), screens());
	}

	/**
	 * The tutorial's first steps, each done as its bubble asks; a step done before its turn does
	 * not count.
	 */
	@Test
	public void theTutorialStepsAdvanceAsThePlayerDoesWhatEachAsks() throws Exception {
		start();
		Phone.tap(400, 120 + 2 * 64 + 24);
		Phone.frames(2);
		assertEquals("InitComplete", map().tutorialBubble.currentId());
		play();
		assertEquals("MoveMap", map().tutorialBubble.currentId());
		Player me = map().game.getPlayer();
		Unit base = null;
		for (Unit unit : map().controller.getGameState().getUnits()) {
			if (unit.getOwner() == me) {
				base = unit;
			}
		}
		// Selecting the base and closing its panel are not the step's turn yet.
		tapAt(base);
		assertSame(base, map().selectedUnits.get(0));
		tapEmptySpot();
		assertTrue(map().selectedUnits.isEmpty());
		assertEquals("MoveMap", map().tutorialBubble.currentId());

		Phone.drag(400, 300, 300, 250);
		// The pointer brings the base to the middle and shows it.
		assertEquals("AS.1...1", map().tutorialBubble.currentId());
		Phone.frames(2);
		assertEquals(400, MapScreenHost.screenX(map(), base.getPosition().getX() - 1, base.getPosition().getY() - 1), 1);
		tapAt(base);
		assertEquals("ClosePanel", map().tutorialBubble.currentId());
		tapEmptySpot();
		assertEquals("MoveGroundToMobileHost", map().tutorialBubble.currentId());
	}

	private void tapAt(Unit unit) {
		Phone.tap(MapScreenHost.screenX(map(), unit.getPosition().getX(), unit.getPosition().getY()), MapScreenHost.screenY(map(), unit.getPosition().getX(), unit.getPosition().getY()));
	}

	/** Taps a spot of the map, right of the panels, with no unit near. */
	private void tapEmptySpot() {
		for (int y = 170; y < 390; y += 20) {
			for (int x = 320; x < 780; x += 20) {
				boolean empty = true;
				for (Unit unit : map().controller.getGameState().getUnits()) {
					float unitX = MapScreenHost.screenX(map(), unit.getPosition().getX(), unit.getPosition().getY());
					float unitY = MapScreenHost.screenY(map(), unit.getPosition().getX(), unit.getPosition().getY());
					empty &= Math.abs(unitX - x) > 100 || Math.abs(unitY - y) > 60;
				}
				if (empty) {
					Phone.tap(x, y);
					return;
				}
			}
		}
		throw new AssertionError("no empty spot");
	}

	private static void setPort(int port) {
		Gdx.app.getPreferences("settings").putInteger("port", port).flush();
	}

	/** Taps a lobby button, counted from Back at the menu's bottom. */
	private void tapLobby(int row) {
		Widget menu = (Widget) MapScreenHost.get(screen(), "menu");
		Phone.tap(400, (int) (menu.getY() + menu.getHeight() - 24 - 64 * row));
	}

	/** Draws the phone's frames, and plays the other device's, until the condition holds. */
	private boolean play(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Phone.frames(1);
			if (other != null) {
				other.updateFrame(listener);
			}
			Thread.sleep(2);
		}
		return done.getAsBoolean();
	}

	private MapGenerator world() {
		return map().controller.getGameState();
	}

	@Test
	public void thePhoneHostsAPlayerJoinsBothPickASideGetReadyAndPlayTheSameMatchInLockstep() throws Exception {
		start();
		Phone.tap(400, 120 + 3 * 64 + 24);
		setPort(0);
		tapLobby(HOST);
		NetworkGame session = (NetworkGame) map().controller;
		assertTrue(session instanceof NetworkGameHost);
		assertEquals(Phase.PICK, phase());
		// The other device joins at the port the phone hosts on.
		setPort(session.getServer().getPort());
		other = NetworkGame.join().getConnection();
		assertArrayEquals(bytes(world()), bytes(other.getSession()));

		// The first side, then the mission's OK; the phone builds its map and waits for the other.
		Phone.tap(148 + 50 + 96, 74 + 48 + 24);
		assertTrue(play(() -> phase() == Phase.INFO));
		Phone.tap(130 + 174 + 40, 46 + 329 + 24);
		assertTrue(play(() -> phase() == Phase.WAIT));
		other.sendPlayerIndex(1);
		other.getSession().buildMap(null);
		other.sendReady(true);
		assertTrue(play(() -> phase() == Phase.NONE && other.getSession().getFrame() > 3));
		assertEquals(2, other.getConnectedCount());

		// A tap on the phone's base shows its panel; the first choice builds a unit there, and the
		// other device's copy of the base builds it too.
		Unit base = null;
		for (Unit unit : world().getUnits()) {
			if (unit.getOwner() == map().game.getPlayer()) {
				base = unit;
			}
		}
		tapAt(base);
		Widget panel = (Widget) MapScreenHost.get(map(), "buildingPanel");
		assertTrue(panel.isVisible());
		Phone.tap((int) panel.getX() + 4 + 40, (int) panel.getY() + 261 + 24);
		Unit copy = other.getSession().getUnits().findById(base.getUnitId());
		// The phone may carry out the frame after the other device has.
		Unit mine = base;
		assertTrue(play(() -> copy.getChildren().size() == 1 && mine.getChildren().size() == 1));
		assertEquals(1, base.getChildren().size());

		// Each device plays on its own; at every step both worlds are equal.
		int steps = Math.max(world().getFrame(), other.getSession().getFrame());
		for (int i = 0; i < 10; i++) {
			steps++;
			for (int j = 0; j < 200 && world().getFrame() < steps; j++) {
				Phone.frames(1);
				Thread.sleep(2);
			}
			for (int j = 0; j < 200 && other.getSession().getFrame() < steps; j++) {
				other.updateFrame(listener);
				Thread.sleep(2);
			}
			assertEquals(steps, world().getFrame());
			assertArrayEquals("step " + steps, bytes(world()), bytes(other.getSession()));
		}
	}

	@Test
	public void aFailedJoinAndALostConnectionComeBackToTheLobbyWithTheirMessage() throws Exception {
		start();
		Phone.tap(400, 120 + 3 * 64 + 24);
		// Nobody listens at the port from the settings.
		ServerSocket closed = new ServerSocket(0);
		setPort(closed.getLocalPort());
		closed.close();
		tapLobby(JOIN);
		assertTrue(((String) MapScreenHost.get(screen(), "message")).startsWith("Could not connect to game."));

		// A host of the test's own, with a world that waits for its players.
		setPort(0);
		loop = new GameLoop();
		loop.start();
		loop.sendWorld(Worlds.island(12, 2, SupremacyMode.create()));
		setPort(loop.getPort());
		tapLobby(JOIN);
		assertEquals(NetworkGame.class, map().controller.getClass());
		assertEquals(Phase.PICK, phase());
		loop.close();
		assertTrue(play(() -> screen() instanceof LobbyScreen));
		assertTrue(((String) MapScreenHost.get(screen(), "message")).startsWith("Disconnected from game."));
	}
}
