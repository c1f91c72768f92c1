package com.torteno.game.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

public class GameSettingsTest {
	@After
	public void stopApplication() {
		Gdx.app = null;
	}

	@Test
	public void settingsComeFromThePreferencesOnceTheApplicationRuns() {
		assertTrue(GameSettings.isAnimated());
		assertEquals(1f, GameSettings.getDefaultThreshold(), 0f);
		// An application whose "settings" preferences hold the saved values.
		Map<String, Object> saved = new HashMap<String, Object>();
		saved.put("animated", false);
		saved.put("threshold", 1.5f);
		Preferences preferences = (Preferences) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Preferences.class },
				(proxy, method, args) -> saved.containsKey(args[0]) ? saved.get(args[0]) : args[1]);
		Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Application.class },
				(proxy, method, args) -> "getPreferences".equals(method.getName()) && "settings".equals(args[0])
						? preferences : null);
		assertFalse(GameSettings.isAnimated());
		assertEquals(1.5f, GameSettings.getDefaultThreshold(), 0f);
	}
}
