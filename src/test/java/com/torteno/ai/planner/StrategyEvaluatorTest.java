package com.torteno.ai.planner;

import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.island;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torteno.ai.planner.model.InfluenceMap;
import com.torteno.ai.planner.model.MissionType;
import com.torteno.ai.planner.model.TaskList;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.game.MapGenerator;
import com.torteno.game.engine.play.LocalGameplay;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerType;
import com.torteno.game.world.mode.SupremacyMode;
import org.junit.Test;

public class StrategyEvaluatorTest {

	/**
	 * Red's base and Blue's base on one island. Red has 5000 to spend, so its plans have six steps;
	 * Blue's base is one structure to take, and Red's base builds the capturing type.
	 */
	private static UnitOrders plan(Difficulty difficulty, int cycles) {
		MapGenerator world = island(16, 2, SupremacyMode.create());
		Player red = player(world, 0);
		red.setController(PlayerType.fromDifficulty(difficulty));
		world.spawnUnit(hex('B'), 4.5f, 4.5f, red);
		world.spawnUnit(hex('B'), 11.5f, 11.5f, player(world, 1));
		world.buildMap(null);
		UnitOrders orders = UnitOrders.create(new LocalGameplay(world, red));
		StrategyEvaluator evaluator = new StrategyEvaluator(orders);
		for (int i = 0; i < cycles; i++) {
			// Refresh, blur and hand-over go on; the balance ends the cycle.
			assertTrue(evaluator.evaluate());
			assertTrue(evaluator.evaluate());
			assertTrue(evaluator.evaluate());
			assertFalse(evaluator.evaluate());
		}
		return orders;
	}

	/**
	 * Each cycle adds or removes one task per mission, so the counts close in on their shares:
	 * offence gets 75% of the steps, or 30% on EASY, split between captures and attacks by the
	 * structures to take; the rest splits 70/30 between defence and patrols.
	 */
	@Test
	public void theMissionsSettleOnTheSharesOfTheDifficulty() {
		UnitOrders normal = plan(Difficulty.NORMAL, 4);
		assertEquals(6, normal.getStep());
		TaskList plans = normal.getPlans();
		assertEquals(3, plans.countMission(MissionType.CAPTURE));
		assertEquals(2, plans.countMission(MissionType.ATTACK));
		assertEquals(1, plans.countMission(MissionType.DEFEND));
		assertEquals(0, plans.countMission(MissionType.PATROL));
		assertEquals(0, plans.countMission(MissionType.EXPLORE));
		plans = plan(Difficulty.EASY, 4).getPlans();
		assertEquals(1, plans.countMission(MissionType.CAPTURE));
		assertEquals(1, plans.countMission(MissionType.ATTACK));
		assertEquals(3, plans.countMission(MissionType.DEFEND));
		assertEquals(1, plans.countMission(MissionType.PATROL));
	}

	@Test
	public void aPlayerThatIsOutDropsItsPlans() {
		UnitOrders orders = plan(Difficulty.NORMAL, 1);
		assertFalse(orders.getPlans().isEmpty());
		orders.getPlayer().setActive(false);
		StrategyEvaluator evaluator = new StrategyEvaluator(orders);
		for (int i = 0; i < 4; i++) {
			evaluator.evaluate();
		}
		assertTrue(orders.getPlans().isEmpty());
	}

	/**
	 * The refresh counts the enemies on each tile in sight, and an unowned unit is none; a tile out
	 * of sight fades by 0.003 a second since the refresh before.
	 */
	@Test
	public void theRefreshCountsTheEnemiesInSightAndFadesTheRest() throws InterruptedException {
		MapGenerator world = island(16, 2, SupremacyMode.create());
		Player red = player(world, 0);
		world.spawnUnit(hex('T'), 8.5f, 4.5f, player(world, 1));
		world.spawnUnit(hex('T'), 8.5f, 8.5f, null);
		world.buildMap(null);
		UnitOrders orders = UnitOrders.create(new LocalGameplay(world, red));
		InfluenceMap influence = orders.getGrid();
		red.getGrid().setSecondaryAt(1, 1, false);
		influence.setValue(1, 1, 1);
		StrategyEvaluator evaluator = new StrategyEvaluator(orders);
		Thread.sleep(500);
		assertTrue(evaluator.evaluate());
		assertEquals(1, influence.getValue(8, 4), 0);
		assertEquals(0, influence.getValue(8, 8), 0);
		assertTrue(influence.getValue(1, 1) < 0.999f && influence.getValue(1, 1) > 0.99f);
	}
}
