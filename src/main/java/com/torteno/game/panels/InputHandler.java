package com.torteno.game.panels;

import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.game.engine.IsoMath;
import com.torteno.game.engine.control.Game;
import com.torteno.game.session.Player;
import com.torteno.panels.Theme;
import com.torteno.pathing.TileMap;
import com.torteno.ui.Batch;
import com.torteno.ui.Region;
import com.torteno.ui.Widget;
import com.torteno.ui.WidgetListener;

/**
 * The minimap, drawn in the diamond of the HealthBar frame: a dot for each unit the player sees,
 * in its owner's colour, and the box of the map that the screen shows. The map screen reads taps
 * on it itself.
 */
public class InputHandler extends Widget {
    private static final int WIDTH = 220;
    private static final int HEIGHT = 110;
    /** Inner parts of the HUD's plain button images: grey for units nobody owns, light blue. */
    private static final Region NEUTRAL = new Region(247, 437, 4, 4);
    private static final Region VIEW = new Region(85, 437, 4, 4);

    private final Game game;
    private int screenWidth;
    private int screenHeight;
    private float zoom = 1.0f;
    private int offsetX;
    private int offsetY;

    public InputHandler(Game game) {
        this.game = game;
        setWidth(WIDTH);
        setHeight(HEIGHT);
    }

    /**
     * The screen's size and the map's in map pixels; the frame sits at the screen's top right.
     */
    public void setViewport(int screenWidth, int screenHeight, int mapWidth, int mapHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        setX(screenWidth - 255 + 22);
        setY(10);
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * The camera: map pixels are drawn offset by it.
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * The minimap holds nothing of GL's.
     */
    public void dispose() {
    }

    @Override
    public boolean processTouch(WidgetListener listener, float touchX, float touchY, boolean down) {
        return false;
    }

    @Override
    public void update() {
    }

    @Override
    protected void drawAt(Batch batch, float x, float y) {
        Player player = game.getPlayer();
        TileMap map = game.getWorld().getTileMap();
        float left = getX() + x;
        float top = getY() + y;
        UnitList units = game.getWorld().getUnits();
        for (int i = 0; i < units.size(); i++) {
            Unit unit = units.get(i);
            if (player != null && player.getGrid().isVisibleTo(unit)) {
                Region dot = unit.getOwner() == null ? NEUTRAL : Theme.getLevelIcon(unit.getOwner().getTemplate());
                float fx = unit.getPosition().getX() / map.getWidth();
                float fy = unit.getPosition().getY() / map.getHeight();
                batch.draw(left + IsoMath.toScreenX(fx, fy, WIDTH) + WIDTH / 2 - 2, top + IsoMath.toScreenY(fx, fy, HEIGHT) - 2,
                        4, 4, dot.x + 4, dot.y + 4, 4, 4, getZIndex());
            }
        }
        // The corners of the screen on the map, in map pixels, then as minimap points.
        float[] corners = { -offsetX, -offsetY, -offsetX + screenWidth / zoom, -offsetY + screenHeight / zoom };
        float[] box = new float[4];
        for (int i = 0; i < 4; i += 2) {
            float fx = IsoMath.toTileX(corners[i], corners[i + 1], 128, 64) / map.getWidth();
            float fy = IsoMath.toTileY(corners[i], corners[i + 1], 128, 64) / map.getHeight();
            box[i] = Math.max(0, Math.min(WIDTH, IsoMath.toScreenX(fx, fy, WIDTH) + WIDTH / 2));
            box[i + 1] = Math.max(0, Math.min(HEIGHT, IsoMath.toScreenY(fx, fy, HEIGHT)));
        }
        batch.draw(left + box[0], top + box[1], box[2] - box[0], 1, VIEW.x, VIEW.y, VIEW.width, VIEW.height, getZIndex());
        batch.draw(left + box[0], top + box[3], box[2] - box[0], 1, VIEW.x, VIEW.y, VIEW.width, VIEW.height, getZIndex());
        batch.draw(left + box[0], top + box[1], 1, box[3] - box[1], VIEW.x, VIEW.y, VIEW.width, VIEW.height, getZIndex());
        batch.draw(left + box[2], top + box[1], 1, box[3] - box[1], VIEW.x, VIEW.y, VIEW.width, VIEW.height, getZIndex());
    }
}
