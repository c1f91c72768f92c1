package com.torteno.render;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.lib.core.base.log.Logger;
import com.toolkit.core.util.math.MathUtil;
import com.torteno.game.BaseGame;
import com.torteno.panels.Theme;
import com.torteno.game.core.Assets;
import com.torteno.game.core.DebugFlags;
import com.torteno.ui.MultiTexture;
import com.torteno.ui.TexturePage;

/**
 * Base screen class for screen management.
 */
public abstract class BaseScreen {

    /** The game this screen belongs to. */
    private BaseGame game;

    /** Current width and height. */
    private int width, height;

    // button press tracking, counted in frames
    int leftPressFrame, rightPressFrame;
    /**
     * Press flags stay true until update() sees that the matching release frame has passed, so the
     * screen sees every click for at least two updates.
     */
    boolean leftPressed, rightPressed;
    int leftReleaseFrame, rightReleaseFrame;
    int touchX, touchY;
    int frameCount = 0;

    /**
     * Sets the game.
     * Also updates the input processor.
     * @param pGame The game.
     */
    public final void setGame(final BaseGame pGame) {
        this.game = pGame;
        // This replaces any earlier input processor, so only the screen most recently given a game
        // receives input.
        Gdx.input.setInputProcessor(new ScreenInputProcessor(this));
    }

    /** Is left mouse button or touch input pressed? */
    public boolean isLeftPressed() { return leftPressed; }

    /** Is right mouse button or touch input pressed? */
    public boolean isRightPressed() { return rightPressed; }

    /** @return Where the input is. */
    public int getTouchX() {
        // Raw input coordinates are divided by uiScale so they match the scaled size returned by
        // getWidth and getHeight.
        return MathUtil.toInt(touchX / uiScale);
    }
    public int getTouchY() {
        return MathUtil.toInt(touchY / uiScale);
    }

    /** The multiplier for adapting UI size based on pixel density. */
    private float uiScale = 1;

    /** Updates the size; on iOS it is adapted to the pixel density. */
    public final void resize(final int pWidth, final int pHeight) {
        width = pWidth;
        height = pHeight;

        // Adapting the UI to different pixel density (iOS only)
        uiScale = 1;
        // Example on iOS: a 1334 x 750 screen at density 2 gives 1334 / 2 = 667, which is under
        // 800. uiScale then becomes 1334 / 800 = 1.6675 and the logical size is 800 x 449.
        if (Gdx.app.getType() == ApplicationType.iOS) {

            uiScale = MathUtil.toInt(Gdx.graphics.getDensity());
            if (width / uiScale < 800) {
                uiScale = ((float) width) / 800;
            }
            width = (int) (width / uiScale);
            height = (int) (height / uiScale);

            Logger.log("Screen.resize(" + pWidth + ", " + pHeight + ") adjusted with scale factor " + uiScale + ".");
        }

        // layout() runs only after width, height and uiScale are final, so screens lay out against
        // the scaled size.
        layout();
    }

    /** Access to the head page from the current theme. */
    private static TexturePage headPages;
    private static String cacheKey;
    public final TexturePage getHeadPages() {
        // The page is static and shared by all screens, and it is rebuilt whenever the theme name
        // differs from the one it was built for. cacheKey is read only once headPages exists, so
        // its initial null is never compared.
        if (headPages == null || !cacheKey.equals(Theme.getLocaleSuffix())) {

            // switching theme
            disposeHeadPages();
            cacheKey = Theme.getLocaleSuffix();

            // high resolution: theme head files plus the heads texture
            if (Assets.highRes) {

                // all theme head files
                FileHandle[] headFiles = Theme.getTextureFiles();
                // One extra slot holds the heads texture, which goes last after all theme files.
                FileHandle[] files = new FileHandle[headFiles.length + 1];
                for (int i = 0; i < headFiles.length; ++i) {
                    files[i] = headFiles[i];
                }

                // adding the heads texture
                files[files.length - 1] = Assets.files().get(Assets.getFolder() + "texture_heads.png");

                // creating the head texture page (clamp to edge, linear filtering)
                headPages = new TexturePage(new MultiTexture(files, new int[] {0, 1359}, new int[]{1297, 1098}, GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, GL20.GL_LINEAR, GL20.GL_LINEAR), 2048);

            } else {

                // creating the head texture page from the theme files only
                headPages = new TexturePage(new MultiTexture(Theme.getTextureFiles(), new int[]{0}, new int[]{1297}, GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, GL20.GL_LINEAR, GL20.GL_LINEAR), 2048);

            }
        }
        return headPages;
    }
    public final void disposeHeadPages() {
        // Clearing the reference makes the next getHeadPages call rebuild the page.
        if (headPages != null) {
            headPages.dispose();
            headPages = null;
        }
    }

    /** @return Width. */
    public final int getWidth() { return width; }

    /** @return Height. */
    public final int getHeight() { return height; }

    /** Advances the frame counter and releases expired button presses. */
    public void update() {

        ++frameCount;

        // While a button is held its release frame is Integer.MAX_VALUE. The flag clears only
        // after a release has set a real frame and that frame has passed.
        if (leftReleaseFrame < frameCount) {
            leftPressed = false;
        }
        if (rightReleaseFrame < frameCount) {
            rightPressed = false;
        }

        // Debug options are reapplied every frame, and only on desktop.
        if (Gdx.app.getType() == ApplicationType.Desktop) {
            DebugFlags.apply(game.getDebugOptions());
        }
    }

    // link methods for screens to access the game properties
    public String getLanguage() { return game.getLanguage(); }
    public final void loadScreen(final String pScreenName) { game.loadScreen(pScreenName); }
    public final void pauseGame() { game.pause(); }
    public final void stopMusic() { game.stopMusic(); }


    // screen-specific layouts
    protected abstract void layout();

    // offsets provided by the game
    protected int getOffsetX(final int pX, final int pY) {
        return game.getOffsetX(pX, pY);
    }
    protected int getOffsetY(final int pX, final int pY) {
        return game.getOffsetY(pX, pY);
    }

    /** Menu background. */
    private static TexturePage menuBackgroundPage;
    protected final TexturePage getMenuBackground() {
        // Loaded on first use and then shared by all screens through the static field.
        if (menuBackgroundPage == null) {
            MultiTexture mt = new MultiTexture(Assets.files().get(Assets.getFolder() + "menu_background.png"), GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, GL20.GL_LINEAR, GL20.GL_LINEAR);
            menuBackgroundPage = new TexturePage(mt, 256);
        }
        return menuBackgroundPage;
    }
    protected final void disposeMenuBackground() {
        // On iOS the shared texture stays loaded and this call does nothing; the tiles and units
        // disposers follow the same rule.
        if (Gdx.app.getType() != ApplicationType.iOS) {
            menuBackgroundPage.dispose();
            menuBackgroundPage = null;
        }
    }

    /** Tiles texture. */
    private static MultiTexture tilesTexture;
    protected final MultiTexture getTilesTexture() {
        if (tilesTexture == null) {
            // clamp to edge, nearest filtering
            tilesTexture = new MultiTexture(
                    Assets.files().get(Assets.getFolder() + "texture_tiles.png"),
                    GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, GL20.GL_NEAREST, GL20.GL_NEAREST);
        }
        return tilesTexture;
    }
    protected final void disposeTilesTexture() {
        if (Gdx.app.getType() != ApplicationType.iOS) {
            tilesTexture.dispose();
            tilesTexture = null;
        }
    }

    /** Units and flags texture. */
    private static MultiTexture unitsTexture;
    protected final MultiTexture getUnitsTexture() {
        if (unitsTexture == null) {
            String flagsFile = "";
            // Only high-resolution assets use the plain flags file name. Otherwise a suffix
            // selects a different file.
            if (!Assets.highRes) {
                flagsFile = "_xxx";
            }
            // The units file comes first and the flags file second.
            unitsTexture = new MultiTexture(
                    new FileHandle[] { Assets.files().get(Assets.getFolder() + "texture_units.png"), Assets.files().get(Assets.getFolder() + "texture_flags" + flagsFile + ".png") },
                    new int[] {1792}, new int[] {1024},
                    GL20.GL_CLAMP_TO_EDGE, GL20.GL_CLAMP_TO_EDGE, GL20.GL_LINEAR, GL20.GL_LINEAR);
        }
        return unitsTexture;
    }
    protected final void disposeUnitsTexture() {
        if (Gdx.app.getType() != ApplicationType.iOS) {
            unitsTexture.dispose();
            unitsTexture = null;
        }
    }

    // essential callbacks
    public abstract BaseScreen createNextScreen();
    public abstract void show();
    public abstract void hide();
    public abstract void render();
    public abstract void dispose();

}
