/*
 * Checks that a move command read back from bytes, as a peer receives it, skips units removed
 * after it was made. A group move for two tanks and a single move for one of them are both
 * serialised. That tank is then removed and both commands are applied. Only the remaining tank
 * moves, and the single command, whose only id is gone, is applied without error.
 */
package com.torteno.app.logic.action;

import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.island;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.engine.core.base.io.Output;
import com.engine.core.base.io.stream.StreamInput;
import com.engine.core.base.io.stream.StreamOutput;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.game.MapGenerator;
import com.torteno.game.world.mode.SupremacyMode;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class GameActionTest {
	/** The action as a peer reads it from the wire. */
	private static GameAction sent(GameAction action) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Output out = new StreamOutput(bytes);
		action.write(out);
		out.flush();
		// The read uses the same stream pair as the write, so the round trip matches what goes
		// over the wire.
		return GameAction.read(new StreamInput(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void aCommandLeavesOutTheUnitsThatAreGoneByThen() throws IOException {
		MapGenerator world = island(12, 1, SupremacyMode.create());
		Unit tank = world.spawnUnit(hex('T'), 4.5f, 4.5f, player(world, 0));
		Unit lost = world.spawnUnit(hex('T'), 5.5f, 4.5f, player(world, 0));
		UnitList both = new UnitList();
		both.add(tank);
		both.add(lost);
		// The ids are taken while both tanks exist, so the command still names the one that will
		// be gone.
		GameAction group = sent(new GameAction(GameAction.ORDER_GROUP_MOVE, 0, GameAction.ids(both), 8.5f, 8.5f));
		GameAction single = sent(new GameAction(GameAction.ORDER_UNIT_MOVE, 0, new int[] { lost.getUnitId() },
				8.5f, 8.5f));
		// Removal happens after sending and before applying, as when a unit dies while a command
		// is in flight.
		world.removeUnit(lost);
		group.apply(world);
		single.apply(world);
		assertTrue(tank.isMoving());
		assertFalse(lost.isMoving());
	}
}
