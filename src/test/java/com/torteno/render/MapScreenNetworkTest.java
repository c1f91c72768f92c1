package com.torteno.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.util.Version;
import com.badlogic.gdx.Gdx;
import com.engine.core.base.net.NetworkInfo;
import com.engine.core.base.net.ServerAddress;
import com.torteno.combat.unit.Unit;
import com.torteno.game.MapGenerator;
import com.torteno.game.Worlds;
import com.torteno.game.session.modes.NetworkGame;
import com.torteno.network.game.GameClient;
import com.torteno.network.game.GameLoop;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.ui.GdxTestHost;
import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * A network game on the map screen: a host on this machine, a player there who picks the first
 * side, and the map screen of the player who joins.
 */
public class MapScreenNetworkTest {
	private final Worlds.Events listener = new Worlds.Events();
	private GameLoop loop;
	private GameClient other;
	private MapScreenHost host;

	private GameClient join(int port) throws IOException {
		ServerAddress address = new ServerAddress("localhost", port, "localhost", port, new Version("1.0"));
		GameClient client = GameClient.create(new NetworkInfo(null), address);
		client.connect();
		return client;
	}

	/**
	 * Runs the screen's frames, and the other player's, a little slower than the host sends them
	 * until the condition holds.
	 */
	private boolean play(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			host.frames(1);
			other.updateFrame(listener);
		}
		return done.getAsBoolean();
	}

	@After
	public void close() {
		if (host != null) {
			host.close();
		}
		if (loop != null) {
			loop.close();
		}
	}

	@Test
	public void aJoiningPlayerPicksASideWaitsForTheOthersAndPlaysInLockstep() throws Exception {
		GdxTestHost.start("en");
		Gdx.app.getPreferences("settings").putInteger("port", 0);
		// A 16 x 16 island: a base of the first side, a tank of the second.
		MapGenerator world = Worlds.island(16, 2, SupremacyMode.create());
		world.spawnUnit(Worlds.hex('B'), 4.5f, 4.5f, Worlds.player(world, 0));
		Unit tank = world.spawnUnit(Worlds.hex('T'), 8.5f, 7.5f, Worlds.player(world, 1));
		loop = new GameLoop();
		loop.start();
		loop.sendWorld(world);
		other = join(loop.getPort());
		other.sendPlayerIndex(0);
		GameClient mine = join(loop.getPort());
		NetworkGame session = new NetworkGame(mine, new ServerAddress("localhost", loop.getPort(), "localhost",
				loop.getPort(), new Version("1.0")));
		host = new MapScreenHost(session);
		host.pace = 40;
		MapRenderer screen = host.screen();
		assertEquals(Phase.PICK, host.phase());

		// The second side's button, in the second column of the pick dialog.
		host.tap(148 + 50 + 192 + 12 + 96, 74 + 48 + 24);
		// The screen waits for the host to give the side, then shows the mission.
		assertTrue(play(() -> host.phase() == Phase.INFO));
		assertEquals(mine.getLocalPlayer(), screen.game.getPlayer());
		host.tap(130 + 174 + 40, 46 + 329 + 24);
		// Ready, it waits for the other player.
		assertEquals(Phase.WAIT, host.loaded());
		other.getSession().buildMap(null);
		other.sendReady(true);
		assertTrue(play(() -> host.phase() == Phase.NONE && mine.getSession().getSize() > 3));

		// An order given on the screen reaches the other player's world too. The minimap's middle
		// brings the tank into view; a tap selects it, the next one sends it.
		host.tap(800 - 255 + 22 + 110, 10 + 55);
		host.tapAt(8.5f, 7.5f);
		assertEquals(1, screen.selectedUnits.size());
		host.tapAt(9.5f, 9.5f);
		Unit copy = other.getSession().getUnits().findById(tank.getUnitId());
		assertTrue(play(() -> copy.getActiveMove() != null));
		assertEquals(9.5f, copy.getActiveMove().getX(), 0.1f);
	}

	@Test
	public void aHostThatTellsNoVersionIsWarnedOfAndLeftForTheLobby() throws Exception {
		GdxTestHost.start("en");
		Gdx.app.getPreferences("settings").putInteger("port", 0);
		loop = new GameLoop();
		loop.start();
		loop.sendWorld(Worlds.island(12, 2, SupremacyMode.create()));
		GameClient mine = join(loop.getPort());
		host = new MapScreenHost(new NetworkGame(mine, new ServerAddress("localhost", loop.getPort(), "localhost",
				loop.getPort(), new Version(null))));
		assertEquals(Phase.WARN, host.phase());
		host.tap(148 + 208 + 40, 74 + 257 + 24);
		assertTrue(MapScreenHost.get(host.game, "screen") instanceof LobbyScreen);
	}
}
