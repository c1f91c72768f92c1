package com.torteno.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.lib.core.base.log.Logger;
import com.toolkit.base.content.text.Localizer;
import com.torteno.panels.Theme;
import com.torteno.ui.Alignment;
import com.torteno.ui.Button;
import com.torteno.ui.ButtonStyle;
import com.torteno.ui.Group;
import com.torteno.ui.Label;
import com.torteno.ui.TexturePage;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/**
 * The first screen: a column of buttons in the middle, one for each way to play.
 */
public class MainMenuScreen extends BaseScreen implements WidgetListener {

    /** The entries from top to bottom; a button's value is its index here. */
    private static final String[] ENTRIES = {
        "Scenario[i18n]: Scenario",
        "Campaign[i18n]: Campaign",
        "Tutorial[i18n]: Tutorial",
        "NetworkGame[i18n]: Network Game" };

    /** Free space between two buttons. */
    private static final int GAP = 16;

    private TexturePage page;
    private Group menu;
    /** The entry whose button was pressed and released in this frame, or -1. */
    private int chosen;

    @Override
    public void show() {
        ButtonStyle style = Theme.getBannerBack();
        menu = new Group();
        for (int i = 0; i < ENTRIES.length; ++i) {
            Label label = new Label(Theme.getDefaultFont(), true);
            label.setText(Localizer.translate(ENTRIES[i]));
            label.setMaxWidth(style.width);
            label.setAlignment(Alignment.CENTER);
            label.setY(16);
            Button button = new Button(style, label);
            button.setValue(i);
            button.setY(i * (style.height + GAP));
            menu.add(button);
        }
        // The HUD page is shared by the screens; each one that draws on it sets its own root.
        page = getHeadPages();
        page.setRoot(menu);
    }

    @Override
    protected void layout() {
        page.resize(getWidth(), getHeight());
        menu.update();
        menu.setX((getWidth() - menu.getWidth()) / 2);
        menu.setY((getHeight() - menu.getHeight()) / 2);
    }

    @Override
    public BaseScreen createNextScreen() {
        chosen = -1;
        menu.processTouch(this, getTouchX(), getTouchY(), isLeftPressed());
        if (chosen >= 0) {
            Logger.log("Menu " + Localizer.translate(ENTRIES[chosen]));
            // HAND-ON: entry 0 leads to new ScenarioScreen(ScenarioSession), 1 to new
            // CampaignScreen(), 2 to new LoadingScreen(TutorialGame, false) and 3 to new
            // LobbyScreen(). Those screens come with the menus and are not written yet, so the
            // menu stays.
        }
        return null;
    }

    @Override
    public void onEvent(Widget widget) {
        Theme.playClickSound();
        chosen = (Integer) widget.getValue();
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
