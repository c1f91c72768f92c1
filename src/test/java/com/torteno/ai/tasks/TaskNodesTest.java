/*
 * Runs single AI task nodes and the steps around them by hand on a small island, checking what
 * each run returns and how it changes the task, its groups, the pending units and Red's budget.
 * Each test calls start first: it builds the map, fixes the world's random seed, creates the
 * orders and context, and attaches one task of the chosen mission. pending then puts Red units
 * built from Red's base into the pool the nodes draw from. A node is run again until it returns a
 * status, and the tests assert null on the runs before that.
 */
package com.torteno.ai.tasks;

import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.island;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torteno.ai.behavior.node.FlankHostPosition;
import com.torteno.ai.behavior.node.MoveToTargetPosition;
import com.torteno.ai.planner.StrategyEvaluator;
import com.torteno.ai.planner.model.MissionType;
import com.torteno.ai.planner.model.OrderPhase;
import com.torteno.ai.planner.model.Task;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.game.MapGenerator;
import com.torteno.game.Worlds;
import com.torteno.game.engine.play.LocalGameplay;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.game.session.Player;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.pathing.Point;
import org.junit.Test;

/** The task nodes as a task tree ticks them, on an island with Red's base and Blue's. */
public class TaskNodesTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh island; the
	 * initialisers run in order, so Red exists before the bases are spawned.
	 */
	private final MapGenerator world = island(16, 2, SupremacyMode.create());
	private final Player red = player(world, 0);
	private final Unit redBase = world.spawnUnit(hex('B'), 4.5f, 4.5f, red);
	private final Unit blueBase = world.spawnUnit(hex('B'), 11.5f, 11.5f, player(world, 1));
	/**
	 * orders and context stay null until start runs, so pending and every node run depend on start
	 * having been called.
	 */
	private UnitOrders orders;
	private Context context;

	private Task start(MissionType mission) {
		world.buildMap(null);
		// The fixed seed makes random choices, such as the cell picked when exploring, the same on
		// every run.
		world.getRandom().setSeed(7);
		LocalGameplay game = new LocalGameplay(world, red);
		orders = UnitOrders.create(game);
		context = new Context(orders, game);
		Task task = Task.create(mission);
		orders.getPlans().add(task);
		context.setTask(task);
		return task;
	}

	private Unit pending(char type) {
		// The unit is made from Red's base, so it starts as one of the base's children.
		Unit unit = world.cloneUnit(hex(type), redBase, red);
		orders.getPending().add(unit);
		return unit;
	}

	@Test
	public void anAttackTargetsTheEnemyWithThePendingUnitThatCanHurtIt() {
		Task task = start(MissionType.ATTACK);
		Unit infantry = pending('I');
		Unit tank = pending('T');
		AttackOrder order = new AttackOrder();
		// The first tick ranks the targets, the next assigns one.
		assertNull(order.run(context));
		assertEquals(Status.SUCCESS, order.run(context));
		assertSame(blueBase, task.getTargetUnit());
		assertEquals(1, task.getGroups().size());
		// Infantry does too little harm to a base; the tank goes.
		assertTrue(task.getGroups().get(0).getUnits().contains(tank));
		assertFalse(task.getGroups().get(0).getUnits().contains(infantry));
		// An assigned unit leaves the pending list, so no other task can take it.
		assertFalse(orders.getPending().contains(tank));
	}

	@Test
	public void withoutSuchAUnitOneIsBuiltAndJoinsTheGroupWhenItIsReady() {
		Task task = start(MissionType.ATTACK);
		AttackOrder order = new AttackOrder();
		order.run(context);
		assertEquals(Status.SUCCESS, order.run(context));
		// With nothing pending that can hurt the base, the order buys a tank, and its cost comes
		// off Red's 5000 at once.
		assertEquals(5000 - hex('T').getCost(), red.getBudget());
		Unit tank = redBase.getChildren().get(0);
		assertSame(hex('T'), tank.getHex());
		UnitGroup group = task.getGroups().get(0);
		assertTrue(group.hasAssignmentFor(hex('T')));
		WaterBuildTask wait = new WaterBuildTask();
		// The wait keeps running while the group still has an open assignment for the tank.
		assertNull(wait.run(context));
		// Eleven world steps give the base time to finish building the tank.
		Worlds.run(world, new Worlds.Events(), 11);
		// The planner's hand-over step fills the assignment with the finished tank.
		StrategyEvaluator evaluator = new StrategyEvaluator(orders);
		// Three evaluations take the evaluator through refresh and blur to the hand-over.
		for (int i = 0; i < 3; i++) {
			evaluator.evaluate();
		}
		assertFalse(group.hasAssignments());
		assertTrue(group.getUnits().contains(tank));
		assertEquals(Status.SUCCESS, wait.run(context));
	}

	@Test
	public void anApproachGivesUpOnATargetThatIsNoEnemy() {
		Task task = start(MissionType.ATTACK);
		UnitGroup group = UnitGroup.create();
		group.getUnits().add(pending('T'));
		task.getGroups().add(group);
		// Red's own structure is no enemy, so the approach fails.
		task.setTargetUnit(world.spawnUnit(hex('C'), 8.5f, 4.5f, red));
		assertEquals(Status.FAILURE, new ApproachEnemyTask().run(context));
		// An unowned structure fails as well.
		task.setTargetUnit(world.spawnUnit(hex('C'), 8.5f, 8.5f, null));
		assertEquals(Status.FAILURE, new ApproachEnemyTask().run(context));
		task.setTargetUnit(blueBase);
		// Only Blue's base is taken as the target: the run keeps going and moves the group toward
		// it.
		assertNull(new ApproachEnemyTask().run(context));
		assertSame(blueBase, group.getTargetUnit());
		assertEquals(OrderPhase.MOVE_TO_POSITION, group.getStance());
	}

	/** A group of a transport and infantry, the transport at sea off the island's west coast. */
	private UnitGroup ferry(Task task, Unit infantry) {
		UnitGroup group = UnitGroup.create();
		Unit transport = world.spawnUnit(hex('N'), 0.5f, 11.5f, red);
		group.getUnits().add(transport);
		// Without infantry given, one is made aboard the transport, so the group starts loaded.
		group.getUnits().add(infantry == null ? world.cloneUnit(hex('I'), transport, red) : infantry);
		task.getGroups().add(group);
		return group;
	}

	@Test
	public void troopsBoardATransportThatStandsAtItsLoadingSpotThoughItsMoveGoesOn() {
		Task task = start(MissionType.CAPTURE);
		Unit infantry = world.spawnUnit(hex('I'), 4.5f, 8.5f, red);
		UnitGroup group = ferry(task, infantry);
		Unit transport = group.strongestUnit();
		group.setPosition(1.5f, 8.5f);
		group.setStance(OrderPhase.LOAD_INTO_HOST);
		// On a coastal tile the transport is nudged toward the water and never ends its move.
		transport.setPositionXY(1.4975f, 8.5f);
		// The move order stays active, so the transport has not arrived at the loading spot, yet
		// the infantry must still board.
		transport.moveToPoint(1.5f, 8.5f);
		context.setUnit(infantry);
		assertTrue(context.resolve());
		new MoveToTargetPosition().run(context);
		assertSame(transport, infantry.getActiveMove().getSource());
	}

	@Test
	public void aTransportLandsOnTheCoastAndLetsItsTroopsOffBeforeTheTaskGoesOn() {
		Task task = start(MissionType.CAPTURE);
		task.setTargetUnit(world.spawnUnit(hex('C'), 8.5f, 11.5f, null));
		UnitGroup group = ferry(task, null);
		Unit transport = group.strongestUnit();
		// The ferried infantry is the transport's first child.
		Unit infantry = transport.getChildren().get(0);
		SeekTargetTask seek = new SeekTargetTask();
		assertNull(seek.run(context));
		// The landing spot is a coastal tile, from which the infantry reaches land.
		Point landing = group.getPosition();
		assertTrue(world.getTileMap().isMixed((int) landing.getX(), (int) landing.getY()));
		// The transport has not reached the landing spot yet, so the task keeps running.
		assertNull(seek.run(context));
		// The transport is set down 0.01 short of the landing spot, close enough that the next run
		// switches the group to unloading.
		transport.setPositionXY(landing.getX() - 0.01f, landing.getY());
		assertNull(seek.run(context));
		assertEquals(OrderPhase.UNLOAD_FROM_HOST, group.getStance());
		context.setUnit(infantry);
		context.resolve();
		new FlankHostPosition().run(context);
		Worlds.run(world, new Worlds.Events(), 3);
		// After three world steps the infantry's position has no source, so it is no longer
		// aboard.
		assertNull(infantry.getPosition().getSource());
		assertTrue(world.getTileMap().canReachPoint(infantry, 8.5f, 11.5f));
		assertEquals(Status.SUCCESS, seek.run(context));
	}

	@Test
	public void exploringSendsAPendingUnitToACellNotYetExplored() {
		Task task = start(MissionType.EXPLORE);
		OccupancyGrid grid = red.getGrid();
		// A 5 by 5 block of cells, x and y from 8 to 12, is marked not yet explored for Red.
		for (int y = 8; y <= 12; y++) {
			for (int x = 8; x <= 12; x++) {
				grid.setPrimaryCell(x, y, false);
			}
		}
		Unit infantry = pending('I');
		ExploreAction explore = new ExploreAction();
		Status status = null;
		// The action may need several runs before it returns a status; ten tries bound the loop.
		for (int tries = 0; tries < 10 && status == null; tries++) {
			status = explore.run(context);
		}
		assertEquals(Status.SUCCESS, status);
		// The task's new position falls in one of the cells marked above.
		assertFalse(grid.isPrimaryAt((int) task.getPosition().getX(), (int) task.getPosition().getY()));
		assertTrue(task.getGroups().get(0).getUnits().contains(infantry));
	}

	/** A task's centre on a structure gives no point to place a carrier from, and ends the task. */
	@Test
	public void aCarrierTaskCentredOnAStructureEndsWithoutPlacingOne() {
		Task task = start(MissionType.ATTACK);
		// The centre sits on Blue's base at (11.5, 11.5).
		task.setPosition(11.5f, 11.5f);
		pending('W');
		pending('V');
		// The run succeeds but adds no group, so no carrier is placed.
		assertEquals(Status.SUCCESS, new AircraftCarrierTask().run(context));
		assertTrue(task.getGroups().isEmpty());
	}

	/** The capital is taken for the task only once a cell of less influence is found for it. */
	@Test
	public void aCapitalIsMovedOnlyWhereTheInfluenceIsLower() {
		Task task = start(MissionType.COMMANDO);
		Unit capital = pending('Q');
		FindBuildSite find = new FindBuildSite();
		// With the influence still flat, no cell has less than the capital's, so the capital stays
		// pending.
		assertNull(find.run(context));
		assertTrue(task.getGroups().isEmpty());
		assertTrue(orders.getPending().contains(capital));
		// Setting Red's base cell to 10 and blurring makes the capital's own cell the highest, so
		// lower cells exist around it.
		orders.getGrid().setValue(4, 4, 10);
		orders.getGrid().blur();
		assertEquals(Status.SUCCESS, find.run(context));
		assertEquals(1, task.getGroups().size());
		assertTrue(task.getGroups().get(0).getUnits().contains(capital));
	}

	/** A tank sent to a transport from another one brings that transport and its load along. */
	@Test
	public void gatheringATransportTakesTheTroopsSentToItWithTheTransportTheyAreAboard() {
		start(MissionType.CAPTURE);
		Unit ferry = world.spawnUnit(hex('N'), 0.5f, 11.5f, red);
		Unit other = world.spawnUnit(hex('N'), 0.5f, 13.5f, red);
		Unit tank = world.cloneUnit(hex('T'), other, red);
		Unit infantry = world.cloneUnit(hex('I'), other, red);
		// The tank aboard the other transport is sent to the ferry, tying the two transports
		// together.
		tank.moveToUnit(ferry);
		UnitList pending = orders.getPending();
		pending.add(ferry);
		pending.add(tank);
		pending.add(other);
		pending.add(infantry);
		// The result counts all four pending units: the ferry, the tank sent to it, the transport
		// carrying that tank, and the infantry also aboard.
		assertEquals(4, orders.collectDependencies(new UnitList(), ferry));
		assertTrue(pending.isEmpty());
	}
}
