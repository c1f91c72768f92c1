package com.torteno.render;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.lib.core.base.platform.PlatformExtension;
import com.lib.core.base.platform.PlatformService;
import com.torteno.game.BaseGame;
import com.torteno.game.engine.IsoMath;
import com.torteno.game.session.GameController;
import com.torteno.pathing.Vector3;
import com.torteno.ui.GdxTestHost;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The game on headless libGDX, 800 x 480, as BaseGame runs it, opened on the map screen of a
 * session. A player's touches and keys go through the input processor the screen installs; each
 * frame lasts a 30th of a second; the sounds and music played are listed.
 */
final class MapScreenHost {
	static final float FRAME = 1 / 30f;

	final Set<Integer> keys = new HashSet<Integer>();
	final List<String> played = new ArrayList<String>();
	final BaseGame game;
	private InputProcessor processor;
	private final Input input;
	private final Graphics graphics;
	private final Audio audio;

	/**
	 * switches: the settings turned on, like "debug".
	 */
	MapScreenHost(GameController session, String... switches) {
		GdxTestHost.start("en");
		input = Gdx.input;
		graphics = Gdx.graphics;
		audio = Gdx.audio;
		Gdx.app.getPreferences("settings").clear();
		for (String name : switches) {
			Gdx.app.getPreferences("settings").putBoolean(name, true);
		}
		Gdx.input = stand(Input.class, input, (method, args) -> {
			switch (method.getName()) {
			case "setInputProcessor":
				processor = (InputProcessor) args[0];
				return null;
			case "getInputProcessor":
				return processor;
			case "isKeyPressed":
				return keys.contains(args[0]);
			default:
				return NONE;
			}
		});
		Gdx.graphics = stand(Graphics.class, graphics, (method, args) -> {
			switch (method.getName()) {
			case "getRawDeltaTime":
			case "getDeltaTime":
				return FRAME;
			case "getWidth":
			case "getBackBufferWidth":
				return 800;
			case "getHeight":
			case "getBackBufferHeight":
				return 480;
			case "getFramesPerSecond":
				return 30;
			default:
				return NONE;
			}
		});
		Gdx.audio = stand(Audio.class, audio, (method, args) -> {
			if (!method.getName().startsWith("new") || !(args[0] instanceof FileHandle)) {
				return NONE;
			}
			String name = ((FileHandle) args[0]).name();
			Class<?> type = method.getName().equals("newSound") ? com.badlogic.gdx.audio.Sound.class : com.badlogic.gdx.audio.Music.class;
			return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
				if (m.getName().equals("play")) {
					played.add(name);
				}
				return m.getReturnType() == long.class ? 0L : m.getReturnType() == boolean.class ? false
						: m.getReturnType() == float.class ? 0f : null;
			});
		});
		game = new BaseGame(null, null) {
			@Override
			public String getLanguage() {
				return "en";
			}

			@Override
			public boolean isDesktop() {
				return false;
			}

			@Override
			public PlatformService getPlatformService() {
				return null;
			}

			@Override
			public PlatformExtension getPlatformExtension() {
				return null;
			}

			@Override
			public void openUrl(String url) {
			}

			@Override
			public void prepare() {
			}

			@Override
			public void cleanup() {
			}
		};
		game.create();
		MatchStart.session = session;
		game.loadScreen("MatchStart");
		frames(4);
	}

	/** Puts back libGDX's own input, graphics and audio, and the settings. */
	void close() {
		Gdx.app.getPreferences("settings").clear();
		Gdx.input = input;
		Gdx.graphics = graphics;
		Gdx.audio = audio;
	}

	private static final Object NONE = new Object();

	private interface Answer {
		Object answer(Method method, Object[] args) throws Exception;
	}

	/** An interface whose methods answer for themselves, or else ask the original. */
	@SuppressWarnings("unchecked")
	private static <T> T stand(Class<T> type, T original, Answer answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Object result = answer.answer(method, args);
			if (result != NONE) {
				return result;
			}
			try {
				return method.invoke(original, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			game.render();
		}
	}

	/** Runs frames until the condition holds, for at most the given seconds. */
	boolean until(float seconds, java.util.function.BooleanSupplier done) {
		for (int i = Math.round(seconds / FRAME); i > 0 && !done.getAsBoolean(); i--) {
			game.render();
		}
		return done.getAsBoolean();
	}

	/**
	 * Waits, frame by frame, up to 20 s for the map screen to leave INIT: it builds the path
	 * tables on a thread of its own. Returns the phase it went on to.
	 */
	Phase loaded() throws InterruptedException {
		for (int i = 0; i < 2000 && phase() == Phase.INIT; i++) {
			Thread.sleep(10);
			game.render();
		}
		return phase();
	}

	void press(int x, int y, int button) {
		processor.touchDown(x, y, 0, button);
		frames(2);
	}

	void release(int x, int y, int button) {
		processor.touchUp(x, y, 0, button);
		frames(3);
	}

	void tap(int x, int y) {
		press(x, y, 0);
		release(x, y, 0);
	}

	/** Drags with the finger down from one point to the other. */
	void drag(int fromX, int fromY, int toX, int toY) {
		press(fromX, fromY, 0);
		for (int step = 1; step <= 4; step++) {
			processor.touchDragged(fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0);
			frames(1);
		}
		release(toX, toY, 0);
	}

	void key(int key) {
		keys.add(key);
		frames(2);
		keys.remove(key);
		frames(2);
	}

	MapRenderer screen() {
		return (MapRenderer) get(game, "screen");
	}

	/** Where the point of the map shows on the screen. */
	int screenX(float x, float y) {
		return screenX(screen(), x, y);
	}

	int screenY(float x, float y) {
		return screenY(screen(), x, y);
	}

	/** Where the point of the map shows on the map screen given. */
	static int screenX(MapRenderer screen, float x, float y) {
		return Math.round((IsoMath.toScreenX(x, y, 128) + ((Vector3) get(screen, "camera")).getX()) * screen.zoom);
	}

	static int screenY(MapRenderer screen, float x, float y) {
		return Math.round((IsoMath.toScreenY(x, y, 64) + ((Vector3) get(screen, "camera")).getY()) * screen.zoom);
	}

	void tapAt(float x, float y) {
		tap(screenX(x, y), screenY(x, y));
	}

	Phase phase() {
		return (Phase) get(screen(), "currentView");
	}

	/** A field the object keeps to itself. */
	static Object get(Object object, String name) {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
