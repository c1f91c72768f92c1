package com.torteno.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.lib.core.base.log.Logger;
import com.lib.core.base.platform.PlatformExtension;
import com.lib.core.base.platform.PlatformService;
import com.lib.core.commerce.license.License;
import com.lib.core.commerce.market.Store;
import com.toolkit.base.content.text.Localizer;
import com.torteno.render.BaseScreen;
import com.torteno.render.MainMenuScreen;

/**
 * The game on any platform. It sets up the texts and opens the main menu; then every frame the
 * current screen picks the screen to hand on to and draws. A platform's binding gives the
 * language, links and services.
 */
public abstract class BaseGame implements ApplicationListener {
	/**
	 * Map pixels per touch pixel; the map screen scales the pointer by it.
	 */
	public static float pixelSize = 1;

	private final Store market;
	private final License license;
	private BaseScreen screen;
	private BaseScreen loaded;

	/**
	 * Runs before libGDX is set up, so it touches nothing of Gdx.
	 */
	protected BaseGame(Store market, License license) {
		this.market = market;
		this.license = license;
	}

	/**
	 * Two-letter code of the player's language, like "en".
	 */
	public abstract String getLanguage();

	public abstract boolean isDesktop();

	public abstract PlatformService getPlatformService();

	/**
	 * Null where the platform has none.
	 */
	public abstract PlatformExtension getPlatformExtension();

	public abstract void openUrl(String url);

	/**
	 * Called first when the game is created.
	 */
	public abstract void prepare();

	/**
	 * Called last when the game is disposed.
	 */
	public abstract void cleanup();

	@Override
	public void create() {
		prepare();
		// Theme loads its fonts when first touched and picks them by language, so the texts come
		// first; the assets are read through libGDX's files, which are set up by now.
		Localizer.init(getLanguage());
		setScreen(new MainMenuScreen());
	}

	@Override
	public void resize(int width, int height) {
		screen.resize(width, height);
	}

	/**
	 * The screen hands on first, then the screen now current draws. Screens advance their own
	 * frame counter as they draw.
	 */
	@Override
	public void render() {
		BaseScreen next = screen.createNextScreen();
		if (next == null) {
			next = loaded;
		}
		loaded = null;
		if (next != null) {
			setScreen(next);
		}
		screen.render();
	}

	/**
	 * The screens keep their state while the game is paused; libGDX stops the frames.
	 */
	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		if (screen != null) {
			screen.hide();
			screen.disposeHeadPages();
			screen.dispose();
			screen = null;
		}
		cleanup();
	}

	/**
	 * The options applied to the debug switches every frame on a desktop: on there.
	 */
	public Boolean getDebugOptions() {
		return isDesktop();
	}

	/**
	 * Hands on, at the next frame, to the screen of the render package with that class name, made by
	 * its constructor without arguments.
	 */
	public void loadScreen(String name) {
		try {
			loaded = (BaseScreen) Class.forName(BaseScreen.class.getPackage().getName() + "." + name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No screen " + name, e);
		}
	}

	/**
	 * The game plays no music of its own; each screen stops its own.
	 */
	public void stopMusic() {
	}

	/**
	 * The screens fill the whole surface, so no point is offset.
	 */
	public int getOffsetX(int x, int y) {
		return 0;
	}

	public int getOffsetY(int x, int y) {
		return 0;
	}

	/**
	 * The old screen is hidden and disposed; the new one gets the game and input, is shown and then
	 * laid out at the surface's size.
	 */
	private void setScreen(BaseScreen next) {
		if (screen != null) {
			screen.hide();
			screen.dispose();
		}
		screen = next;
		Logger.log("Screen " + next.getClass().getSimpleName());
		next.setGame(this);
		next.show();
		next.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}
}
