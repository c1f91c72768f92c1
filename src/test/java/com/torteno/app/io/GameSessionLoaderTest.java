/*
 * Checks that saving and loading keep a survival world exact. It builds a four-player world, sends
 * a tank at an enemy base and runs until shots have been fired. It then saves the world, loads a
 * copy and saves the copy again, expecting the same bytes. Both worlds then run on the same
 * amount, and their bytes and next random values must still match. bytes() is the shared byte form
 * that all of these comparisons use.
 */
package com.torteno.app.io;

import static com.torteno.game.Worlds.SCENARIO;
import static com.torteno.game.Worlds.first;
import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.player;
import static com.torteno.game.Worlds.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.engine.core.base.io.Output;
import com.engine.core.base.io.stream.StreamInput;
import com.engine.core.base.io.stream.StreamOutput;
import com.torteno.combat.unit.Unit;
import com.torteno.game.GameMode;
import com.torteno.game.MapGenerator;
import com.torteno.game.Worlds;
import com.torteno.game.session.Difficulty;
import com.torteno.pathing.Point;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class GameSessionLoaderTest {
	/**
	 * Shared by both worlds' runs, so its lists hold the events of both.
	 */
	private final Worlds.Events events = new Worlds.Events();

	/** The world as save writes it: two worlds in the same state give the same bytes. */
	public static byte[] bytes(MapGenerator world) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Output out = new StreamOutput(bytes);
		GameSessionLoader.save(world, out);
		// Flushes so that buffered output reaches the array before it is read.
		out.flush();
		return bytes.toByteArray();
	}

	@Test
	public void aLoadedWorldGoesOnExactlyAsTheSavedOne() throws IOException {
		MapGenerator world = MapGenerator.create(SCENARIO, "Saved", GameMode.SURVIVAL, 32, 32, 4);
		world.assignHuman();
		world.setDifficulty(Difficulty.NORMAL);
		world.buildMap(null);
		// A tank of the base's enemy drives up to it, and the base fires at it.
		Unit base = first(world, 'B', player(world, 1));
		Point spot = Worlds.freeLand(world, base.getChildren().get(0), base.getPosition(), 2.5f, 3.5f);
		Unit intruder = world.spawnUnit(hex('T'), spot.getX(), spot.getY(), player(world, 0));
		intruder.moveToPoint(base.getPosition().getX(), base.getPosition().getY());
		run(world, events, 3);
		// Shots have been fired, so the save is taken in the middle of a fight.
		assertTrue(events.fired.size() > 0);

		byte[] saved = bytes(world);
		MapGenerator copy = GameSessionLoader.load(new StreamInput(new ByteArrayInputStream(saved)));
		// Re-saving the loaded copy must give the same bytes, so everything that is written is
		// also read back.
		assertArrayEquals(saved, bytes(copy));
		// The copy's map is built before it runs, as the original's was.
		copy.buildMap(null);
		run(world, events, 10);
		run(copy, events, 10);
		assertArrayEquals(bytes(world), bytes(copy));
		// Equal next values show that both random generators are in the same state after the runs.
		assertEquals(world.getRandom().nextLong(), copy.getRandom().nextLong());
	}
}
