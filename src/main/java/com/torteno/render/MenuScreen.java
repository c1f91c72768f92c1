package com.torteno.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.toolkit.base.content.text.Localizer;
import com.torteno.panels.Theme;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.ButtonStyle;
import com.torteno.ui.Group;
import com.torteno.ui.Label;
import com.torteno.ui.Spinner;
import com.torteno.ui.TexturePage;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/**
 * A menu: a column of texts, spinners and buttons in the middle of the screen. A button's value
 * tells the screen it leads to.
 */
public abstract class MenuScreen extends BaseScreen implements WidgetListener {
	/** Free space between two rows. */
	private static final int GAP = 16;
	/** Longer texts wrap at this width. */
	private static final int TEXT_WIDTH = 480;

	private TexturePage page;
	private Group menu;
	/** Where the next row goes. */
	private int bottom;
	/** The value of the button pressed and released in this frame, or -1. */
	private int chosen;

	/**
	 * Adds the rows from top to bottom.
	 */
	protected abstract void build();

	/**
	 * The screen that the button with this value leads to, or null to stay.
	 */
	protected abstract BaseScreen choose(int value);

	protected final void addText(String text) {
		Label label = new Label(Theme.getDefaultFont(), true);
		label.setText(Localizer.translate(text));
		label.setMaxWidth(TEXT_WIDTH);
		label.setAlignment(Alignment.CENTER);
		addRow(label);
	}

	protected final void addButton(String text, int value) {
		ButtonStyle style = Theme.getBannerBack();
		Label label = new Label(Theme.getDefaultFont(), true);
		label.setText(Localizer.translate(text));
		label.setMaxWidth(style.width);
		label.setAlignment(Alignment.CENTER);
		label.setY(16);
		Button button = new Button(style, label);
		button.setValue(value);
		addRow(button);
	}

	/**
	 * The items are i18n texts.
	 */
	protected final Spinner addSpinner(String[] items, int selected) {
		Spinner spinner = new Spinner(Theme.getSlotFrameA(), Theme.getSlotFrameB(), Theme.getDefaultFont(), 8);
		String[] texts = new String[items.length];
		for (int i = 0; i < items.length; ++i) {
			texts[i] = Localizer.translate(items[i]);
		}
		spinner.setItems(texts);
		spinner.setSelectedIndex(selected);
		addRow(spinner);
		return spinner;
	}

	/**
	 * The column's middle is the group's origin, so each row stands centred on it.
	 */
	private void addRow(Widget row) {
		row.update();
		row.setX(-row.getWidth() / 2);
		row.setY(bottom);
		bottom += row.getHeight() + GAP;
		menu.add(row);
	}

	@Override
	public void show() {
		menu = new Group();
		bottom = 0;
		build();
		// The HUD page is shared by the screens; each one that draws on it sets its own root.
		page = getHeadPages();
		page.setRoot(menu);
	}

	@Override
	protected void layout() {
		page.resize(getWidth(), getHeight());
		menu.update();
		menu.setX(getWidth() / 2);
		menu.setY((getHeight() - menu.getHeight()) / 2);
	}

	@Override
	public BaseScreen createNextScreen() {
		chosen = -1;
		menu.processTouch(this, getTouchX(), getTouchY(), isLeftPressed());
		return chosen >= 0 ? choose(chosen) : null;
	}

	/**
	 * A spinner keeps its choice and is centred again for its new width; a button is chosen.
	 */
	@Override
	public void onEvent(Widget widget) {
		Theme.playClickSound();
		if (widget instanceof Spinner) {
			widget.update();
			widget.setX(-widget.getWidth() / 2);
		} else {
			chosen = (Integer) widget.getValue();
		}
	}

	@Override
	public void render() {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		page.render();
		update();
	}

	/** The shared page is left to the next screen, which sets its own root. */
	@Override
	public void hide() {
	}

	/** The widgets hold nothing to release. */
	@Override
	public void dispose() {
	}
}
