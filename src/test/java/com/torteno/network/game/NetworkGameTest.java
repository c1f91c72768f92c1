/*
 * Checks joining, slot picking, readiness, lockstep play and failed joins over local sockets.
 * Clients connect either to a real GameLoop host or to a ServerSocket of the test's own that
 * writes scripted bytes. Before each test the port setting is set to 0. After each test the loop
 * and the fake host are closed and the settings cleared. await and playTo poll with short sleeps
 * up to a bound and then assert, so a condition that never comes true fails the test instead of
 * hanging it.
 */
package com.torteno.network.game;

import static com.torteno.app.io.GameSessionLoaderTest.bytes;
import static com.torteno.game.Worlds.SCENARIO;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.engine.core.base.io.Output;
import com.engine.core.base.io.stream.StreamOutput;
import com.engine.core.base.net.NetworkInfo;
import com.app.util.Version;
import com.engine.core.base.net.ServerAddress;
import com.torteno.app.io.GameSessionLoader;
import com.torteno.app.logic.action.GameAction;
import com.torteno.combat.unit.Unit;
import com.torteno.game.GameMode;
import com.torteno.game.MapGenerator;
import com.torteno.game.Worlds;
import com.torteno.game.config.GameSettings;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.pathing.Point;
import com.torteno.ui.GdxTestHost;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A host and its clients on this machine: the host listens on a free port, which the settings
 * give as 0, and clients reach it at the host from the settings.
 */
public class NetworkGameTest {
	/**
	 * One event listener, shared by every updateFrame call in these tests.
	 */
	private final Worlds.Events listener = new Worlds.Events();
	private GameLoop loop;
	private ServerSocket fakeHost;

	@Before
	public void startApplication() {
		GdxTestHost.start("en");
		Gdx.app.getPreferences("settings").putInteger("port", 0);
	}

	@After
	public void stopApplication() throws IOException {
		// loop and fakeHost stay null in tests that never create them.
		if (loop != null) {
			loop.close();
		}
		if (fakeHost != null) {
			fakeHost.close();
		}
		Gdx.app.getPreferences("settings").clear();
	}

	/**
	 * Both halves of the address use the settings' host and the given port.
	 */
	private static GameClient client(int port) {
		String host = GameSettings.getHost();
		return GameClient.create(new NetworkInfo(null),
				new ServerAddress(host, port, host, port, new Version(null)));
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 800 polls 5 ms apart, about 4 s, then one last check that fails the test on a
		// timeout.
		for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
			Thread.sleep(5);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Plays the client's frames until its world has run the given number of steps. */
	private void playTo(GameClient client, int steps) throws InterruptedException {
		// Stops after 2 s or at the wanted frame; the final equality also fails if the client ran
		// past the step.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end
				&& client.getSession().getFrame() < steps;) {
			client.updateFrame(listener);
			Thread.sleep(1);
		}
		assertEquals(steps, client.getSession().getFrame());
	}

	/**
	 * Starts the host loop on a 32 by 32 survival world and connects a first client to the port it
	 * actually bound.
	 */
	private GameClient hostMatch() throws IOException {
		MapGenerator world = MapGenerator.create(SCENARIO, "Network", GameMode.SURVIVAL, 32, 32, 2);
		loop = new GameLoop();
		loop.start();
		loop.sendWorld(world);
		GameClient client = client(loop.getPort());
		client.connect();
		return client;
	}

	@Test
	public void twoPlayersJoinPickTheirSlotsGetReadyAndPlayTheSameMatchInLockstep() throws Exception {
		GameClient host = hostMatch();
		GameClient guest = client(loop.getPort());
		guest.connect();
		// Each client gets its own session object, but the serialized bytes of both must match.
		assertNotSame(host.getSession(), guest.getSession());
		assertArrayEquals(bytes(host.getSession()), bytes(guest.getSession()));
		host.getSession().buildMap(null);
		guest.getSession().buildMap(null);

		host.sendPlayerIndex(0);
		await(() -> host.getLocalSlot() == 0);
		// A taken slot is refused; the guest holds none until it picks a free one.
		guest.sendPlayerIndex(0);
		// A refused pick sends nothing to wait for, so a fixed pause gives the refusal time to
		// arrive.
		Thread.sleep(300);
		assertEquals(-1, guest.getLocalSlot());
		guest.sendPlayerIndex(1);
		await(() -> guest.getLocalSlot() == 1 && host.getConnectedCount() == 2);
		assertEquals(player(guest.getSession(), 1), guest.getLocalPlayer());
		// Each pick is told to every client.
		String name = System.getProperty("user.name");
		// Both clients run under the same system user, so the same name joins twice.
		await(() -> host.getChatLog().equals(name + " joined the game.\n" + name + " joined the game.\n"));
		host.sendReady(true);
		guest.sendReady(true);
		// The non-short-circuit & makes both clients update on every poll; && would skip the guest
		// whenever the host returns false.
		await(() -> host.updateFrame(listener) & guest.updateFrame(listener));

		// The guest sends a tank out of its base; both worlds carry the order out at the same frame
		// and stay equal.
		MapGenerator world = guest.getSession();
		Unit tank = null;
		// Takes the last unit with hex symbol 'T' that the guest's local player owns.
		for (Unit unit : world.getUnits()) {
			if (unit.getHex().getSymbol() == 'T' && unit.getOwner() == guest.getLocalPlayer()) {
				tank = unit;
			}
		}
		Point goal = Worlds.freeLand(world, tank, tank.getPosition(), 2.5f, 4);
		guest.sendAction(new GameAction(GameAction.ORDER_UNIT_MOVE, 1, new int[] { tank.getUnitId() },
				goal.getX(), goal.getY()));
		// The host's copy of the tank is found by the same id, which works only while both worlds
		// number units alike.
		Unit hostTank = host.getSession().getUnits().findById(tank.getUnitId());
		// Starts from the larger frame of the two, so neither client is asked for a step it has
		// already run.
		int steps = Math.max(host.getSession().getFrame(), world.getFrame());
		// Plays 60 steps; after each one, both worlds are compared byte for byte.
		for (int i = 0; i < 60; i++) {
			steps++;
			playTo(host, steps);
			playTo(guest, steps);
			assertArrayEquals("step " + steps, bytes(host.getSession()), bytes(world));
		}
		// The tank has left its base on the host's side too.
		assertNull(hostTank.getPosition().getSource());
		assertTrue(hostTank.isMoving());
	}

	@Test
	public void aLostHostLeavesTheClientNotConnected() throws Exception {
		GameClient client = hostMatch();
		assertTrue(client.isConnected());
		// Closes the host under a still-connected client.
		loop.close();
		await(() -> !client.isConnected());
	}

	/** A host of this test's own that answers the join request with the given bytes. */
	private GameClient joinFake(Answer answer) throws Exception {
		fakeHost = new ServerSocket(0);
		Thread thread = new Thread(() -> {
			try (Socket socket = fakeHost.accept()) {
				Output out = new StreamOutput(socket.getOutputStream());
				answer.write(out);
				out.flush();
				Thread.sleep(2000);
			} catch (Exception ignored) {
			}
		});
		// A daemon thread does not keep the JVM alive if accept never returns.
		thread.setDaemon(true);
		thread.start();
		return client(fakeHost.getLocalPort());
	}

	private interface Answer {
		void write(Output out) throws IOException;
	}

	/**
	 * connect must throw an IOException with the join-failure message; if it returns normally,
	 * fail() ends the test.
	 */
	private static void assertRefused(GameClient client) {
		try {
			client.connect();
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Could not connect to game."));
		}
		assertFalse(client.isConnected());
	}

	@Test
	public void joiningFailsWithItsMessageWhenTheHostAnswersWrongOrNotAtAll() throws Exception {
		// An unknown message type.
		assertRefused(joinFake(out -> out.writeByte((byte) 99)));
		// A frame before the world.
		fakeHost.close();
		// The previous fake host is closed first, because joinFake overwrites the field. This
		// answer is a GAME_SYNC message sent with no GAME_LOAD before it.
		assertRefused(joinFake(out -> {
			out.writeByte(MessageType.GAME_SYNC.toByte());
			out.writeByte(GameState.WAITING.toCode());
			out.writeInt(1);
		}));
		// Nobody listening.
		fakeHost.close();
		// The port was just closed, so the connection finds nobody listening.
		assertRefused(client(fakeHost.getLocalPort()));
	}

	@Test
	public void aBadStateCodeEndsTheConnection() throws Exception {
		MapGenerator world = Worlds.island(12, 1, SupremacyMode.create());
		// A valid GAME_LOAD (world, then host name) is followed by a GAME_SYNC that carries an
		// unknown state code.
		GameClient client = joinFake(out -> {
			out.writeByte(MessageType.GAME_LOAD.toByte());
			GameSessionLoader.save(world, out);
			out.writeString("Host");
			out.writeByte(MessageType.GAME_SYNC.toByte());
			out.writeByte((byte) 7);
		});
		client.connect();
		// The join itself succeeds, because the load is valid.
		assertEquals(1, client.getConnectedCount());
		await(() -> !client.isConnected());
	}
}
