package com.torteno.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torteno.combat.unit.EntityList;
import com.torteno.game.session.LevelKind;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.game.session.PlayerType;
import com.torteno.game.session.Ratings;
import com.torteno.game.session.TeamId;
import com.torteno.ui.GdxTestHost;
import com.torteno.ui.GdxTestHost.RecordingBatch;
import com.torteno.ui.MultiTexture;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HudPanelsTest {
	private final List<Object> values = new ArrayList<Object>();
	private final WidgetListener listener = new WidgetListener() {
		@Override
		public void onEvent(Widget source) {
			values.add(source.getValue());
		}
	};
	private RecordingBatch batch;

	@Before
	public void start() {
		GdxTestHost.start("en");
		batch = new RecordingBatch(new MultiTexture(Theme.getTextureFiles(), new int[] { 0 }, new int[] { 1297 }, 33071, 33071, 9729, 9729));
	}

	private void click(Widget panel, float x, float y) {
		panel.processTouch(listener, x, y, true);
		panel.processTouch(listener, x, y, false);
	}

	private static Player player(int index, TeamId team) {
		return Player.create(index, new LevelKind("P" + index, index, index), team, 0, 0, false, false, new EntityList(), new OccupancyGrid(4, 4));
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

		click(panel, 10, 10);
		assertEquals(1, values.size());
		assertEquals(0, values.get(0));
	}

	@Test
	public void optionDialogHandsOnTheIndexOfTheOptionClicked() {
		OptionDialog dialog = new OptionDialog("Quit Game", "Really quit?", new String[] { "Quit", "Cancel" });
		dialog.draw(batch);
		assertEquals(1, batch.from(1019, 0).size());
		// Two 80-pixel buttons 6 apart, centred in 496: x 166 and 252, y 257.
		assertEquals(166, batch.from(0, 433).get(0)[0]);
		assertEquals(252, batch.from(0, 433).get(1)[0]);
		assertEquals(257, batch.from(0, 433).get(1)[1]);

		click(dialog, 260, 270);
		click(dialog, 170, 260);
		assertEquals(2, values.size());
		assertEquals(1, values.get(0));
		assertEquals(0, values.get(1));

		// A press that is released outside the button is no click.
		dialog.processTouch(listener, 170, 260, true);
		dialog.processTouch(listener, 100, 260, false);
		assertEquals(2, values.size());
		// A new row replaces the old one: one button at x 208.
		dialog.setOptions(new String[] { "OK" });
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
		click(screen, 180, 340);
		assertEquals(0, values.get(0));
	}

	@Test
	public void statisticsShowTheRatingsAndTheirRanks() {
		Ratings ratings = new Ratings();
		ratings.setMaxValue(12);
		ratings.setValue(3);
		ratings.setAttackMax(4500);
		ratings.setAttack(700);
		ratings.setDefenseMax(2);
		ratings.setDefense(1);
		StatisticsScreen screen = new StatisticsScreen();
		screen.updateStats(ratings);
		screen.draw(batch);

		assertEquals(1, batch.from(967, 622).size());
		assertEquals(461, batch.from(256 + 23 * ratings.getValueLevel(), 912).get(0)[0]);
		assertEquals(88, batch.from(256 + 23 * ratings.getValueLevel(), 912).get(0)[1]);
		click(screen, 180, 340);
		assertEquals(0, values.get(0));
	}

	@Test
	public void theEndBannerStretchesOverTheScreenAndShowsVictoryOrDefeat() {
		SwitchPanel banner = new SwitchPanel();
		banner.relayout(800, 100);
		banner.draw(batch);
		assertEquals(800, batch.from(565, 967).get(0)[2]);
		assertEquals(257, batch.from(0, 967).get(0)[0]);

		banner.setOn(false);
		batch.draws.clear();
		banner.draw(batch);
		assertEquals(275, batch.from(288, 967).get(0)[2]);
		assertTrue(batch.from(0, 967).isEmpty());
		assertNull(banner.getValue());
	}
}
