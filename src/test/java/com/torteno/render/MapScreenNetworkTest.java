/*
 * Hosts a game loop on this machine with an island world, then joins it from a map screen whose
 * server address carries a Version made from null, and checks that the screen warns and that the
 * warning's button leads to the lobby. After each test, the screen host is closed before the loop.
 */
package com.torteno.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.util.Version;
import com.badlogic.gdx.Gdx;
import com.engine.core.base.net.ServerAddress;
import com.torteno.game.Worlds;
import com.torteno.game.session.modes.NetworkGame;
import com.torteno.network.game.GameLoop;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.ui.GdxTestHost;
import org.junit.After;
import org.junit.Test;

/**
 * A network game on the map screen: a host on this machine, and the map screen of the player who
 * joins.
 */
public class MapScreenNetworkTest {
	private GameLoop loop;
	private MapScreenHost host;

	/**
	 * The null checks cover a test that fails before creating either object.
	 */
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
	public void aHostThatTellsNoVersionIsWarnedOfAndLeftForTheLobby() throws Exception {
		GdxTestHost.start("en");
		// Zeroed before the loop starts and rewritten with the loop's own port after, so the join
		// below reaches this loop.
		Gdx.app.getPreferences("settings").putInteger("port", 0);
		loop = new GameLoop();
		loop.start();
		loop.sendWorld(Worlds.island(12, 2, SupremacyMode.create()));
		Gdx.app.getPreferences("settings").putInteger("port", loop.getPort());
		host = new MapScreenHost(new NetworkGame(NetworkGame.join().getConnection(), new ServerAddress("localhost",
				loop.getPort(), "localhost", loop.getPort(), new Version(null))));
		assertEquals(Phase.WARN, host.phase());
		// Taps (396, 355) on the warning.
		host.tap(148 + 208 + 40, 74 + 257 + 24);
		assertTrue(MapScreenHost.get(host.game, "screen") instanceof LobbyScreen);
	}
}
