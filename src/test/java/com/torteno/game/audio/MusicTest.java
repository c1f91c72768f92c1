/*
 * Tests Music's playlist and single-file playback against a libGDX Audio replaced by a
 * java.lang.reflect.Proxy. Every track that proxy creates is itself a proxy Music. It records the
 * file name when played and the flag passed to setLooping, and it keeps the completion listener. A
 * test can then end the current track by calling ending.onCompletion(playing). start swaps
 * Gdx.audio after GdxTestHost.start, and stop restores it.
 */
package com.torteno.game.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.torteno.ui.GdxTestHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicTest {
	private final List<String> played = new ArrayList<String>();
	private final List<Boolean> looping = new ArrayList<Boolean>();
	/**
	 * The latest completion listener registered on any track; each registration replaces it.
	 */
	private com.badlogic.gdx.audio.Music.OnCompletionListener ending;
	/**
	 * The track most recently played, passed back to the listener to simulate its end.
	 */
	private com.badlogic.gdx.audio.Music playing;
	/**
	 * The real Audio, saved so that stop can put it back.
	 */
	private Audio audio;

	/** libGDX's audio, whose tracks report what they play and end when the test says. */
	@Before
	public void start() {
		GdxTestHost.start("en");
		audio = Gdx.audio;
		// Every Audio call is treated as creating music, with the FileHandle in args[0].
		Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] { Audio.class }, (proxy, method, args) -> {
			String name = ((FileHandle) args[0]).name();
			// A one-element array lets the track's own handler refer to the proxy that is being
			// created.
			com.badlogic.gdx.audio.Music[] track = new com.badlogic.gdx.audio.Music[1];
			track[0] = (com.badlogic.gdx.audio.Music) Proxy.newProxyInstance(Audio.class.getClassLoader(),
					new Class<?>[] { com.badlogic.gdx.audio.Music.class }, (p, m, a) -> {
						switch (m.getName()) {
						case "play":
							played.add(name);
							playing = track[0];
							break;
						case "setLooping":
							looping.add((Boolean) a[0]);
							break;
						case "setOnCompletionListener":
							ending = (com.badlogic.gdx.audio.Music.OnCompletionListener) a[0];
							break;
						default:
						}
						// Returns false or 0 for boolean and float methods, so unboxing those
						// results does not fail on null.
						return m.getReturnType() == boolean.class ? false : m.getReturnType() == float.class ? 0f : null;
					});
			return track[0];
		});
	}

	@After
	public void stop() {
		Gdx.audio = audio;
	}

	@Test
	public void aPlaylistPlaysItsTracksRoundAndRound() {
		Music music = new Music(Arrays.asList(Gdx.files.internal("a.mp3"), Gdx.files.internal("b.mp3")));
		music.play();
		// Each completion advances the playlist: a, then b, then back to a.
		ending.onCompletion(playing);
		ending.onCompletion(playing);
		assertEquals(Arrays.asList("a.mp3", "b.mp3", "a.mp3"), played);
		// The playlist never turns looping on for a track.
		assertTrue(looping.stream().noneMatch(loop -> loop));
	}

	@Test
	public void oneFilePlaysOnceOrLoopsByItself() {
		// The first file plays once without looping; ending it must not start it again.
		new Music(Gdx.files.internal("end.mp3"), false).playMusic(0.5f);
		ending.onCompletion(playing);
		new Music(Gdx.files.internal("song.mp3"), true).play();
		assertEquals(Arrays.asList("end.mp3", "song.mp3"), played);
		assertEquals(Arrays.asList(false, true), looping);
	}
}
