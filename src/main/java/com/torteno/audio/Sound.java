package com.torteno.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * A short sound effect, held in memory and played over whatever else is playing.
 */
public class Sound {
	private final com.badlogic.gdx.audio.Sound sound;

	public Sound(FileHandle file) {
		sound = Gdx.audio.newSound(file);
	}

	public void play() {
		sound.play();
	}

	public void dispose() {
		sound.dispose();
	}
}
