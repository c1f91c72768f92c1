package com.torteno.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.lib.core.util.math.MathUtil;
import com.torteno.core.assets.Atlas;
import com.torteno.ui.GlBuffer;
import com.torteno.ui.ShapeBatch;
import com.torteno.core.logic.IsoMath;
import com.torteno.core.logic.session.Game;
import com.torteno.game.MapGenerator;
import com.torteno.pathing.Point;
import com.torteno.pathing.Vector3;
import com.torteno.game.session.OccupancyGrid;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws the isometric map as two per-tile layers kept in GL buffers and rebuilt by range, plus a
 * queue of textured quads flushed through rotating buffers, plus debug shapes. useFloatVertices
 * chooses 4 floats or 3 shorts per vertex for the layers and the queue.
 */
public final class MapRenderer extends BaseScreen {
    /**
     * The clip bounds are inclusive and are checked only by addQuad and addQuadUV.
     */
    private int clipLeft;
    private int clipRight;
    private int clipTop;
    private int clipBottom;

    private int positionAttrib;
    private int texCoordAttrib;
    private boolean useFloatVertices;

    /**
     * Holds queued quads at 3 shorts per vertex: x, y and the texture coordinate packed by
     * encodeTexCoord. batchStart is the next free slot and stays a multiple of 12.
     */
    private short[] batchScratch;
    private int batchStart;
    private int batchLimit;
    private int batchIndex;

    private GlBuffer[] batchVertices;
    private GlBuffer[] batchIndices;

    private GlBuffer lowerMesh;
    private GlBuffer gridVertices;
    private ShapeBatch debugBatch;

    Atlas atlas;

    private Vector3 camera;
    private MapGenerator mapGenerator;

    Game game2;

    private final float scale;

    /**
     * The text starts 25 left of and 16 below the tile's projected point, at size 16, and is
     * shifted by the camera offset.
     */
    private final void drawLabel(Point point, String text, int color) {
        int screenX = MathUtil.toInt(IsoMath.toScreenX(point.x(), point.y(), 128) - 25.0f);
        int screenY = MathUtil.toInt(IsoMath.toScreenY(point.x(), point.y(), 64) + 16.0f);
        this.debugBatch.drawText(screenX + this.camera.offsetX(), screenY + this.camera.offsetY(), text, 16, color);
    }

    /**
     * Draws an axis-aligned 32×16 box centered on the tile's projected point.
     */
    private final void drawTileOutline(Point point, int color) {
        float halfWidth = IsoMath.toScreenX(point.x(), point.y(), 128);
        float halfHeight = IsoMath.toScreenY(point.x(), point.y(), 64);
        int left = MathUtil.toInt(halfWidth - 16.0f);
        int top = MathUtil.toInt(halfHeight - 8.0f);
        int right = MathUtil.toInt(16.0f + halfWidth);
        int bottom = MathUtil.toInt(8.0f + halfHeight);
        this.drawLine(left, top, right, top, color);
        this.drawLine(right, top, right, bottom, color);
        this.drawLine(right, bottom, left, bottom, color);
        this.drawLine(left, bottom, left, top, color);
    }

    /**
     * Draws the two diagonals of a 50×24 box centered on the tile's projected point.
     */
    private final void drawCross(Point point, int color) {
        float halfWidth = IsoMath.toScreenX(point.x(), point.y(), 128);
        float halfHeight = IsoMath.toScreenY(point.x(), point.y(), 64);
        int left = MathUtil.toInt(halfWidth - 25.0f);
        int top = MathUtil.toInt(halfHeight - 12.0f);
        int right = MathUtil.toInt(25.0f + halfWidth);
        int bottom = MathUtil.toInt(12.0f + halfHeight);
        this.drawLine(left, top, right, bottom, color);
        this.drawLine(left, bottom, right, top, color);
    }

    /**
     * Draws a triangle with a 50-wide base 12 below the tile's projected point and its apex 16
     * above it. yBottom and bottom hold the same value.
     */
    private final void drawTriangle(Point point, int color) {
        float halfWidth = IsoMath.toScreenX(point.x(), point.y(), 128);
        float halfHeight = IsoMath.toScreenY(point.x(), point.y(), 64);
        int left = MathUtil.toInt(halfWidth - 25.0f);
        int yBottom = MathUtil.toInt(halfHeight + 12.0f);
        int right = MathUtil.toInt(25.0f + halfWidth);
        int bottom = MathUtil.toInt(12.0f + halfHeight);
        int centerX = MathUtil.toInt(halfWidth);
        int top = MathUtil.toInt(halfHeight - 16.0f);
        this.drawLine(left, yBottom, right, bottom, color);
        this.drawLine(right, bottom, centerX, top, color);
        this.drawLine(centerX, top, left, yBottom, color);
    }

    /**
     * The endpoints are truncated with plain casts, not MathUtil.toInt.
     */
    private final void drawLineBetween(Point from, Point to, int color) {
        this.drawLine((int) IsoMath.toScreenX(from.x(), from.y(), 128),
                (int) IsoMath.toScreenY(from.x(), from.y(), 64),
                (int) IsoMath.toScreenX(to.x(), to.y(), 128),
                (int) IsoMath.toScreenY(to.x(), to.y(), 64),
                color);
    }

    /**
     * Callers pass map screen coordinates. The camera offset is added here once per endpoint, so
     * callers must not add it themselves.
     */
    private final void drawLine(int x1, int y1, int x2, int y2, int color) {
        this.debugBatch.drawLine(x1 + camera.offsetX(), y1 + camera.offsetY(), x2 + camera.offsetX(), y2 + camera.offsetY(), color);
    }

    /**
     * Rewrites tiles start to start + count - 1 of the lower mesh. Every tile writes exactly four
     * vertices, even an empty one, so tile i always sits at i times the per-tile size and a range
     * can be uploaded alone. The buffer is filled from position 0 and holds only that range.
     */
    private final void rebuildTileBuffer(int start, int count) {
        if (useFloatVertices) {
            FloatBuffer buffer = (FloatBuffer) lowerMesh.getBuffer();
            buffer.position(0);
            buffer.limit(count * 4 * (2 + 2));
            int end = start + count;
            OccupancyGrid grid = this.game2.getWorld().getGrid();

            for (int i = start; i < end; ++i) {
                int x = i % grid.width();
                // Corner lookups reach x + 1 and y + 1, so the last column and row query corners
                // at index width and height.
                int y = i / grid.height();
                // one bit per tile corner that is not set
                int cornerMask = 0
                        | (grid.firstLayerAt(x + 0, y + 0) ? 0 : (1 << 0))
                        | (grid.firstLayerAt(x + 1, y + 0) ? 0 : (1 << 1))
                        | (grid.firstLayerAt(x + 1, y + 1) ? 0 : (1 << 2))
                        | (grid.firstLayerAt(x + 0, y + 1) ? 0 : (1 << 3));
                // The mask picks one of 16 atlas cells of 128×64: 8 per row, with masks 8 to 15 on
                // the second row, starting at y 640. Mask 11 gives x 384 and y 704.
                int tileOffsetX = cornerMask % 8 * 128;
                int tileOffsetY = cornerMask >= 8 ? 64 : 0;
                int texY = 640 + tileOffsetY;

                // Mask 0 means all four corners are set. Nothing is drawn there, but the slot
                // still needs its four vertices.
                if (cornerMask > 0) {
                    // The quad is 128×64, with its left edge 64 left of the projected point, so it
                    // is centered horizontally on that point.
                    int tileX = (short) ((int) IsoMath.toScreenX(x, y, 128)) - 64;
                    short tileY = (short) ((int) IsoMath.toScreenY(x, y, 64));
                    buffer.put((short) tileX);
                    buffer.put(tileY);
                    buffer.put(this.tileIndex(tileOffsetX, texY) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX, texY) & 0xFF00) >>> 8);
                    buffer.put((short) (tileX + 128));
                    buffer.put(tileY);
                    buffer.put(this.tileIndex(tileOffsetX + 128, texY) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX + 128, texY) & 0xFF00) >>> 8);
                    buffer.put((short) (tileX + 128));
                    buffer.put((short) (tileY + 64));
                    buffer.put(this.tileIndex(tileOffsetX + 128, texY + 64) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX + 128, texY + 64) & 0xFF00) >>> 8);
                    buffer.put((short) tileX);
                    buffer.put((short) (tileY + 64));
                    buffer.put(this.tileIndex(tileOffsetX, texY + 64) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX, texY + 64) & 0xFF00) >>> 8);
                } else {
                    // empty tile: tiny quad parked far off-screen
                    buffer.put((short) -30000);
                    buffer.put((short) -30001);
                    buffer.put(this.tileIndex(tileOffsetX, texY) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX, texY) & 0xFF00) >>> 8);
                    buffer.put((short) -29999);
                    buffer.put((short) -30001);
                    buffer.put(this.tileIndex(tileOffsetX + 16, texY) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX + 16, texY) & 0xFF00) >>> 8);
                    buffer.put((short) -29999);
                    buffer.put((short) -30000);
                    buffer.put(this.tileIndex(tileOffsetX + 16, texY + 16) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX + 16, texY + 16) & 0xFF00) >>> 8);
                    buffer.put((short) -30000);
                    buffer.put((short) -30000);
                    buffer.put(this.tileIndex(tileOffsetX, texY + 16) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX, texY + 16) & 0xFF00) >>> 8);
                }
            }
            buffer.flip();
            // 4 vertices × 4 floats × 4 bytes = 64 bytes per tile, so start 10 begins at byte 640.
            int offset = start * 4 * (2 + 2) * 4;
            int size = count * 4 * (2 + 2) * 4;
            lowerMesh.upload(offset, size);
        } else {
            ShortBuffer buffer = (ShortBuffer) lowerMesh.getBuffer();
            buffer.position(0);
            buffer.limit(count * 4 * (2 + 1));
            int end = start + count;
            OccupancyGrid grid = this.game2.getWorld().getGrid();

            for (int i = start; i < end; ++i) {
                int x = i % grid.width();
                int y = i / grid.height();
                int cornerMask = 0
                        | (grid.firstLayerAt(x + 0, y + 0) ? 0 : (1 << 0))
                        | (grid.firstLayerAt(x + 1, y + 0) ? 0 : (1 << 1))
                        | (grid.firstLayerAt(x + 1, y + 1) ? 0 : (1 << 2))
                        | (grid.firstLayerAt(x + 0, y + 1) ? 0 : (1 << 3));
                int tileOffsetX = cornerMask % 8 * 128;
                int tileOffsetY = cornerMask >= 8 ? 64 : 0;
                int texY = 640 + tileOffsetY;

                if (cornerMask > 0) {
                    int tileX = (short) ((int) IsoMath.toScreenX(x, y, 128)) - 64;
                    short tileY = (short) ((int) IsoMath.toScreenY(x, y, 64));
                    buffer.put((short) tileX);
                    buffer.put(tileY);
                    buffer.put(this.tileIndex(tileOffsetX, texY));
                    buffer.put((short) (tileX + 128));
                    buffer.put(tileY);
                    buffer.put(this.tileIndex(tileOffsetX + 128, texY));
                    buffer.put((short) (tileX + 128));
                    buffer.put((short) (tileY + 64));
                    buffer.put(this.tileIndex(tileOffsetX + 128, texY + 64));
                    buffer.put((short) tileX);
                    buffer.put((short) (tileY + 64));
                    buffer.put(this.tileIndex(tileOffsetX, texY + 64));
                } else {
                    buffer.put((short) -30000);
                    buffer.put((short) -30001);
                    buffer.put(this.tileIndex(tileOffsetX, texY));
                    buffer.put((short) -29999);
                    buffer.put((short) -30001);
                    buffer.put(this.tileIndex(tileOffsetX + 16, texY));
                    buffer.put((short) -29999);
                    buffer.put((short) -30000);
                    buffer.put(this.tileIndex(tileOffsetX + 16, texY + 16));
                    buffer.put((short) -30000);
                    buffer.put((short) -30000);
                    buffer.put(this.tileIndex(tileOffsetX, texY + 16));
                }
            }
            buffer.flip();
            // 4 vertices × 3 shorts × 2 bytes = 24 bytes per tile, so start 10 begins at byte 240.
            int offset = start * 4 * (2 + 1) * 2;
            int size = count * 4 * (2 + 1) * 2;
            lowerMesh.upload(offset, size);
        }
    }

    /**
     * Uses the same layout and fixed per-tile slots as rebuildTileBuffer, but writes gridVertices,
     * with cells starting at y 512. The second-layer mask is used only where at least one
     * first-layer corner is set.
     */
    private final void rebuildOverlayBuffer(int start, int count) {
        if (this.useFloatVertices) {
            FloatBuffer buffer = (FloatBuffer) this.gridVertices.getBuffer();
            buffer.position(0);
            buffer.limit(count * 4 * (2 + 2));
            int end = start + count;
            OccupancyGrid grid = this.game2.getWorld().getGrid();

            for (int i = start; i < end; ++i) {
                int tileX = i % grid.width();
                int tileY = i / grid.height();
                int mask = 0
                        | (grid.firstLayerAt(tileX + 0, tileY + 0) ? 0 : (1 << 0))
                        | (grid.firstLayerAt(tileX + 1, tileY + 0) ? 0 : (1 << 1))
                        | (grid.firstLayerAt(tileX + 1, tileY + 1) ? 0 : (1 << 2))
                        | (grid.firstLayerAt(tileX + 0, tileY + 1) ? 0 : (1 << 3));
                // no overlay where none of the four corners is set in the first layer
                if (mask == 15) {
                    mask = 0;
                } else {
                    // Bits mark corners missing from the second layer. A result of 0 means all
                    // four are present, and the tile gets the parked quad.
                    mask = 0
                            | (grid.secondLayerAt(tileX + 0, tileY + 0) ? 0 : (1 << 0))
                            | (grid.secondLayerAt(tileX + 1, tileY + 0) ? 0 : (1 << 1))
                            | (grid.secondLayerAt(tileX + 1, tileY + 1) ? 0 : (1 << 2))
                            | (grid.secondLayerAt(tileX + 0, tileY + 1) ? 0 : (1 << 3));
                }

                int tileOffsetX = mask % 8 * 128;
                int tileOffsetY = mask >= 8 ? 64 : 0;
                int texY = 512 + tileOffsetY;

                if (mask > 0) {
                    int originX = (short) ((int) IsoMath.toScreenX(tileX, tileY, 128)) - 64;
                    short originY = (short) ((int) IsoMath.toScreenY(tileX, tileY, 64));
                    buffer.put((short) originX);
                    buffer.put(originY);
                    buffer.put(this.tileIndex(tileOffsetX, texY) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX, texY) & 0xFF00) >>> 8);
                    buffer.put((short) (originX + 128));
                    buffer.put(originY);
                    buffer.put(this.tileIndex(tileOffsetX + 128, texY) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX + 128, texY) & 0xFF00) >>> 8);
                    buffer.put((short) (originX + 128));
                    buffer.put((short) (originY + 64));
                    buffer.put(this.tileIndex(tileOffsetX + 128, texY + 64) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX + 128, texY + 64) & 0xFF00) >>> 8);
                    buffer.put((short) originX);
                    buffer.put((short) (originY + 64));
                    buffer.put(this.tileIndex(tileOffsetX, texY + 64) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX, texY + 64) & 0xFF00) >>> 8);
                } else {
                    buffer.put((short) -30000);
                    buffer.put((short) -30001);
                    buffer.put(this.tileIndex(tileOffsetX, texY) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX, texY) & 0xFF00) >>> 8);
                    buffer.put((short) -29999);
                    buffer.put((short) -30001);
                    buffer.put(this.tileIndex(tileOffsetX + 16, texY) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX + 16, texY) & 0xFF00) >>> 8);
                    buffer.put((short) -29999);
                    buffer.put((short) -30000);
                    buffer.put(this.tileIndex(tileOffsetX + 16, texY + 16) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX + 16, texY + 16) & 0xFF00) >>> 8);
                    buffer.put((short) -30000);
                    buffer.put((short) -30000);
                    buffer.put(this.tileIndex(tileOffsetX, texY + 16) & 0xFF);
                    buffer.put((this.tileIndex(tileOffsetX, texY + 16) & 0xFF00) >>> 8);
                }
            }
            buffer.flip();
            int offset = start * 4 * (2 + 2) * 4;
            int size = count * 4 * (2 + 2) * 4;
            this.gridVertices.upload(offset, size);
        } else {
            ShortBuffer buffer = (ShortBuffer) this.gridVertices.getBuffer();
            buffer.position(0);
            buffer.limit(count * 4 * (2 + 1));
            int end = start + count;
            OccupancyGrid grid = this.game2.getWorld().getGrid();

            for (int i = start; i < end; ++i) {
                int tileX = i % grid.width();
                int tileY = i / grid.height();
                int mask = 0
                        | (grid.firstLayerAt(tileX + 0, tileY + 0) ? 0 : (1 << 0))
                        | (grid.firstLayerAt(tileX + 1, tileY + 0) ? 0 : (1 << 1))
                        | (grid.firstLayerAt(tileX + 1, tileY + 1) ? 0 : (1 << 2))
                        | (grid.firstLayerAt(tileX + 0, tileY + 1) ? 0 : (1 << 3));
                if (mask == 15) {
                    mask = 0;
                } else {
                    mask = 0
                            | (grid.secondLayerAt(tileX + 0, tileY + 0) ? 0 : (1 << 0))
                            | (grid.secondLayerAt(tileX + 1, tileY + 0) ? 0 : (1 << 1))
                            | (grid.secondLayerAt(tileX + 1, tileY + 1) ? 0 : (1 << 2))
                            | (grid.secondLayerAt(tileX + 0, tileY + 1) ? 0 : (1 << 3));
                }

                int tileOffsetX = mask % 8 * 128;
                int tileOffsetY = mask >= 8 ? 64 : 0;
                int texY = 512 + tileOffsetY;

                if (mask > 0) {
                    int originX = (short) ((int) IsoMath.toScreenX(tileX, tileY, 128)) - 64;
                    short originY = (short) ((int) IsoMath.toScreenY(tileX, tileY, 64));
                    buffer.put((short) originX);
                    buffer.put(originY);
                    buffer.put(this.tileIndex(tileOffsetX, texY));
                    buffer.put((short) (originX + 128));
                    buffer.put(originY);
                    buffer.put(this.tileIndex(tileOffsetX + 128, texY));
                    buffer.put((short) (originX + 128));
                    buffer.put((short) (originY + 64));
                    buffer.put(this.tileIndex(tileOffsetX + 128, texY + 64));
                    buffer.put((short) originX);
                    buffer.put((short) (originY + 64));
                    buffer.put(this.tileIndex(tileOffsetX, texY + 64));
                } else {
                    buffer.put((short) -30000);
                    buffer.put((short) -30001);
                    buffer.put(this.tileIndex(tileOffsetX, texY));
                    buffer.put((short) -29999);
                    buffer.put((short) -30001);
                    buffer.put(this.tileIndex(tileOffsetX + 16, texY));
                    buffer.put((short) -29999);
                    buffer.put((short) -30000);
                    buffer.put(this.tileIndex(tileOffsetX + 16, texY + 16));
                    buffer.put((short) -30000);
                    buffer.put((short) -30000);
                    buffer.put(this.tileIndex(tileOffsetX, texY + 16));
                }
            }

            buffer.flip();
            int offset = start * 4 * (2 + 1) * 2;
            int size = count * 4 * (2 + 1) * 2;
            this.gridVertices.upload(offset, size);
        }
    }

    /**
     * Queues one quad whose screen size equals its texture size. A quad entirely outside the clip
     * rectangle is dropped, and one touching an edge is kept. The flush runs before this check, so
     * batchScratch must have room for 12 shorts past any batchStart below batchLimit.
     */
    private final void addQuad(int x, int y, int u, int v, int width, int height) {
        if (batchStart >= batchLimit) {
            flush();
        }

        if (x <= clipRight && y <= clipBottom && (x + width) >= clipLeft && (y + height) >= clipTop) {
            // Coordinates are narrowed to short, so values outside -32768 to 32767 wrap.
            batchScratch[batchStart++] = (short) x;
            batchScratch[batchStart++] = (short) y;
            batchScratch[batchStart++] = this.encodeTexCoord(u, v);
            batchScratch[batchStart++] = (short) (x + width);
            batchScratch[batchStart++] = (short) y;
            batchScratch[batchStart++] = this.encodeTexCoord(u + width, v);
            batchScratch[batchStart++] = (short) (x + width);
            batchScratch[batchStart++] = (short) (y + height);
            batchScratch[batchStart++] = this.encodeTexCoord(u + width, v + height);
            batchScratch[batchStart++] = (short) x;
            batchScratch[batchStart++] = (short) (y + height);
            batchScratch[batchStart++] = this.encodeTexCoord(u, v + height);
        }
    }

    /**
     * Works like addQuad, except that the screen size and the texture size are given separately,
     * so the texture region is scaled onto the quad.
     */
    private final void addQuadUV(int x, int y, int width, int height, int u, int v, int uWidth, int vHeight) {
        if (batchStart >= batchLimit) {
            flush();
        }

        if (x <= clipRight && y <= clipBottom && (x + width) >= clipLeft && (y + height) >= clipTop) {
            batchScratch[batchStart++] = (short) x;
            batchScratch[batchStart++] = (short) y;
            batchScratch[batchStart++] = this.encodeTexCoord(u, v);
            batchScratch[batchStart++] = (short) (x + width);
            batchScratch[batchStart++] = (short) y;
            batchScratch[batchStart++] = this.encodeTexCoord(u + uWidth, v);
            batchScratch[batchStart++] = (short) (x + width);
            batchScratch[batchStart++] = (short) (y + height);
            batchScratch[batchStart++] = this.encodeTexCoord(u + uWidth, v + vHeight);
            batchScratch[batchStart++] = (short) x;
            batchScratch[batchStart++] = (short) (y + height);
            batchScratch[batchStart++] = this.encodeTexCoord(u, v + vHeight);
        }
    }

    /**
     * There is no clip test, so the quad is queued even when it is off screen. flipX swaps the
     * left and right texture columns, and flipY swaps the top and bottom rows.
     */
    private final void addFlippedQuad(int x, int y, int u, int v, int width, int height, boolean flipX, boolean flipY) {
        if (batchStart >= batchLimit) {
            flush();
        }

        batchScratch[batchStart++] = (short) x;
        batchScratch[batchStart++] = (short) y;
        batchScratch[batchStart++] = this.encodeTexCoord(flipX ? (u + width) : u, flipY ? (v + height) : v);
        batchScratch[batchStart++] = (short) (x + width);
        batchScratch[batchStart++] = (short) y;
        batchScratch[batchStart++] = this.encodeTexCoord(flipX ? u : (u + width), flipY ? (v + height) : v);
        batchScratch[batchStart++] = (short) (x + width);
        batchScratch[batchStart++] = (short) (y + height);
        batchScratch[batchStart++] = this.encodeTexCoord(flipX ? u : (u + width), flipY ? v : (v + height));
        batchScratch[batchStart++] = (short) x;
        batchScratch[batchStart++] = (short) (y + height);
        batchScratch[batchStart++] = this.encodeTexCoord(flipX ? (u + width) : u, flipY ? v : (v + height));
    }

    /**
     * Draws all queued quads in one call and empties the queue. When nothing is queued it draws
     * nothing and leaves batchStart and the buffer rotation as they are.
     */
    private void flush() {
        // 4 vertices of 3 shorts each per quad
        int quadCount = batchStart / 12;

        if (quadCount > 0) {
            GlBuffer vertexBuffer = batchVertices[batchIndex];
            if (this.useFloatVertices) {
                FloatBuffer buffer = (FloatBuffer) vertexBuffer.getBuffer();
                buffer.position(0);
                // Each vertex grows from 3 shorts to 4 floats because the packed texture short is
                // split into two values. So 12 shorts per quad become 16 floats.
                buffer.limit(batchStart * 4 / 3);

                for (int i = 0; i < batchStart; ++i) {
                    // the packed texture coordinate is split into its two bytes
                    if (i % 3 == 2) {
                        buffer.put(batchScratch[i] & 0xFF);
                        buffer.put((batchScratch[i] & 0xFF00) >>> 8);
                    } else {
                        buffer.put(batchScratch[i]);
                    }
                }
                buffer.flip();
            } else {
                ShortBuffer buffer = (ShortBuffer) vertexBuffer.getBuffer();
                buffer.position(0);
                buffer.limit(batchStart);
                buffer.put(batchScratch, 0, batchStart);
                buffer.flip();
            }

            vertexBuffer.bind();
            // Bytes per quad are 4 vertices × 4 floats × 4 bytes = 64, or 4 vertices × 3 shorts ×
            // 2 bytes = 24. Five quads upload 320 or 120 bytes.
            vertexBuffer.upload(0, quadCount * (this.useFloatVertices ? 64 : 24));
            GL20 gl = Gdx.h;
            if (this.useFloatVertices) {
                // 5126 is GL_FLOAT. The stride is 16 bytes, and the texture pair starts after the
                // two position floats, at byte 8.
                gl.glVertexAttribPointer(positionAttrib, 2, 5126, false, (2 + 2) * 4, 0);
                gl.glEnableVertexAttribArray(positionAttrib);
                gl.glVertexAttribPointer(texCoordAttrib, 2, 5126, false, (2 + 2) * 4, 8);
                gl.glEnableVertexAttribArray(texCoordAttrib);
            } else {
                // 5122 is GL_SHORT for the position. 5121 reads the packed third short as two
                // GL_UNSIGNED_BYTE values at byte 4 of each 6-byte vertex.
                gl.glVertexAttribPointer(positionAttrib, 2, 5122, false, (2 + 1) * 2, 0);
                gl.glEnableVertexAttribArray(positionAttrib);
                gl.glVertexAttribPointer(texCoordAttrib, 2, 5121, false, (2 + 1) * 2, 4);
                gl.glEnableVertexAttribArray(texCoordAttrib);
            }

            batchIndices[batchIndex].bind();
            // 4 is GL_TRIANGLES and 5123 is GL_UNSIGNED_SHORT. Each quad takes 6 indices, so the
            // bound index buffer must hold at least quadCount * 6 of them.
            gl.glDrawElements(4, quadCount * 6, 5123, 0);
            gl.glDisableVertexAttribArray(positionAttrib);
            gl.glDisableVertexAttribArray(texCoordAttrib);
            // The vertex and index buffers are used in rotation, so the next flush writes a
            // different vertex buffer than the one just drawn.
            batchIndex = (batchIndex + 1) % batchVertices.length;
            batchStart = 0;
        }
    }

    // packs a texel position into one short: column in the low byte, row in the high byte, 16 px cells
    private final short encodeTexCoord(int u, int v) {
        // For u = 128, v = 640 this gives 8 + 40 * 256 = 10248: low byte 8, high byte 40. The
        // division truncates, so positions inside a cell round down. A u of 4096 or more spills
        // into the row byte.
        return (short) (u / 16 + v / 16 * 256);
    }
}
