package com.torteno.game.engine;

import com.torteno.combat.util.ProgressListener;
import com.torteno.game.MapGenerator;

/**
 * Builds a world's path tables away from the screen's thread, so the map screen can show how far
 * it has come.
 */
public final class LoadProgress implements ProgressListener {
	private final MapGenerator world;
	private volatile float progress;
	private volatile boolean done;

	public LoadProgress(MapGenerator world) {
		this.world = world;
	}

	/**
	 * Starts the build; isDone turns true once the world can be updated.
	 */
	public void finishLoading() {
		Thread builder = new Thread(new Runnable() {
			@Override
			public void run() {
				world.buildMap(LoadProgress.this);
				done = true;
			}
		}, "MapBuilder");
		builder.setDaemon(true);
		builder.start();
	}

	public boolean isDone() {
		return done;
	}

	/**
	 * From 0 to 1.
	 */
	public float getProgress() {
		return progress;
	}

	@Override
	public void setProgress(float progress) {
		this.progress = progress;
	}
}
