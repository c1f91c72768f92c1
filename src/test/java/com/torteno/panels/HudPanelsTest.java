/*
 * Draws HUD panels, dialogs and screens into a RecordingBatch and compares the recorded draws with
 * expected positions and sizes. Clicks are simulated with processTouch, and values records each
 * value a widget hands its listener, in order. The field initializers build a 16-size supremacy
 * island, a LocalGameplay for player 0 and a tank at 7.5, 7.5. JUnit creates a new instance for
 * every test, so each test gets a fresh world.
 */
package com.torteno.panels;

import static com.torteno.game.Worlds.SCENARIO;
import static com.torteno.game.Worlds.hex;
import static com.torteno.game.Worlds.island;
import static com.torteno.game.Worlds.player;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.game.MapGenerator;
import com.torteno.game.Worlds;
import com.torteno.game.engine.play.LocalGameplay;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.game.session.PlayerType;
import com.torteno.game.session.Ratings;
import com.torteno.game.session.TeamId;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.ui.GdxTestHost;
import com.torteno.ui.GdxTestHost.RecordingBatch;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HudPanelsTest {
	/**
	 * Every value reported by any widget, in the order it was reported.
	 */
	private final List<Object> values = new ArrayList<Object>();
	private final WidgetListener listener = new WidgetListener() {
		@Override
		public void onEvent(Widget source) {
			values.add(source.getValue());
		}
	};
	private final MapGenerator world = island(16, 2, SupremacyMode.create());
	private final Player red = Worlds.player(world, 0);
	private final LocalGameplay game = new LocalGameplay(world, red);
	private final Unit tank = world.spawnUnit(hex('T'), 7.5f, 7.5f, red);
	private RecordingBatch batch;

	@Before
	public void start() {
		// Runs after the field initializers, so the world already exists when the host starts.
		GdxTestHost.start("en");
		batch = new RecordingBatch();
	}

	/**
	 * A press and a release at the same point; the dialog test shows that a release elsewhere
	 * reports nothing.
	 */
	private void click(Widget panel, float x, float y) {
		panel.processTouch(listener, x, y, true);
		panel.processTouch(listener, x, y, false);
	}

	/**
	 * Clears earlier draws, so lookups see only this redraw.
	 */
	private void redraw(Widget panel) {
		batch.draws.clear();
		panel.draw(batch);
	}

	@Test
	public void infoPanelShowsFundsAndTimeAndHandsOnItsMenuButton() {
		InfoPanel panel = new InfoPanel(true, false);
		panel.setLeftValue(12345);
		panel.setRightValue(-75.2f);
		panel.draw(batch);
		assertEquals(1, batch.from(0, 0).size());
		assertEquals(109, batch.from(0, 0).get(0)[3]);
		assertEquals(-2, batch.from(0, 110).get(0)[0]);
		// "12,345" in the large number font, "1:16" in the small one.
		assertEquals(6, batch.countRows(1043, 1081));
		assertEquals(4, batch.countRows(1011, 1043));

		// A click near the top-left corner hits the menu button, which reports 0.
		click(panel, 10, 10);
		assertEquals(1, values.size());
		assertEquals(0, values.get(0));
	}

	@Test
	public void optionDialogHandsOnTheIndexOfTheOptionClicked() {
		OptionDialog dialog = new OptionDialog("Quit Game", "Really quit?", new String[] { "Quit", "Cancel" });
		dialog.draw(batch);
		assertEquals(1, batch.from(1019, 0).size());
		// Two 80-pixel buttons 6 apart, centred in 496: x 165 and 251, y 257.
		assertEquals(165, batch.from(0, 433).get(0)[0]);
		assertEquals(251, batch.from(0, 433).get(1)[0]);
		assertEquals(257, batch.from(0, 433).get(1)[1]);

		// x 260 lies in the second button (251 to 331) and reports 1; x 170 lies in the first (165
		// to 245) and reports 0.
		click(dialog, 260, 270);
		click(dialog, 170, 260);
		assertEquals(2, values.size());
		assertEquals(1, values.get(0));
		assertEquals(0, values.get(1));

		// A press that is released outside the button is no click.
		dialog.processTouch(listener, 170, 260, true);
		dialog.processTouch(listener, 100, 260, false);
		assertEquals(2, values.size());
		// A new row replaces the old one and its backing: one button at x 208.
		dialog.setOptions(new String[] { "OK" });
		batch.draws.clear();
		dialog.draw(batch);
		assertEquals(1, batch.from(241, 314).size());
		// x 295 is past the single button, which ends at 208 + 80 = 288, so nothing is reported; x
		// 210 hits it.
		click(dialog, 295, 270);
		assertEquals(2, values.size());
		click(dialog, 210, 270);
		assertEquals(0, values.get(2));
	}

	@Test
	public void missionInfoPutsFriendsLeftAndEnemiesRight() {
		Player human = player(0, TeamId.TEAM_A);
		human.setController(PlayerType.HUMAN);
		Player ally = player(1, TeamId.TEAM_A);
		Player enemy = player(2, TeamId.TEAM_B);
		PlayerList players = new PlayerList();
		players.add(ally);
		players.add(enemy);
		// The human is added last, yet the screen still sorts players by team.
		players.add(human);
		PlayerSelectScreen screen = new PlayerSelectScreen();
		screen.setTitle("Mission Objective");
		screen.setDescription("Capture every base.");
		screen.showPlayers(players);
		screen.draw(batch);

		assertEquals(540, Math.round(screen.getWidth()));
		assertEquals(50, batch.from(1359 + 69, 1098).get(0)[0]);
		assertEquals(345, batch.from(1359 + 138, 1098).get(0)[0]);
		assertEquals(129, batch.from(1359, 1098).get(0)[0]);
		// A click on the screen hands on 0.
		click(screen, 180, 340);
		assertEquals(0, values.get(0));
	}

	@Test
	public void statisticsShowTheRatingsAndTheirRanks() {
		Ratings ratings = new Ratings();
		ratings.setUnitsKilled(12);
		ratings.setUnitsLost(3);
		ratings.setDamageDealt(4500);
		ratings.setDamageTaken(700);
		ratings.setBasesCaptured(2);
		ratings.setBasesLost(1);
		StatisticsScreen screen = new StatisticsScreen();
		screen.updateStats(ratings);
		screen.draw(batch);

		assertEquals(1, batch.from(967, 622).size());
		// The expected draw's lookup position depends on the units level computed from the
		// ratings.
		assertEquals(461, batch.from(256 + 23 * ratings.getUnitsLevel(), 912).get(0)[0]);
		assertEquals(88, batch.from(256 + 23 * ratings.getUnitsLevel(), 912).get(0)[1]);
		click(screen, 180, 340);
		assertEquals(0, values.get(0));
	}

	@Test
	public void theEndBannerStretchesOverTheScreenAndShowsVictoryOrDefeat() {
		SwitchPanel banner = new SwitchPanel();
		// Laid out 800 wide, the banner's stretched part draws 800 wide.
		banner.relayout(800, 100);
		banner.draw(batch);
		assertEquals(800, batch.from(565, 967).get(0)[2]);
		assertEquals(257, batch.from(0, 967).get(0)[0]);

		// Switched off, the banner draws a different, 275-wide part, nothing at the other spot,
		// and holds no value.
		banner.setOn(false);
		batch.draws.clear();
		banner.draw(batch);
		assertEquals(275, batch.from(288, 967).get(0)[2]);
		assertTrue(batch.from(0, 967).isEmpty());
		assertNull(banner.getValue());
	}

	@Test
	public void deployPanelOffersTheStructuresBuildListAndHandsOnTheChosenType() {
		Unit base = world.spawnUnit(hex('B'), 4.5f, 4.5f, red);
		// A budget of 100 affords infantry and truck but not the tank.
		red.setBudget(100);
		DeployPanel panel = new DeployPanel(game);
		panel.update(base);
		redraw(panel);
		// Infantry and truck are affordable; the tank shows disabled with its dimmed icon.
		assertEquals(2, batch.from(0, 482).size());
		assertEquals(1, batch.from(243, 482).size());
		assertEquals(1, batch.from(hex('T').getIndex() * 79, 1150).size());
		// A structure that holds units gets the rally group.
		assertEquals(1, batch.from(193, 773).size());

		// Of the two clicks, only one hands on a value, which the next lines use as a 1-based
		// index into the base's adjacent list.
		click(panel, 95, 270);
		click(panel, 10, 270);
		assertEquals(1, values.size());
		int value = (Integer) values.get(0);
		// What the map screen's DeployListener does with the value.
		game.build(base, (Hex) base.getHex().getAdjacent().get(value - 1));
		assertSame(hex('I'), base.getChildren().get(0).getHex());
		// 100 - 40 = 60 is what the infantry cost.
		assertEquals(40, red.getBudget());
		panel.update(base);
		// The move button goes with its hidden group, though the base now carries a unit.
		click(panel, 200, 190);
		click(panel, 10, 40);
		assertEquals(2, values.size());
		// The second click reports -1.
		assertEquals(-1, values.get(1));
	}

	@Test
	public void unitPanelsFollowTheSelectedUnitAndHandOnTheirOrders() {
		world.buildMap(null);
		UnitStatusPanel status = new UnitStatusPanel(game);
		assertTrue(game.orderPatrolMove(tank, 11.5f, 7.5f));
		status.update(tank);
		redraw(status);
		// Patrol is the order the tank is in: disabled, in the row that marks it.
		assertEquals(1, batch.from(243, 531).size());
		// Five slots 33 apart from 1600: only slot 3 draws nothing.
		for (int i = 0; i < 5; i++) {
			assertEquals(i == 3 ? 0 : 1, batch.from(1600 + 33 * i, 1300).size());
		}
		click(status, 100, 150);
		// The click at 100, 150 hands on 4.
		assertEquals(4, values.get(0));
		// Hold, as the map screen carries it out: the tank is back in no order.
		game.stopUnit(tank);
		status.update(tank);
		redraw(status);
		assertTrue(batch.from(243, 531).isEmpty());
		click(status, 100, 150);
		click(status, 100, 100);
		assertEquals(1, values.get(1));

		// The tank joins a transport, and the command panel shows the transport.
		Unit transport = world.spawnUnit(hex('N'), 1.5f, 1.5f, red);
		tank.joinGroup(transport);
		UnitCommandPanel command = new UnitCommandPanel(game);
		command.update(transport);
		click(command, 10, 210);
		click(command, 200, 305);
		assertEquals(-1, values.get(2));
		// The two clicks report -1, then 10000.
		assertEquals(10000, values.get(3));
	}

	@Test
	public void unitBarShowsTheEightGroupsAndAllAndHandsOnTheSlot() {
		UnitList tanks = new UnitList();
		tanks.add(tank);
		// Assigns the tank to group 2 of red's regions.
		game.assignGroup(red.getRegions().getRegion(2), tanks);
		UnitSelectionPanel bar = new UnitSelectionPanel(game);
		bar.refresh();
		redraw(bar);
		assertEquals(1, batch.from(625, 604).size());
		assertEquals(7, batch.from(452, 0).size());
		assertEquals(1, batch.from(275, 0).size());
		assertEquals(1, batch.from(99, 400).size());

		// 63 + 2 * 60 + 10 = 193 falls in slot 2 of 60-pixel slots that start at 63, so it reports
		// 2; the click at x 10 reports -1.
		click(bar, 63 + 2 * 60 + 10, 30);
		click(bar, 10, 30);
		assertEquals(2, values.get(0));
		assertEquals(-1, values.get(1));
		// Slot 7 (x 493) is hit, but slot 8 (x 553) is not, so the slots end after eight groups.
		assertTrue(bar.hitGroup(63 + 7 * 60 + 10, 30));
		assertFalse(bar.hitGroup(63 + 8 * 60 + 10, 30));
		bar.setVisible(false);
		// A hidden bar hits nothing.
		assertFalse(bar.hitGroup(10, 30));
	}

	@Test
	public void orderPanelListsTheScenarioTypesAndMarksWhereAUnitFights() {
		UnitStatusPanel panel = new UnitStatusPanel(game);
		// One base region per scenario entity type; lower region 3 sits at 3 * 79 = 237, y 1150,
		// the same rule the deploy test uses with the tank hex's index.
		assertEquals(SCENARIO.getEntityTypes().size(), panel.baseRegions.length);
		assertEquals(1150, panel.lowerRegions[3].y);
		assertEquals(3 * 79, panel.lowerRegions[3].x);
		panel.update(tank);
		redraw(panel);
		// The tank hits ground and surface ships, and is hit from the ground, the air and the sea;
		// no type stands under water.
		assertEquals(2, batch.from(0, 366).size());
		assertEquals(3, batch.from(0, 381).size());
	}

	@Test
	public void ordersAreOfferedByBuildStateOrderAndDamage() {
		Unit base = world.spawnUnit(hex('B'), 4.5f, 4.5f, red);
		// A tank still being built at the base offers neither attack, patrol nor auto fire.
		game.build(base, hex('T'));
		Unit built = base.getChildren().get(0);
		assertFalse(PlayerSelectScreen.canAttack(built));
		assertFalse(PlayerSelectScreen.canPatrol(built));
		assertFalse(PlayerSelectScreen.canAutoFire(built));

		assertTrue(PlayerSelectScreen.canAttack(tank));
		assertFalse(PlayerSelectScreen.canRepair(tank));
		assertFalse(PlayerSelectScreen.canHoldFire(tank));
		// Strength 500 makes repair available; once in REPAIR mode, repair is no longer offered,
		// but hold fire is.
		tank.setStrength(500);
		assertTrue(PlayerSelectScreen.canRepair(tank));
		tank.setMode(UnitOrder.REPAIR);
		assertFalse(PlayerSelectScreen.canRepair(tank));
		assertTrue(PlayerSelectScreen.canHoldFire(tank));
		tank.setMode(UnitOrder.AUTO);
		assertFalse(PlayerSelectScreen.canAutoFire(tank));
		assertTrue(PlayerSelectScreen.canPatrol(tank));
		tank.setMode(UnitOrder.DIRECT);
		tank.moveToPoint(9.5f, 9.5f);
		assertTrue(PlayerSelectScreen.canHoldFire(tank));
		// Docked, it is repaired where it is.
		tank.joinGroup(base);
		assertFalse(PlayerSelectScreen.canRepair(tank));

		// Another player's structure shows its choices, none of them open to this player.
		DeployPanel panel = new DeployPanel(game);
		panel.update(world.spawnUnit(hex('B'), 11.5f, 11.5f, Worlds.player(world, 1)));
		redraw(panel);
		// Three draws appear at the spot that showed one for red's own base.
		assertEquals(3, batch.from(243, 482).size());
	}
}
