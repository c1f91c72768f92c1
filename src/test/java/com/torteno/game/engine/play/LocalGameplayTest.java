/*
 * Tests LocalGameplay's commands for red on a 16 x 16 island in Supremacy mode: building in a
 * base, giving orders to units, and control groups. The fields are rebuilt for every test. Each
 * test gets a fresh world, red's 5000 budget, and red's base at 4.5, 4.5, with the LocalGameplay
 * acting for red.
 */
package com.torteno.game.engine.play;

import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.island;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.game.MapGenerator;
import com.torteno.game.session.Player;
import com.torteno.game.session.Region;
import com.torteno.game.world.mode.SupremacyMode;
import org.junit.Test;

public class LocalGameplayTest {
	private final MapGenerator world = island(16, 2, SupremacyMode.create());
	private final Player red = player(world, 0);
	private final Unit base = world.spawnUnit(hex('B'), 4.5f, 4.5f, red);
	private final LocalGameplay game = new LocalGameplay(world, red);

	@Test
	public void aFactoryBuildsWhatItsListAllowsWhileThereIsRoomAndMoney() {
		Unit blueBase = world.spawnUnit(hex('B'), 11.5f, 11.5f, player(world, 1));
		// Red's base cannot build an F, and red may not build in blue's base.
		assertFalse(game.canBuild(base, hex('F')));
		assertFalse(game.canBuild(blueBase, hex('T')));
		game.build(base, hex('T'));
		// Building deducts the tank's 200 from red's starting 5000 at once.
		assertEquals(5000 - 200, red.getBudget());
		Unit tank = base.getChildren().get(0);
		assertSame(red, tank.getOwner());
		// A new tank's build time starts equal to its cost, 200.
		assertEquals(200, tank.getBuildTime());
		red.setBudget(199);
		assertFalse(game.canBuild(base, hex('T')));
		// With 199 against a cost of 200, the build is refused and no second child appears.
		game.build(base, hex('T'));
		assertEquals(1, base.getChildren().size());
		red.setBudget(5000);
		// Starts at 1 because the tank already fills one of the base's supply slots; this fills
		// the rest with infantry.
		for (int i = 1; i < hex('B').getSupplyCount(); i++) {
			game.build(base, hex('I'));
		}
		assertFalse(game.canBuild(base, hex('I')));
	}

	@Test
	public void ordersGoOnlyToOwnMobileUnitsAndTargetsTheyCanActOn() {
		Unit tank = world.spawnUnit(hex('T'), 7.5f, 7.5f, red);
		Unit enemy = world.spawnUnit(hex('T'), 10.5f, 10.5f, player(world, 1));
		Unit city = world.spawnUnit(hex('C'), 7.5f, 11.5f, red);
		world.buildMap(null);
		// A base cannot be moved, and an enemy unit cannot be ordered by red.
		assertFalse(game.orderUnitMove(base, 6.5f, 6.5f));
		assertFalse(game.orderUnitMove(enemy, 6.5f, 6.5f));
		// Red's own city is not something a tank can be sent at, while an enemy tank is.
		assertFalse(game.orderUnitTo(tank, city));
		assertTrue(game.orderUnitTo(tank, enemy));
		assertSame(enemy, tank.getActiveMove().getSource());
		// A patrol runs between the start and the destination.
		assertTrue(game.orderPatrolMove(tank, 11.5f, 7.5f));
		assertEquals(UnitOrder.PATROL, tank.getMode());
		// The patrol's other end is the tank's start, whose x is 7.5.
		assertEquals(7.5f, tank.getActiveAttack().getX(), 0f);
		// Sent for repair, it goes to the nearest friend that takes it in.
		game.cancelUnitOrders(tank);
		assertEquals(UnitOrder.REPAIR, tank.getMode());
		assertNull(tank.getActiveAttack());
		assertSame(base, tank.getActiveMove().getSource());
		// stopUnit clears the move and returns the tank to direct control.
		game.stopUnit(tank);
		assertNull(tank.getActiveMove());
		assertEquals(UnitOrder.DIRECT, tank.getMode());
	}

	@Test
	public void aUnitBelongsToOneControlGroupAtATime() {
		Unit tank = world.spawnUnit(hex('T'), 7.5f, 7.5f, red);
		Unit truck = world.spawnUnit(hex('K'), 8.5f, 7.5f, red);
		Region first = red.getRegions().getRegion(0);
		Region second = red.getRegions().getRegion(1);
		UnitList both = new UnitList();
		both.add(tank);
		both.add(truck);
		// Puts both the tank and the truck in the first group.
		game.assignGroup(first, both);
		UnitList one = new UnitList();
		one.add(tank);
		// Moving the tank to the second group takes it out of the first, which keeps only the
		// truck.
		game.moveUnits(second, one);
		assertEquals(1, first.getUnits().size());
		assertSame(second, tank.getRegion());
		// Moving the tank back replaces the first group's members, so the truck is left with no
		// group and the second group is empty.
		game.moveUnits(first, one);
		assertNull(truck.getRegion());
		assertEquals(0, second.getUnits().size());
		// Disbanding the tank removes it from its group, leaving the first group empty.
		game.disbandUnit(tank);
		assertEquals(0, first.getUnits().size());
	}
}
