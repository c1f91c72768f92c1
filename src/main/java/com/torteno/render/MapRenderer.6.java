package com.torteno.render;

import com.badlogic.gdx.Gdx;
import com.torteno.core.config.GameSettings;
import com.torteno.core.config.Platform;
import com.torteno.core.gfx.DrawBatch;
import com.torteno.core.gfx.RenderContext;
import com.torteno.core.gl.DebugRenderer;
import com.torteno.core.gl.GlHandle;
import com.torteno.core.gl.GridMesh;
import com.torteno.core.gl.MessageOverlay;
import com.torteno.ui.MultiTexture;
import com.torteno.core.logic.IsoMath;
import com.torteno.core.logic.ai.AiPlayer;
import com.torteno.combat.unit.Sector;
import com.torteno.core.logic.ai.task.plan.SectorGroup;
import com.torteno.core.logic.ai.task.plan.SectorVector;
import com.torteno.core.logic.ai.tree.TickContext;
import com.torteno.core.logic.ai.tree.TreeContext;
import com.torteno.core.logic.ai.tree.TreeContextList;
import com.torteno.core.logic.control.GameController;
import com.torteno.game.GameListener;
import com.torteno.core.model.GameState;
import com.torteno.pathing.EntityPoint;
import com.torteno.core.model.map.MapCamera;
import com.torteno.core.model.map.MapPoint;
import com.torteno.pathing.TileMap;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.core.model.player.PlayerSession;
import com.torteno.combat.unit.Domain;
import com.torteno.core.model.unit.Landmark;
import com.torteno.combat.unit.Prioritized;
import com.torteno.core.model.unit.Projectile;
import com.torteno.core.model.unit.ProjectileList;
import com.torteno.core.model.unit.RenderQueue;
import com.torteno.combat.unit.SiteOccupant;
import com.torteno.core.model.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.WeaponType;
import com.torteno.core.ui.Hud;
import com.toolkit.core.debug.log.DebugLog;
import com.toolkit.core.util.math.MathUtil;
import com.toolkit.core.util.random.Rng;

import java.nio.Buffer;

/**
 * Draws the map view each frame: terrain, map sprites in three queued layers, shots, overlays,
 * target markers, optional AI debug data and the HUD.
 */
public final class MapRenderer extends BaseScreen {
    private final int[] levelColors = {-2097152, -16776992, -2096928, -2039808, -16719872, -16719648, -2039584, -16777216};
    private final float tileWidth;
    private final float tileHeight;
    private final long startTime;
    private final float boundsWidth;
    private final float boundsHeight;
    private final int halfTileSize;

    float scale;
    float alpha;

    private int frame;

    private UnitList highlightedUnits;
    UnitList selectedUnits;

    private DrawBatch batch;
    RenderContext renderContext;
    private MultiTexture cursorAnimation;
    private MultiTexture fontSmall;
    private GridMesh gridMesh;
    private int positionAttrib;
    private int texCoordAttrib;
    private int offsetUniform;
    private boolean useFloatVertices;
    private GlHandle lowerMesh;
    private GlHandle exitButton;
    private GlHandle senseVertices;
    private GlHandle musicButton;
    private GlHandle baseMesh;
    private GlHandle airMesh;
    private GlHandle markerBuffer;
    private GlHandle endTurnButton;
    private DebugRenderer shapeRenderer;
    private MessageOverlay message;
    private MapCamera camera;
    private int clipLeft;
    private int clipTop;
    private int clipRight;
    private int clipBottom;

    /**
     * This is the game time until which the timed marker is drawn. When markerUnit is set, its
     * position is used instead of markerX and markerY.
     */
    private float markerEndTime;
    private Unit markerUnit;
    private int markerX;
    private int markerY;

    // Elapsed time in nanoseconds.
    long elapsedNanos;
    // Animation time in milliseconds.
    private long animationTick;

    private boolean dragging;
    private boolean selectionBoxVisible;
    private int dragStartX;
    private int dragStartY;
    private int dragEndX;
    private int dragEndY;

    Hud hud;
    private RenderQueue m_lowerDone;
    private RenderQueue m_fontSmall;
    private RenderQueue m_hudReady;

    // Spawn blip timers.
    private Rng f_rng;
    /**
     * These are parallel per-slot arrays for the high-detail blips. An x of -1 hides the slot.
     */
    private long[] spawnTimes;
    private int[] spawnX;
    private int[] spawnY;

    private GameState gameState;
    private boolean enabled;
    private GameListener listener;
    /**
     * Float.MAX_VALUE means no shake is pending.
     */
    private float shakeStartTime;
    private MapPoint airPatrolObj;
    GameController game2;
    private AiPlayer[] aiPlayers;
    private int counter;
    private float timer;
    private ViewState viewState;

    /**
     * Renders a frame of the game.
     */
    @Override
    public void update() {
        // frame drives the overlay rebuild schedule below.
        frame++;

        // The viewport is rebuilt only when alpha differs from the applied scale.
        if (scale != alpha) {
            scale = alpha;
            rebuildViewport();
        }

        Gdx.gl20.glClear(Gdx.gl20.GL_COLOR_BUFFER_BIT);
        gridMesh.prepare();

        int spriteOffsetX;
        int spriteOffsetY;
        // At half scale one screen pixel spans two map pixels, so the scroll is cut to an even
        // value (13.7 becomes 12). This keeps sprites on whole screen pixels.
        if (scale == 0.5f) {
            spriteOffsetX = (int) camera.getScrollX() / 2 * 2;
            spriteOffsetY = (int) camera.getScrollY() / 2 * 2;
        } else {
            spriteOffsetX = (int) camera.getScrollX();
            spriteOffsetY = (int) camera.getScrollY();
        }
        // Shake the view horizontally for two seconds after the shake start time.
        if (shakeStartTime < Float.MAX_VALUE && !gameState.getStatus().getFinishedPlayers().contains(game2.getPlayer())) {
            float curPosition = gameState.getTime() - shakeStartTime;
            if (curPosition < 2.0f) {
                // The sign flips every 1/30 second. The amplitude 2 - curPosition is truncated to
                // int: at 0 s the offset is +-2, at 0.5 s it is +-1, and after the first second it
                // is 0.
                int offsetBit = (int) (gameState.getTime() * 30.0f) & 1;
                spriteOffsetX += (int) ((offsetBit == 0 ? -1 : 1) * (2.0f - curPosition));
            }
        }
        Gdx.gl20.glUniform2f(offsetUniform, spriteOffsetX, spriteOffsetY);
        clipLeft = -spriteOffsetX;
        clipTop = -spriteOffsetY;
        // The clip rectangle is in map pixels: the viewport size divided by scale, plus one. An
        // 800-wide viewport at scale 0.5 gives 1601.
        clipRight = (int) (clipLeft + getViewportWidth() / scale + 1.0f);
        clipBottom = (int) (clipTop + getViewportHeight() / scale + 1.0f);
        PlayerSession session = game2.getPlayer();
        // Without a player session, only the message overlay and the batch are drawn.
        if (session != null) {
            // Render the terrain.
            cursorAnimation.bind();
            lowerMesh.bind();
            // There are two vertex layouts. One uses 16-byte float vertices with texture
            // coordinates at offset 8. The other uses 6-byte vertices of two shorts followed by
            // two unsigned bytes at offset 4.
            if (useFloatVertices) {
                Gdx.gl20.glVertexAttribPointer(positionAttrib, 2, Gdx.gl20.GL_FLOAT, false, 16, 0);
                Gdx.gl20.glEnableVertexAttribArray(positionAttrib);
                Gdx.gl20.glVertexAttribPointer(texCoordAttrib, 2, Gdx.gl20.GL_FLOAT, false, 16, 8);
                Gdx.gl20.glEnableVertexAttribArray(texCoordAttrib);
            } else {
                Gdx.gl20.glVertexAttribPointer(positionAttrib, 2, Gdx.gl20.GL_SHORT, false, 6, 0);
                Gdx.gl20.glEnableVertexAttribArray(positionAttrib);
                Gdx.gl20.glVertexAttribPointer(texCoordAttrib, 2, Gdx.gl20.GL_UNSIGNED_BYTE, false, 6, 4);
                Gdx.gl20.glEnableVertexAttribArray(texCoordAttrib);
            }
            exitButton.bind();
            Gdx.gl20.glDrawElements(Gdx.gl20.GL_TRIANGLES, exitButton.getCount() / 2, Gdx.gl20.GL_UNSIGNED_SHORT, 0);
            Gdx.gl20.glDisableVertexAttribArray(positionAttrib);
            Gdx.gl20.glDisableVertexAttribArray(texCoordAttrib);

            // Render the map.
            fontSmall.bind();
            int curAnimationTick = (int) (animationTick / 100);
            TileMap tileMap = game2.getWorld().getTileMap();
            UnitList units = game2.getWorld().getUnits();
            int unitCount = units.size();

            // Walk the tiles diagonally, back to front, and queue what is visible.
            int x = tileMap.getWidth() - 1;
            int y = tileMap.getHeight() - 1;
            // Screen columns are 64 and rows 32 map pixels apart, half of a 128 by 64 tile. The
            // two-step margin also queues tiles just outside the clip rectangle.
            int leftLimit = clipLeft / 64 - 2;
            int topLimit = clipTop / 32 - 2;
            int rightLimit = clipRight / 64 + 2;
            int bottomLimit = clipBottom / 32 + 2;
            int startY = y;
            // Each inner pass keeps nextX + nextY fixed, so it walks one screen row (tileY) of the
            // diamond. The outer step lowers startY first and then x, so the sum drops by one per
            // pass. On a 3x3 map the passes are (2,2); (2,1),(1,2); (2,0),(1,1),(0,2);
            // (1,0),(0,1); (0,0). x then reaches -1 and the loop ends after all nine tiles.
            while (true) {
                int nextY = startY;
                int nextX = x;
                do {
                    int tileX = nextX - nextY;
                    int tileY = nextX + nextY;
                    if (tileX >= leftLimit && tileX <= rightLimit && tileY >= topLimit && tileY <= bottomLimit) {
                        // Queue the site, the structure and the visible units on the tile.
                        SiteOccupant siteOccupant = tileMap.getSite(nextX, nextY);
                        if (siteOccupant != null) {
                            m_fontSmall.add(siteOccupant);
                        }
                        Unit structure = tileMap.getStructure(nextX, nextY);
                        if (structure != null) {
                            m_fontSmall.add(structure);
                        }
                        UnitList tilesUnits = tileMap.getUnits(nextX, nextY);
                        for (int k = 0; k < tilesUnits.size(); k++) {
                            Unit unit = (Unit) tilesUnits.get(k);
                            // Units whose position refers to another unit are not queued here.
                            // UNDER units go into both the lower and the base queue, so
                            // drawUnitBase draws them in the lower layer and drawUnit draws them
                            // again in the base layer.
                            if (unit.getPosition().getUnit() == null && session.getVisibility().isVisible(unit)) {
                                switch (unit.getType().getLevel()) {
                                    case UNDER:
                                        m_lowerDone.add(unit);
                                        m_fontSmall.add(unit);
                                        break;
                                    case BASE:
                                        m_fontSmall.add(unit);
                                        break;
                                    case UPPER:
                                        m_hudReady.add(unit);
                                        break;
                                    default:
                                        DebugLog.warn("Level not implemented: " + unit.getType().getLevel());
                                        break;
                                }
                            }
                        }
                    }
                    // This check sits outside the tile bounds test. A waypoint marker of the
                    // player's own structure is therefore queued whenever the waypoint falls
                    // inside the clip rectangle, even if the structure's tile does not.
                    Unit structure = tileMap.getStructure(nextX, nextY);
                    if (structure != null && structure.getOwner() == session && structure.hasWaypoint()) {
                        EntityPoint target = structure.getWaypoint();
                        short targetX = (short) MathUtil.round(IsoMath.toScreenX(target.getX(), target.getY(), 128));
                        short targetY = (short) MathUtil.round(IsoMath.toScreenY(target.getX(), target.getY(), 64));
                        if (targetX >= clipLeft && targetX <= clipRight && targetY >= clipTop && targetY <= clipBottom) {
                            m_fontSmall.add(structure.getWaypointMarker());
                        }
                    }
                    nextY++;
                    nextX--;
                } while (nextY <= y && nextX >= 0);
                if (startY > 0) {
                    startY--;
                } else {
                    x--;
                }
                if (x < 0 || startY < 0) {
                    break;
                }
            }
            Prioritized queued;

            // Lower layer.
            while ((queued = m_lowerDone.poll()) != null) {
                drawUnitBase((Unit) queued, curAnimationTick);
            }

            // Render torpedo shots.
            for (int k = 0; k < unitCount; k++) {
                Unit unit = (Unit) units.get(k);
                if (unit.isFiring() && unit.getWeapon().getType() == WeaponType.TORPEDO) {
                    drawUnitShots(unit);
                }
            }

            if (GameSettings.isHighDetail()) {
                // Render animated blips on random empty tiles, one new tile per slot every second.
                for (int k = 0; k < spawnTimes.length; k++) {
                    // The slot time advances by exactly one second rather than jumping to now. A
                    // slot that fell several seconds behind therefore picks a new tile on every
                    // frame until it catches up.
                    if (spawnTimes[k] + 1000000000L < elapsedNanos) {
                        int newX = f_rng.nextInt(tileMap.getWidth());
                        int newY = f_rng.nextInt(tileMap.getHeight());
                        if (tileMap.isPassable(newX, newY) && tileMap.getSite(newX, newY) == null && tileMap.getStructure(newX, newY) == null
                                && tileMap.getUnits(newX, newY).size() == 0) {
                            spawnX[k] = newX;
                            spawnY[k] = newY;
                        } else {
                            spawnX[k] = -1;
                            spawnY[k] = -1;
                        }
                        spawnTimes[k] += 1000000000L;
                    }

                    if (spawnX[k] >= 0) {
                        // Each blip plays 7 frames of 140 ms, 980 ms in all, so it ends before the
                        // slot's next one-second turn. If the picked tile was not free, the slot
                        // stays hidden (-1) for that second.
                        int step = (int) ((elapsedNanos - spawnTimes[k]) / 1000000L / 140L);
                        if (step >= 0 && step < 7) {
                            drawSprite((int) IsoMath.toScreenX(spawnX[k] + 0.5f, spawnY[k] + 0.5f, 128) - 8,
                                    (int) IsoMath.toScreenY(spawnX[k] + 0.5f, spawnY[k] + 0.5f, 64) - 8,
                                    step * 16 + 176, k % 3 * 16 + 1216, 16, 16);
                        }
                    }
                }
            }

            // Draw overlays for unit selections.
            boolean allowMove = canMoveSelection();
            for (int k = 0; k < selectedUnits.size(); k++) {
                Unit unit = (Unit) selectedUnits.get(k);
                drawUnitOverlays(unit, allowMove, true, selectedUnits.size() <= 1, curAnimationTick);
            }

            // Draw overlays for highlighted units.
            for (int k = 0; k < highlightedUnits.size(); k++) {
                Unit unit = (Unit) highlightedUnits.get(k);
                drawUnitOverlays(unit, false, false, false, curAnimationTick);
            }

            if (airPatrolObj != null) {
                short sx = (short) MathUtil.round(IsoMath.toScreenX(airPatrolObj.getX(), airPatrolObj.getY(), 128));
                int sy = (short) MathUtil.round(IsoMath.toScreenY(airPatrolObj.getX(), airPatrolObj.getY(), 64));
                // The cycle is 6 steps of 160 ms. Steps 4 and 5 map back to frames 2 and 1, which
                // gives the sequence 0,1,2,3,2,1.
                int alertIdx = (int) (animationTick / 160) % 6;
                if (alertIdx < 4) {
                    sy -= 24;
                    drawSprite(sx - 48, sy, alertIdx * 96 + 384, 1024, 96, 48);
                } else {
                    sy -= 24;
                    drawSprite(sx - 48, sy, (6 - alertIdx) * 96 + 384, 1024, 96, 48);
                }
            }

            // Base layer.
            while ((queued = m_fontSmall.poll()) != null) {
                if (queued.isSite()) {
                    drawStructureEffects((SiteOccupant) queued);
                } else if (queued.isLandmark()) {
                    drawLandmark((Landmark) queued, curAnimationTick);
                } else {
                    drawUnit((Unit) queued, curAnimationTick);
                }
            }

            // Render all other shots.
            for (int k = 0; k < unitCount; k++) {
                Unit unit = (Unit) units.get(k);
                if (unit.isFiring() && unit.getWeapon().getType() != WeaponType.TORPEDO) {
                    drawUnitShots(unit);
                }
            }
            if (GameSettings.isHighDetail()) {
                ProjectileList projectiles = gameState.getProjectiles();
                for (int k = 0; k < projectiles.size(); k++) {
                    drawBird((Projectile) projectiles.get(k));
                }
            }

            // Upper layer.
            while ((queued = m_hudReady.poll()) != null) {
                drawUnit((Unit) queued, curAnimationTick);
            }

            // Selection box.
            if (selectionBoxVisible && dragging) {
                // The margin is 8 on desktop and 24 elsewhere. The box is normalised so its width
                // and height stay positive whichever way the drag went.
                int margin = (!Platform.isDesktop() ? 16 : 0) + 8;
                int boxX;
                int boxWidth;
                if (dragStartX < dragEndX) {
                    boxX = dragStartX - margin;
                    boxWidth = dragEndX - dragStartX + margin + margin;
                } else {
                    boxX = dragEndX - margin;
                    boxWidth = dragStartX - dragEndX + margin + margin;
                }
                int boxY;
                int boxHeight;
                if (dragStartY < dragEndY) {
                    boxY = dragStartY - margin;
                    boxHeight = dragEndY - dragStartY + margin + margin;
                } else {
                    boxY = dragEndY - margin;
                    boxHeight = dragStartY - dragEndY + margin + margin;
                }
                int screenX = boxX - spriteOffsetX;
                int screenY = boxY - spriteOffsetY;
                drawStretchedSprite(screenX + 1, screenY + 1, boxWidth - 1, boxHeight - 1, 304, 1232, 16, 16);
                // Edges are 16-wide strips centred on the box border, hence the -8 shifts. The
                // fill is inset by one pixel.
                drawStretchedSprite(screenX - 8, screenY, 16, boxHeight, 336, 1232, 16, 16);
                drawStretchedSprite(screenX + boxWidth - 8, screenY, 16, boxHeight, 336, 1232, 16, 16);
                drawStretchedSprite(screenX, screenY - 8, boxWidth, 16, 352, 1216, 16, 16);
                drawStretchedSprite(screenX, screenY + boxHeight - 8, boxWidth, 16, 352, 1216, 16, 16);
            }

            // Flush data to the screen.
            flushSprites();

            cursorAnimation.bind();
            if (session.isInfluenceShown()) {
                // Render the area of influence color.
                baseMesh.bind();
                OccupancyGrid grid = session.getVisibility();
                int size = grid.getWidth() * grid.getHeight();
                if (GameSettings.isHighDetail()) {
                    // Rebuild everything every 16th frame.
                    if ((frame & 0xf) == 0) {
                        rebuildOverlayBuffer(0, size);
                    }
                } else {
                    // Rebuild 64 entries every other frame.
                    if ((frame & 1) == 0) {
                        // parts is the ceiling of size / 64, and each rebuild frame moves on to
                        // the next part. A 1000-tile grid gives 16 parts, the last starting at 960
                        // with 40 entries, so the whole buffer is refreshed every 32 frames.
                        int parts = ((size - 1) / 64) + 1;
                        int part = (frame >> 1) % parts;
                        int offset = part * 64;
                        rebuildOverlayBuffer(offset, offset + 64 > size ? size - offset : 64);
                    }
                }
                if (useFloatVertices) {
                    Gdx.gl20.glVertexAttribPointer(positionAttrib, 2, Gdx.gl20.GL_FLOAT, false, 16, 0);
                    Gdx.gl20.glEnableVertexAttribArray(positionAttrib);
                    Gdx.gl20.glVertexAttribPointer(texCoordAttrib, 2, Gdx.gl20.GL_FLOAT, false, 16, 8);
                    Gdx.gl20.glEnableVertexAttribArray(texCoordAttrib);
                } else {
                    Gdx.gl20.glVertexAttribPointer(positionAttrib, 2, Gdx.gl20.GL_SHORT, false, 6, 0);
                    Gdx.gl20.glEnableVertexAttribArray(positionAttrib);
                    Gdx.gl20.glVertexAttribPointer(texCoordAttrib, 2, Gdx.gl20.GL_UNSIGNED_BYTE, false, 6, 4);
                    Gdx.gl20.glEnableVertexAttribArray(texCoordAttrib);
                }
                airMesh.bind();
                Gdx.gl20.glDrawElements(Gdx.gl20.GL_TRIANGLES, airMesh.getCount() / 2, Gdx.gl20.GL_UNSIGNED_SHORT, 0);
                Gdx.gl20.glDisableVertexAttribArray(positionAttrib);
                Gdx.gl20.glDisableVertexAttribArray(texCoordAttrib);
            }
            if (session.isSenseShown()) {
                // Render the area of remote-sense color.
                senseVertices.bind();
                OccupancyGrid grid = session.getVisibility();
                int size = grid.getWidth() * grid.getHeight();
                if (GameSettings.isHighDetail()) {
                    // Rebuild everything every 16th frame.
                    if ((frame & 0xf) == 0) {
                        rebuildTileBuffer(0, size);
                    }
                } else {
                    // Rebuild 64 entries every other frame.
                    if ((frame & 1) == 1) {
                        int parts = ((size - 1) / 64) + 1;
                        int part = (frame >> 1) % parts;
                        int offset = part * 64;
                        rebuildTileBuffer(offset, offset + 64 > size ? size - offset : 64);
                    }
                }
                if (useFloatVertices) {
                    Gdx.gl20.glVertexAttribPointer(positionAttrib, 2, Gdx.gl20.GL_FLOAT, false, 16, 0);
                    Gdx.gl20.glEnableVertexAttribArray(positionAttrib);
                    Gdx.gl20.glVertexAttribPointer(texCoordAttrib, 2, Gdx.gl20.GL_FLOAT, false, 16, 8);
                    Gdx.gl20.glEnableVertexAttribArray(texCoordAttrib);
                } else {
                    Gdx.gl20.glVertexAttribPointer(positionAttrib, 2, Gdx.gl20.GL_SHORT, false, 6, 0);
                    Gdx.gl20.glEnableVertexAttribArray(positionAttrib);
                    Gdx.gl20.glVertexAttribPointer(texCoordAttrib, 2, Gdx.gl20.GL_UNSIGNED_BYTE, false, 6, 4);
                    Gdx.gl20.glEnableVertexAttribArray(texCoordAttrib);
                }
                musicButton.bind();
                Gdx.gl20.glDrawElements(Gdx.gl20.GL_TRIANGLES, musicButton.getCount() / 2, Gdx.gl20.GL_UNSIGNED_SHORT, 0);
                Gdx.gl20.glDisableVertexAttribArray(positionAttrib);
                Gdx.gl20.glDisableVertexAttribArray(texCoordAttrib);
            }
            if ((selectedUnits.size() > 0 && ((Unit) selectedUnits.get(0)).getTarget() != null) || markerEndTime > gameState.getTime()) {
                // Render the target markers of the selected units and the timed marker.
                Buffer buffer = markerBuffer.getBuffer();
                buffer.clear();
                for (int k = 0; k < selectedUnits.size(); k++) {
                    Unit unit = (Unit) selectedUnits.get(k);
                    if (unit.getTarget() != null) {
                        EntityPoint target = unit.getTarget();
                        short targetX = (short) MathUtil.round(IsoMath.toScreenX(target.getX(), target.getY(), 128));
                        short targetY = (short) MathUtil.round(IsoMath.toScreenY(target.getX(), target.getY(), 64));
                        int markerIdx = (int) (animationTick / 120) % 6;
                        boolean crosshairs = (unit.getTarget().getUnit() != null && unit.getTarget().getUnit().isEnemyOf(unit)) || unit.isTargetLocked();
                        // Marker frames are 80 wide and there are six of them, so the crosshair
                        // strip starts 480 to the right, just after the plain strip. A marker on a
                        // unit is raised by that unit's height times halfTileSize.
                        putQuad(buffer, targetX - 41, targetY - 72 - (unit.getTarget().getUnit() != null ? (int) (unit.getTarget().getUnit().getType().getHeight() * halfTileSize) : 0), markerIdx * 80 + (crosshairs ? 480 : 0), 768, 80, 64);
                    }
                }
                if (markerEndTime > gameState.getTime()) {
                    int tx;
                    int ty;
                    if (markerUnit == null) {
                        tx = markerX;
                        ty = markerY;
                    } else {
                        float offset = markerUnit.getType().getDomain() == Domain.AIR ? 0.9f : 0.0f;
                        tx = (int) IsoMath.toScreenX(markerUnit.getPosition().getX() - offset, markerUnit.getPosition().getY() - offset, 128);
                        ty = (int) IsoMath.toScreenY(markerUnit.getPosition().getX() - offset, markerUnit.getPosition().getY() - offset, 64);
                    }
                    tx -= 64;
                    putQuad(buffer, tx, ty - 32, 896, 320, 128, 64);
                }
                if (useFloatVertices) {
                    // position() counts 4-byte floats. A quad is 4 vertices of 4 floats, which is
                    // 16 units or 64 bytes, and it takes 6 indices for its two triangles.
                    int count = buffer.position() / 16;
                    if (count > 0) {
                        markerBuffer.bind();
                        buffer.flip();
                        markerBuffer.upload(0, count * 64);
                        Gdx.gl20.glVertexAttribPointer(positionAttrib, 2, Gdx.gl20.GL_FLOAT, false, 16, 0);
                        Gdx.gl20.glEnableVertexAttribArray(positionAttrib);
                        Gdx.gl20.glVertexAttribPointer(texCoordAttrib, 2, Gdx.gl20.GL_FLOAT, false, 16, 8);
                        Gdx.gl20.glEnableVertexAttribArray(texCoordAttrib);
                        endTurnButton.bind();
                        Gdx.gl20.glDrawElements(Gdx.gl20.GL_TRIANGLES, count * 6, Gdx.gl20.GL_UNSIGNED_SHORT, 0);
                        Gdx.gl20.glDisableVertexAttribArray(positionAttrib);
                        Gdx.gl20.glDisableVertexAttribArray(texCoordAttrib);
                    }
                } else {
                    // In the short layout a quad is 4 vertices of 6 bytes, which is 12 units of
                    // buffer position or 24 bytes.
                    int count = buffer.position() / 12;
                    if (count > 0) {
                        markerBuffer.bind();
                        buffer.flip();
                        markerBuffer.upload(0, count * 24);
                        Gdx.gl20.glVertexAttribPointer(positionAttrib, 2, Gdx.gl20.GL_SHORT, false, 6, 0);
                        Gdx.gl20.glEnableVertexAttribArray(positionAttrib);
                        Gdx.gl20.glVertexAttribPointer(texCoordAttrib, 2, Gdx.gl20.GL_UNSIGNED_BYTE, false, 6, 4);
                        Gdx.gl20.glEnableVertexAttribArray(texCoordAttrib);
                        endTurnButton.bind();
                        Gdx.gl20.glDrawElements(Gdx.gl20.GL_TRIANGLES, count * 6, Gdx.gl20.GL_UNSIGNED_SHORT, 0);
                        Gdx.gl20.glDisableVertexAttribArray(positionAttrib);
                        Gdx.gl20.glDisableVertexAttribArray(texCoordAttrib);
                    }
                }
            }
            if (shapeRenderer != null && aiPlayers != null) {
                shapeRenderer.begin();
                for (int k = 0; k < aiPlayers.length; k++) {
                    AiPlayer player = aiPlayers[k];
                    // levelColors holds eight entries, so aiPlayers may hold at most eight players
                    // here.
                    int color = levelColors[k];

                    // Render data about the player.
                    int lineHeight = (int) (20.0f / scale);
                    shapeRenderer.drawText(lineHeight, (k + 6) * lineHeight, "P" + player.getPlayer().getNumber() + " M" + player.getPlayer().getFunds().getAmount(), (int) (lineHeight * 0.8), color);

                    // Render data from the context stack, top to bottom.
                    TreeContextList contextList = player.getContexts();
                    for (int ctxIdx = 0; ctxIdx < contextList.size(); ctxIdx++) {
                        // Ticks are read with the context index, so the tick list must be at least
                        // as long as the context list.
                        TickContext tickContext = (TickContext) player.getTicks().get(ctxIdx);
                        TreeContext treeContext = ((TreeContext) contextList.get(ctxIdx)).resolve(tickContext);

                        Sector sector = tickContext.getTask();
                        MapPoint source = sector.getSource();
                        if (source != null) {
                            // Render data about the task.
                            drawTileCross(source, color);
                            drawLineBetween(source, sector.getGoal().getLocation(), color);

                            // Render data about the groups.
                            SectorVector vector = sector.getGroups();
                            EntityPoint lastPoint = null;
                            for (int g = 0; g < vector.size(); g++) {
                                SectorGroup group = (SectorGroup) vector.get(g);
                                Unit leader = group.getLeader();
                                if (leader == null) {
                                    continue;
                                }
                                EntityPoint location = group.getLeader().getPosition();
                                drawTriangle(location, color);
                                drawLineBetween(location, treeContext.getTargetPoint(), color);
                                // lastPoint is set only for group 0. Later groups are linked to
                                // the first group's leader, and to nothing if that group had no
                                // leader.
                                if (g == 0) {
                                    lastPoint = location;
                                } else if (lastPoint != null) {
                                    drawLineBetween(location, lastPoint, color);
                                }

                                // Link every other unit of the group to its leader.
                                UnitList members = group.getMembers();
                                for (int u = 0; u < members.size(); u++) {
                                    Unit member = (Unit) members.get(u);
                                    if (member == leader) {
                                        continue;
                                    }
                                    drawTileOutline(member.getPosition(), color);
                                    drawLineBetween(location, member.getPosition(), color);
                                }
                                // Group 0 is also linked back to the task source, by way of its
                                // destination when it has one.
                                if (group.getDestination() != null) {
                                    drawLineBetween(location, group.getDestination(), color);
                                    if (g == 0) {
                                        drawLineBetween(group.getDestination(), source, color);
                                    }
                                } else if (g == 0) {
                                    drawLineBetween(location, source, color);
                                }
                            }
                        }
                    }
                }
                shapeRenderer.end();
            }

            hud.render();
        }

        message.render();
        this.batch.flush();
        super.update();
    }
}
