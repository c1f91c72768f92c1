package com.torteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torteno.panels.OptionDialog;
import com.torteno.panels.Theme;
import com.torteno.ui.GdxTestHost.RecordingBatch;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WidgetTest {
	/**
	 * JUnit makes a new test instance for each test, so this list always starts empty.
	 */
	private final List<Widget> sources = new ArrayList<Widget>();
	private final WidgetListener listener = new WidgetListener() {
		@Override
		public void onEvent(Widget source) {
			sources.add(source);
		}
	};
	private RecordingBatch batch;

	@Before
	public void start() {
		GdxTestHost.start("en");
		batch = new RecordingBatch();
	}

	/**
	 * The last argument of processTouch says whether the pointer is down, so a click is a press
	 * followed by a release at the same point.
	 */
	private void click(Widget widget, float x, float y) {
		widget.processTouch(listener, x, y, true);
		widget.processTouch(listener, x, y, false);
	}

	@Test
	public void spinnerStepsThroughItsItemsAndStopsAtTheEnds() {
		Spinner spinner = new Spinner(Theme.getSlotFrameA(), Theme.getSlotFrameB(), Theme.getDefaultFont());
		spinner.setItems(new String[] { "Easy", "Normal", "Hard" });
		spinner.update();
		// Ten pixels inside the right edge. The check keeps this point well apart from the
		// left-hand click at x = 10.
		float right = spinner.getWidth() - 10;
		assertTrue(right > 96);

		click(spinner, right, 10);
		assertEquals(1, spinner.getSelectedIndex());
		assertSame(spinner, sources.get(0));
		// Index 1 goes to 2 with a second event. At the last item, the third click changes nothing
		// and fires nothing, so sources stays at 2.
		click(spinner, right, 10);
		click(spinner, right, 10);
		assertEquals(2, spinner.getSelectedIndex());
		assertEquals(2, sources.size());
		click(spinner, 10, 10);
		assertEquals(1, spinner.getSelectedIndex());

		// At the first item the left arrow shows its disabled image.
		spinner.setSelectedIndex(0);
		spinner.draw(batch);
		assertEquals(1, batch.from(340, 678).size());
		assertEquals(1, batch.from(193, 629).size());
	}

	@Test
	public void toggleButtonFlipsOnEveryClick() {
		ToggleButton button = new ToggleButton(Theme.getScrollFrames());
		button.update();
		click(button, 5, 5);
		assertEquals(1, sources.size());
		button.draw(batch);
		// The look frames sit 49 px apart from x = 1116. After one click the button shows frame 4,
		// at x = 1312.
		assertEquals(1, batch.from(1116 + 4 * 49, 506).size());

		// Held down, it shows the look it is about to take.
		button.processTouch(listener, 5, 5, true);
		button.draw(batch);
		// While held down, the button shows frame 2. The release then fires the second event and
		// returns the look to frame 0.
		assertEquals(1, batch.from(1116 + 2 * 49, 506).size());
		button.processTouch(listener, 5, 5, false);
		assertEquals(2, sources.size());
		button.draw(batch);
		assertEquals(1, batch.from(1116, 506).size());
	}

	@Test
	public void buttonClicksOnlyWhenEnabledAndReleasedInside() {
		Button button = new Button(Theme.getIconBackLeft());
		button.setValue(7);
		button.update();
		button.setEnabled(false);
		click(button, 5, 5);
		assertTrue(sources.isEmpty());
		button.draw(batch);
		assertEquals(1, batch.from(243, 433).size());

		button.setEnabled(true);
		button.processTouch(listener, 5, 5, true);
		// Enabling again, as panels do every frame, keeps the press.
		button.setEnabled(true);
		// The press was inside but the release is outside, since the button is narrower than 80
		// px, so no event fires.
		button.processTouch(listener, 90, 5, false);
		assertTrue(sources.isEmpty());
		button.processTouch(listener, 5, 5, true);
		button.setEnabled(true);
		button.processTouch(listener, 5, 5, false);
		assertEquals(1, sources.size());
		assertFalse(button.contains(80, 5));
	}

	@Test
	public void labelWrapsAtSpacesKeepsBreaksAndAlignsEachLine() {
		Label label = new Label(Theme.getDefaultFont());
		label.setMaxWidth(120);
		label.setAlignment(Alignment.RIGHT);
		label.setText("one two three four five\nsix");
		label.update();
		assertEquals(120, Math.round(label.getWidth()));
		int lines = Math.round(label.getHeight()) / Theme.getDefaultFont().getLineHeight();
		assertTrue(lines >= 3);
		label.draw(batch);
		// Every line ends at the right edge, and "six" stands alone on the last line.
		int last = 0;
		for(int[] draw : batch.draws) {
			last = Math.max(last, draw[1]);
			// Two pixels of slack allow for Math.round on both x and width.
			assertTrue(draw[0] + draw[2] <= 122);
		}
		int onLast = 0;
		for(int[] draw : batch.draws) {
			// Draws within 10 px of the largest y make up the last line. Three of them means only
			// the letters of "six".
			if(draw[1] > last - 10) {
				onLast++;
			}
		}
		assertEquals(3, onLast);
	}

	@Test
	public void dialogTextScrollsWithADragAndFlingsOnAfterTheRelease() throws InterruptedException {
		StringBuilder text = new StringBuilder();
		for(int i = 0; i < 40; i++) {
			text.append("Line ").append(i).append('\n');
		}
		OptionDialog dialog = new OptionDialog("Help", text.toString(), new String[] { "OK" });
		float top = top(dialog);

		// Dragging from 220 to 150 in 10 px steps, with a pause before each move, lets the
		// scroller measure speed. The text top should then follow the 70 px drag to within 1 px.
		dialog.processTouch(listener, 150, 220, true);
		for(int y = 210; y >= 150; y -= 10) {
			Thread.sleep(15);
			dialog.processTouch(listener, 150, y, true);
		}
		assertEquals(top - 70, top(dialog), 1);
		Thread.sleep(15);
		dialog.processTouch(listener, 150, 140, false);
		float released = top(dialog);
		// Calls with the pointer up keep the fling moving, so the text must move on more than 10
		// px after the release. A drag is not a click, so no event fires.
		for(int i = 0; i < 5; i++) {
			Thread.sleep(15);
			dialog.processTouch(listener, 150, 140, false);
		}
		assertTrue(top(dialog) < released - 10);
		assertTrue(sources.isEmpty());
	}

	@Test
	public void texturePageDrawsItsWidgetsThroughGl() {
		TexturePage page = new TexturePage(GdxTestHost.hudPage(), 2048);
		page.resize(800, 480);
		page.render();
		// The baseline is taken after a render with no root, so only the dialog's draws are
		// counted. GdxTestHost.drawn is static and grows across tests.
		int before = GdxTestHost.drawn.size();
		Group root = new Group();
		root.add(new OptionDialog("Help", "Text", new String[] { "OK" }));
		page.setRoot(root);
		page.render();
		// The scroller clips its text, which sends what came before it.
		assertEquals(before + 3, GdxTestHost.drawn.size());
		page.dispose();
	}

	/**
	 * Top of the highest glyph drawn from the default font's page, which is the dialog's text.
	 */
	private float top(Widget dialog) {
		// Earlier draws are cleared so that only this frame counts.
		batch.draws.clear();
		dialog.draw(batch);
		int top = Integer.MAX_VALUE;
		for(int[] draw : batch.draws) {
			// Source rows from 1297 down hold the font page, matching the offset hudPage passes.
			// The smallest y is the highest glyph, and the result stays Integer.MAX_VALUE if no
			// glyph is drawn.
			if(draw[5] >= 1297) {
				top = Math.min(top, draw[1]);
			}
		}
		return top;
	}
}
