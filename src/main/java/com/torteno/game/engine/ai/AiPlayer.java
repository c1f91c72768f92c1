package com.torteno.game.engine.ai;

import com.torteno.ai.behavior.node.AcquireNearestTarget;
import com.torteno.ai.behavior.node.ApproachTarget;
import com.torteno.ai.behavior.node.FlankHostPosition;
import com.torteno.ai.behavior.node.HasTargetInRange;
import com.torteno.ai.behavior.node.HasVisibleEnemyInRange;
import com.torteno.ai.behavior.node.IsLoaded;
import com.torteno.ai.behavior.node.IsLoadingIntoHost;
import com.torteno.ai.behavior.node.IsLowHealth;
import com.torteno.ai.behavior.node.IsMovingToPosition;
import com.torteno.ai.behavior.node.IsUnloadingFromHost;
import com.torteno.ai.behavior.node.MoveToTargetPosition;
import com.torteno.ai.behavior.node.MoveTowardTarget;
import com.torteno.ai.behavior.node.SelectNearestVisibleTarget;
import com.torteno.ai.behavior.node.TryPrimaryAction;
import com.torteno.ai.planner.StrategyEvaluator;
import com.torteno.ai.planner.model.Task;
import com.torteno.ai.planner.model.TaskList;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.ai.tasks.AdvanceAndRetreat;
import com.torteno.ai.tasks.AircraftCarrierTask;
import com.torteno.ai.tasks.AmphibiousDeploy;
import com.torteno.ai.tasks.ApproachEnemyTask;
import com.torteno.ai.tasks.AttackCondition;
import com.torteno.ai.tasks.AttackOrder;
import com.torteno.ai.tasks.CaptureCondition;
import com.torteno.ai.tasks.CaptureOrder;
import com.torteno.ai.tasks.CaptureVerify;
import com.torteno.ai.tasks.CommandoCondition;
import com.torteno.ai.tasks.CruiserTask;
import com.torteno.ai.tasks.DefendCondition;
import com.torteno.ai.tasks.ExploreAction;
import com.torteno.ai.tasks.ExploreCondition;
import com.torteno.ai.tasks.FindBuildSite;
import com.torteno.ai.tasks.GroundDefenseTask;
import com.torteno.ai.tasks.LoadUnitsIntoHost;
import com.torteno.ai.tasks.PatrolCondition;
import com.torteno.ai.tasks.ResetOrders;
import com.torteno.ai.tasks.RogueCondition;
import com.torteno.ai.tasks.SeekTargetTask;
import com.torteno.ai.tasks.SpawnRogueTask;
import com.torteno.ai.tasks.TransportLoad;
import com.torteno.ai.tasks.WaterBuildTask;
import com.torteno.combat.unit.UnitList;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.Node;
import com.torteno.core.logic.ai.behavior.NodeList;
import com.torteno.core.logic.ai.behavior.Selector;
import com.torteno.core.logic.ai.behavior.Sequence;
import com.torteno.core.logic.ai.behavior.Status;
import com.torteno.game.engine.control.Game;
import com.torteno.game.session.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * A computer player. Each think() moves its planner on by one step, ticks the tree of every task
 * in its plans once, and runs the unit tree over each of its mobile units.
 */
public final strictfp class AiPlayer {
	private final Game game;
	private final UnitOrders orders;
	private final StrategyEvaluator evaluator;
	private final Context unitContext;
	private final Node unitRoot;
	private final Node reset = new ResetOrders();
	/** A tree per planned task, and the context it ticks with; the context holds the task. */
	private final NodeList contexts = new NodeList();
	private final List<Context> ticks = new ArrayList<Context>();

	public AiPlayer(Game game) {
		this.game = game;
		orders = UnitOrders.create(game);
		evaluator = new StrategyEvaluator(orders);
		unitContext = new Context(orders, game);
		unitRoot = createUnitTree();
	}

	public Player getPlayer() {
		return game.getPlayer();
	}

	/**
	 * The task trees, in the order of getTicks.
	 */
	public NodeList getContexts() {
		return contexts;
	}

	public List<Context> getTicks() {
		return ticks;
	}

	public void think() {
		evaluator.evaluate();
		TaskList plans = orders.getPlans();
		for (int i = ticks.size() - 1; i >= 0; i--) {
			if (!plans.contains(ticks.get(i).getTask())) {
				ticks.remove(i);
				contexts.remove(i);
			}
		}
		for (int i = 0; i < plans.size(); i++) {
			Task task = (Task) plans.get(i);
			int index = indexOf(task);
			if (index < 0) {
				Context context = new Context(orders, game);
				context.setTask(task);
				ticks.add(context);
				contexts.add(createTaskTree());
				index = ticks.size() - 1;
			}
			// A tree that ends starts over on the next call; one that failed first gives its
			// groups back, so their units are free for other tasks.
			if (((Node) contexts.get(index)).run(ticks.get(index)) == Status.FAILURE) {
				reset.run(ticks.get(index));
			}
		}
		UnitList units = orders.getDeployedUnits();
		for (int i = 0; i < units.size(); i++) {
			unitContext.setUnit(units.get(i));
			unitRoot.run(unitContext);
		}
	}

	private int indexOf(Task task) {
		for (int i = 0; i < ticks.size(); i++) {
			if (ticks.get(i).getTask() == task) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Fights what it beats, flees what beats it, goes for repair when weak, keeps to its group's
	 * stance, and otherwise holds still.
	 */
	private static Node createUnitTree() {
		Selector stance = new Selector();
		stance.addChild(new IsMovingToPosition(new ApproachTarget()));
		stance.addChild(new IsLoadingIntoHost(new MoveToTargetPosition()));
		stance.addChild(new IsUnloadingFromHost(new FlankHostPosition()));
		Selector root = new Selector();
		root.addChild(new HasTargetInRange(new SelectNearestVisibleTarget()));
		root.addChild(new HasVisibleEnemyInRange(new MoveTowardTarget()));
		root.addChild(new IsLowHealth(new AcquireNearestTarget()));
		root.addChild(new IsLoaded(stance));
		root.addChild(new TryPrimaryAction());
		return root;
	}

	/**
	 * One branch per mission. A branch finds a target and the units for it (building what is
	 * missing), gets them across the water where they need to, waits for what it built, sends the
	 * groups and finally clears the task for the next round.
	 */
	private static Node createTaskTree() {
		Selector root = new Selector();
		root.addChild(new AttackCondition(sequence(new AttackOrder(), new TransportLoad(), new AmphibiousDeploy(),
				new AircraftCarrierTask(), new CruiserTask(), new WaterBuildTask(), new LoadUnitsIntoHost(),
				new SeekTargetTask(), new AdvanceAndRetreat(), new ResetOrders())));
		root.addChild(new CaptureCondition(sequence(new CaptureOrder(), new TransportLoad(), new AmphibiousDeploy(),
				new WaterBuildTask(), new LoadUnitsIntoHost(), new CaptureVerify(), new SeekTargetTask(),
				new AdvanceAndRetreat(), new ResetOrders())));
		root.addChild(new ExploreCondition(sequence(new ExploreAction(), new WaterBuildTask(),
				new ApproachEnemyTask(), new ResetOrders())));
		root.addChild(new CommandoCondition(sequence(new FindBuildSite(), new WaterBuildTask(),
				new ApproachEnemyTask(), new ResetOrders())));
		root.addChild(new RogueCondition(sequence(new SpawnRogueTask(), new WaterBuildTask(),
				new AdvanceAndRetreat(), new ResetOrders())));
		root.addChild(new DefendCondition(sequence(new GroundDefenseTask(), new WaterBuildTask(),
				new ResetOrders())));
		root.addChild(new PatrolCondition(sequence(new WaterBuildTask(), new ResetOrders())));
		return root;
	}

	private static Node sequence(Node... nodes) {
		Sequence sequence = new Sequence();
		for (Node node : nodes) {
			sequence.addChild(node);
		}
		return sequence;
	}
}
