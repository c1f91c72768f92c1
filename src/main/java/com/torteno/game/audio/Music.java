package com.torteno.game.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.Collections;
import java.util.List;

/**
 * Streamed music: a playlist whose tracks follow each other round and round, or one file played
 * once or looped.
 */
public final class Music {
	private final List<FileHandle> tracks;
	private final boolean looping;
	private com.badlogic.gdx.audio.Music current;
	private int index;
	private float volume;

	public Music(List<FileHandle> playlist) {
		this.tracks = playlist;
		this.looping = true;
	}

	public Music(FileHandle file, boolean looping) {
		this.tracks = Collections.singletonList(file);
		this.looping = looping;
	}

	/**
	 * Plays at full volume.
	 */
	public void play() {
		playMusic(1.0f);
	}

	/**
	 * Plays from the first track at the volume, 0 to 1. An empty playlist plays nothing.
	 */
	public void playMusic(float volume) {
		this.volume = volume;
		index = 0;
		start();
	}

	private void start() {
		stop();
		if (index >= tracks.size()) {
			return;
		}
		current = Gdx.audio.newMusic(tracks.get(index));
		current.setVolume(volume);
		// A single file loops by itself; a playlist moves on to the next track when one ends.
		current.setLooping(looping && tracks.size() == 1);
		current.setOnCompletionListener(new com.badlogic.gdx.audio.Music.OnCompletionListener() {
			@Override
			public void onCompletion(com.badlogic.gdx.audio.Music music) {
				if (looping && tracks.size() > 1) {
					index = (index + 1) % tracks.size();
					start();
				}
			}
		});
		current.play();
	}

	public void stop() {
		if (current != null) {
			current.stop();
			current.dispose();
			current = null;
		}
	}

	public void dispose() {
		stop();
	}
}
