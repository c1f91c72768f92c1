/*
 * Tests, run under the Phone runner, that MainActivity hands libGDX a MainGame only for a package
 * it knows and an APK that carries classes.dex, and that the started game reaches and works its
 * main menu. Each test installs the package with a signing subject before the activity is built.
 * started checks the game's market and licence through held, which reads BaseGame's private fields
 * by reflection. gameLog collects the messages logged under the "Game" tag, and the tests compare
 * them as an ordered list. The tests expect isDebug to be true with the debug subject and false
 * with a release one.
 */
package com.torteno.androidlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lib.core.commerce.license.DefaultLicense;
import com.lib.core.commerce.market.Store;
import com.torteno.game.BaseGame;
import com.torteno.game.core.Assets;
import com.torteno.ui.GdxTestHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(Phone.class)
public class StartTest {
	@Test
	public void theFullEditionOpensTheMainMenuWhichAnswersATap() throws Exception {
		Phone.install(Phone.DEBUG, true);
		// The install comes first because the tests at the bottom show that creating MainActivity
		// alone decides whether a game is handed over.
		MainGame game = started(Phone.start(800, 480));
		assertTrue(Assets.isDebug());

		// Counting draw calls before and after one frame shows that the frame reached the
		// renderer.
		int drawn = GdxTestHost.drawn.size();
		Phone.frames(1);
		assertTrue(GdxTestHost.drawn.size() > drawn);
		// The four entries stand in a column in the middle, 48 high with 16 between them.
		Phone.tap(400, 120 + 64 + 24);
		// The tap before this one is at y = 120 + 64 + 24 = 208. Four 48-high entries with three
		// 16 gaps take 240 of the 480, so the column starts at 120; 64 more is the second entry,
		// and 24 is half its height. The corner tap afterwards adds nothing to the log.
		Phone.tap(10, 10);
		assertEquals(List.of("Screen MainMenuScreen", "Menu Campaign", "Screen CampaignScreen"), gameLog());
	}

	@Test
	@Config(manifest = "lite.apk")
	public void theLiteEditionStartsToo() throws Exception {
		Phone.install("CN=Release,O=Game,C=US", true);
		started(Phone.start(800, 480));
		assertFalse(Assets.isDebug());
		assertEquals(List.of("Screen MainMenuScreen"), gameLog());
	}

	@Test
	@Config(manifest = "other.apk")
	public void aPackageItDoesNotKnowIsNotStarted() throws Exception {
		Phone.install(Phone.DEBUG, true);
		// Only create() is called, and a null listener means no game was handed over for the
		// unknown package.
		assertNull(Robolectric.buildActivity(MainActivity.class).create().get().getApplicationListener());
	}

	@Test
	public void anApkWithoutClassesDexIsNotStarted() throws Exception {
		Phone.install(Phone.DEBUG, false);
		// Without dex, sourceDir stays the resource APK, which has no classes.dex, so no game is
		// handed over.
		assertNull(Robolectric.buildActivity(MainActivity.class).create().get().getApplicationListener());
	}

	/**
	 * The game MainActivity handed to libGDX, which must be on the GooglePlay store with the
	 * default licence.
	 */
	private static MainGame started(MainActivity activity) throws Exception {
		MainGame game = (MainGame)activity.getApplicationListener();
		assertEquals("GooglePlay", ((Store)held(game, "market")).getName());
		assertEquals(DefaultLicense.class, held(game, "license").getClass());
		return game;
	}

	private static Object held(BaseGame game, String name) throws Exception {
		// getDeclaredField is asked of BaseGame, not the game's own class, because it does not
		// search superclasses.
		Field field = BaseGame.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(game);
	}

	private static List<String> gameLog() {
		List<String> messages = new ArrayList<String>();
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("Game")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
