/*
 * Builds a TutorialBubble from a three-step script and walks it through to the end. complete moves
 * on only when given the current step's id. moveTo places the pointer, the last step draws a Next
 * button, and a press and release on Next hides the bubble and clears its current id.
 */
package com.torteno.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torteno.ui.GdxTestHost;
import com.torteno.ui.GdxTestHost.RecordingBatch;
import org.junit.Test;

public class TutorialBubbleTest {
	/**
	 * Each row holds a step id, its text and a layout string.
	 */
	private static final String[][] SCRIPT = {
		{ "MoveMap", "MoveMap[i18n]: Drag the map to look around.", "C:0:T:20" },
		{ "SelectGround", "SelectGround[i18n]: Tap a tank to select it.", "L:10:B:-10" },
		{ "Done", "TutorialDone[i18n]: Well done!", "C:0:C:0" },
	};

	@Test
	public void bubbleWalksItsScriptAndNextEndsIt() {
		GdxTestHost.start("en");
		RecordingBatch batch = new RecordingBatch();
		TutorialBubble bubble = new TutorialBubble(SCRIPT, Theme.tutorialFont(), Theme.tutorialBackground(), Theme.tutorialNextButton(), Theme.tutorialPointer());
		// Sized to 800 by 480 before the first draw.
		bubble.resize(800, 480);
		assertEquals("MoveMap", bubble.currentId());
		assertFalse(bubble.isFinal());
		bubble.draw(batch);
		// The text block is centred at the top, and there is no Next button yet.
		assertEquals(150, batch.from(208, 1).get(0)[0]);
		assertEquals(20, batch.from(208, 1).get(0)[1]);
		assertTrue(batch.from(390, 1036).isEmpty());

		// A step counts only in its turn: the current line is finished by its own name.
		bubble.complete("SelectGround");
		bubble.complete("MoveMap");
		assertEquals("SelectGround", bubble.currentId());
		bubble.moveTo(400, 300);
		batch.draws.clear();
		bubble.draw(batch);
		assertEquals(10, batch.from(208, 1).get(0)[0]);
		int[] pointer = batch.from(549, 403).get(0);
		// The pointer's x is 400 minus half of 63, within 1 pixel, and its y lies between 220 and
		// 230.
		assertEquals(400 - 63 / 2, pointer[0], 1);
		assertTrue(pointer[1] <= 300 - 70 && pointer[1] >= 300 - 80);

		// With the pointer hidden, the final draw shows no pointer.
		bubble.hidePointer();
		bubble.complete("SelectGround");
		assertTrue(bubble.isFinal());
		batch.draws.clear();
		bubble.draw(batch);
		assertTrue(batch.from(549, 403).isEmpty());
		int[] next = batch.from(390, 1036).get(0);
		// A press alone keeps the bubble visible; the release on Next ends the tutorial.
		bubble.handleTouch(next[0] + 5, next[1] + 5, true);
		assertTrue(bubble.isVisible());
		bubble.handleTouch(next[0] + 5, next[1] + 5, false);
		assertNull(bubble.currentId());
		assertFalse(bubble.isFinal());
		assertFalse(bubble.isVisible());
	}
}
