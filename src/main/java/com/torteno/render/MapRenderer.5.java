package com.torteno.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g;
import com.torteno.game.assets.Atlas;
import com.torteno.game.logic.session.Game;
import com.torteno.panels.DeployPanel;
import com.torteno.game.panels.FooterPanel;
import com.torteno.game.panels.HealthBar;
import com.torteno.panels.InfoPanel;
import com.torteno.game.panels.MapInput;
import com.torteno.game.panels.MenuPanel;
import com.torteno.game.panels.MessagePanel;
import com.torteno.panels.OptionDialog;
import com.torteno.game.panels.PickPanel;
import com.torteno.panels.PlayerSelectScreen;
import com.torteno.panels.StatisticsScreen;
import com.torteno.panels.SwitchPanel;
import com.torteno.panels.TutorialBubble;
import com.torteno.panels.UnitCommandPanel;
import com.torteno.panels.UnitSelectionPanel;
import com.torteno.panels.UnitStatusPanel;
import com.torteno.ui.Label;
import com.torteno.game.ui.MapShader;
import com.torteno.ui.ShapeBatch;
import com.torteno.ui.TexturePage;
import com.torteno.game.world.WorldState;
import com.torteno.pathing.TileMap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Screen that sizes the map view and lays out every overlay panel whenever the screen size
 * changes.
 */
public final class MapRenderer extends BaseScreen
{
    @Override
    protected void layout()
    {
        g gl = Gdx.h;
        int width = getWidth();
        int height = getHeight();
        // The viewport takes the real backbuffer size, while the layout below uses this screen's
        // own width and height.
        gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        updateProjection();
        TileMap map = game2.getWorld().getTileMap();
        // Pixel width of the map's diamond, half of 128 per tile of width plus height; a 10x10 map
        // gives 20 * 128 / 2 = 1280.
        frameIndex = (map.getWidth() + map.getHeight()) * 128 / 2;
        int k = map.getWidth();
        // Pixel height on the same scale at 64 per tile; a 10x10 map gives 640.
        frameCount2 = ((map.getHeight() + k) * 64) / 2;
        // Camera x bounds let the map's centre move a quarter screen past either side; width 800
        // and map 1280 give -40 and 840.
        minCameraX = (width * 3) / 4 - frameIndex / 2;
        maxCameraX = width / 4 + frameIndex / 2;
        hudRenderer.resize(width, height);
        inputHandler.setViewport(width, height, frameIndex, frameCount2);
        commandPanel.resize(width, height);
        infoButtons.setX(0.0F);
        infoButtons.setY(0.0F);
        debugLabel.setX(220.0F);
        debugLabel.setY(6.0F);
        healthBar.setX(width - 255);
        healthBar.setY(0.0F);
        menuPanel.setX((width - menuPanel.getWidth()) / 2.0F);
        menuPanel.setY((height - menuPanel.getHeight()) / 2.0F);
        quitDialog.setX((width - quitDialog.getWidth()) / 2.0F);
        quitDialog.setY((height - quitDialog.getHeight()) / 2.0F);
        pickPanel.setX((width - pickPanel.getWidth()) / 2.0F);
        pickPanel.setY((height - pickPanel.getHeight()) / 2.0F);
        waitPanel.setX((width - waitPanel.getWidth()) / 2.0F);
        waitPanel.setY((height - waitPanel.getHeight()) / 2.0F);
        initPanel.setX((width - initPanel.getWidth()) / 2.0F);
        initPanel.setY((height - initPanel.getHeight()) / 2.0F);
        infoPanel.setX((width - infoPanel.getWidth()) / 2.0F);
        infoPanel.setY((height - infoPanel.getHeight()) / 2.0F);
        buttonPanel2.resize(width, height);
        buttonPanel2.setX((width - buttonPanel2.getWidth()) / 2.0F);
        buttonPanel2.setY((height - buttonPanel2.getHeight()) / 2.0F);
        donePanel.setX((width - donePanel.getWidth()) / 2.0F);
        donePanel.setY((height - donePanel.getHeight()) / 2.0F);
        redoPanel.setX((width - redoPanel.getWidth()) / 2.0F);
        redoPanel.setY((height - redoPanel.getHeight()) / 2.0F);
        quitPanel.setX((width - quitPanel.getWidth()) / 2.0F);
        quitPanel.setY((height - quitPanel.getHeight()) / 2.0F);
        buttonPanel.setX(0.0F);
        // Centres the panel in the space above a 122 pixel strip, counting it 74 pixels shorter;
        // height 600 and panel 274 give y = 261.
        buttonPanel.setY(122 + (height - 122 - (buttonPanel.getHeight() - 74)) / 2.0F);
        bottomBar.setX(0.0F);
        bottomBar.setY(122 + (height - 122 - (bottomBar.getHeight() - 74)) / 2.0F);
        infoPanel2.setX(0.0F);
        infoPanel2.setY(122 + (height - 122 - (infoPanel2.getHeight() - 74)) / 2.0F);
        footerPanel.setX(0.0F);
        footerPanel.setY(122 + (height - 122 - (footerPanel.getHeight() - 74)) / 2.0F);
        // Centres horizontally in the space right of a 245 pixel strip.
        hudPanel.setX((width - 245 - hudPanel.getWidth()) / 2.0F + 245.0F);
        hudPanel.setY(height - hudPanel.getHeight());
        connectionStatus.setX(5.0F);
        connectionStatus.setY(infoButtons.getHeight() + 10.0F);
        // Runs only after every panel has its position.
        setMode(game2.getMode());
    }

    private int clipRight;
    float zoom;
    private float minCameraX;
    private float maxCameraX;
    private int frameIndex;
    private int frameCount2;
    private int gapX, gapY;
    private int aiIndex;
    private float accumulator;

    private InfoPanel infoButtons;
    private MenuPanel menuPanel;
    private MessagePanel infoPanel;
    private FooterPanel footerPanel;
    private UnitCommandPanel bottomBar;
    private MessagePanel waitPanel;
    private PickPanel pickPanel;
    private PlayerSelectScreen initPanel;
    private OptionDialog quitDialog;
    private StatisticsScreen buttonPanel2;
    private SwitchPanel donePanel;
    private OptionDialog redoPanel;
    private OptionDialog quitPanel;
    private UnitStatusPanel infoPanel2;
    private DeployPanel buttonPanel;
    UnitSelectionPanel hudPanel;
    MapInput inputHandler;
    HealthBar healthBar;
    TutorialBubble commandPanel;
    private TexturePage hudRenderer;
    private Label connectionStatus;
    private ShapeBatch debugBatch;
    private Label debugLabel;
    Atlas soundManager;
    private WorldState worldState;
    Game game2;

    private void updateProjection()
    {
        g gl = Gdx.h;
        int i = getWidth();
        int j = getHeight();
        if (debugBatch != null)
        {
            // Gives the debug batch the zoomed size, so zoom 2 on 800x600 becomes 400x300.
            debugBatch.resize((int)(i / zoom), (int)(j / zoom));
        }
        inputHandler.setZoom(zoom);
        float k = zoom * 2.0F;
        // orthographic projection scaled by the zoom factor
        FloatBuffer floatbuffer = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // With k = 2 * zoom, x runs from 0..width/zoom to -1..1 and y from 0..height/zoom to
        // 1..-1; width 800, zoom 2 sends x = 400 to 4 * 400 / 800 - 1 = 1.
        floatbuffer.put(new float[] {
            k / i, 0.0F, 0.0F, -1F, 0.0F, -k / j, 0.0F, 1.0F, 0.0F, 0.0F, -1F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F
        });
        ((Buffer) floatbuffer).flip();
        // glUniform calls apply to the program in use, so binding must come first.
        gridMesh.bind();
        gl.glUniformMatrix4fv(gapY, 1, false, floatbuffer);
        gl.glUniform1i(gapX, 0);
    }

    private MapShader gridMesh;
}
