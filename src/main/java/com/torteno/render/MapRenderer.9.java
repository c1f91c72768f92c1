package com.torteno.render;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import com.badlogic.gdx.Gdx;
import com.torteno.core.app.GameSettings;
import com.torteno.core.graphics.Atlas;
import com.torteno.core.graphics.MapBatch;
import com.torteno.core.ui.Mesh;
import com.torteno.ui.GlBuffer;
import com.torteno.ui.MultiTexture;
import com.torteno.ui.ShapeBatch;
import com.torteno.game.MapGenerator;
import com.torteno.core.network.NetworkGame;
import com.torteno.core.network.game.NetworkGameHost;
import com.torteno.core.panels.InputHandler;

public final class MapRenderer extends BaseScreen
{
	private float cameraX, dragEndY;
	private int clipLeft, clipTop, clipRight, clipBottom;

	private MapBatch batch;
	private Atlas gridLayer, borderLayer;

	Atlas backSprite, iconSprite;

	private Atlas groupSound;
	private MultiTexture cursorAnimation, fontSmall;
	private Mesh gridMesh;
	private boolean useFloatVertices;
	private GlBuffer baseMesh, exitButton;
	private GlBuffer[] batchVertices;
	private GlBuffer[] batchIndices;
	private GlBuffer gridVertices, airMesh, markerBuffer, endTurnButton;
	private ShapeBatch debugBatch;
	private Atlas forestLayer, cancelSprite;
	Atlas highlightLayer, overlayLayer, alertSound, explosionSound, markerLayer, flagLostSound, downSprite;
	private Atlas backgroundLayer;
	Atlas dimLayer, flagSprite, barSprite;
	private Atlas frameLayer, borderSprite;
	Atlas[] buttonSprites, fogLayers;
	InputHandler inputHandler;
	private long lastFrameTime;
	private com.badlogic.gdx.r gameRef;
	private MapGenerator gameState;
	private final float tileWidth2;
	private final float tileHeight2;
	private final float cellSize;
	NetworkGame controller;

	/**
	 * Writes one textured quad as four vertices in order: top-left, top-right, bottom-right,
	 * bottom-left. Each vertex holds x, y and the packed tile index of its corner.
	 */
	private final void putQuad(final Buffer buffer, final int x1, final int y1, final int u1, final int v1, final int tileWidth, final int tileHeight)
	{
		// Skips quads that lie wholly outside the clip rectangle. Edges that touch it count as
		// inside.
		if (buffer.hasRemaining() && (x1 <= clipRight && y1 <= clipBottom) && (x1 + tileWidth >= clipLeft && y1 + tileHeight >= clipTop))
		{
			if (useFloatVertices)
			{
				FloatBuffer floatBuffer = (FloatBuffer) buffer;

				// Coordinates are cut to 16 bits before widening to float, matching the short
				// path.
				floatBuffer.put((short) x1);
				floatBuffer.put((short) y1);
				// A float vertex carries the index as two values, low byte then high byte. The
				// short path below stores the packed index as one value.
				floatBuffer.put(tileIndex(u1, v1) & 255);
				floatBuffer.put((tileIndex(u1, v1) & 0xff00) >>> 8);

				floatBuffer.put((short) (x1 + tileWidth));
				floatBuffer.put((short) y1);
				floatBuffer.put(tileIndex(u1 + tileWidth, v1) & 255);
				floatBuffer.put((tileIndex(u1 + tileWidth, v1) & 0xff00) >>> 8);

				floatBuffer.put((short) (x1 + tileWidth));
				floatBuffer.put((short) (y1 + tileHeight));
				floatBuffer.put(tileIndex(u1 + tileWidth, v1 + tileHeight) & 255);
				floatBuffer.put((tileIndex(u1 + tileWidth, v1 + tileHeight) & 0xff00) >>> 8);

				floatBuffer.put((short) x1);
				floatBuffer.put((short) (y1 + tileHeight));
				floatBuffer.put(tileIndex(u1, v1 + tileHeight) & 255);
				floatBuffer.put((tileIndex(u1, v1 + tileHeight) & 0xff00) >>> 8);
			}
			else
			{
				ShortBuffer shortBuffer = (ShortBuffer) buffer;

				shortBuffer.put((short) x1);
				shortBuffer.put((short) y1);
				shortBuffer.put(tileIndex(u1, v1));

				shortBuffer.put((short) (x1 + tileWidth));
				shortBuffer.put((short) y1);
				shortBuffer.put(tileIndex(u1 + tileWidth, v1));

				shortBuffer.put((short) (x1 + tileWidth));
				shortBuffer.put((short) (y1 + tileHeight));
				shortBuffer.put(tileIndex(u1 + tileWidth, v1 + tileHeight));

				shortBuffer.put((short) x1);
				shortBuffer.put((short) (y1 + tileHeight));
				shortBuffer.put(tileIndex(u1, v1 + tileHeight));
			}
		}
	}

	/*
	 * Return a packed texture index from tile coordinates (x, y).  
	 */
	private final short tileIndex(final int x, final int y)
	{
		// Keeps x/8 in the low byte and y/8 in the high byte. For example, (24, 40) gives 3 + 5 *
		// 256 = 1283. The short cast wraps once y/8 reaches 128.
		return (short)(((x << 1) / 16) + ((y << 1) / 16) * 256);
	}

	@Override
	public void render()
	{
		// Add the seconds spent on this screen to the total play time
		GameSettings.setPlayTime(GameSettings.getPlayTime() + (System.currentTimeMillis() - lastFrameTime) / 1000L);

		batch.begin();

		//Handle disposables
		for (int n = 0; n < batchIndices.length; ++n) batchIndices[n].dispose();
		for (int n = 0; n < batchVertices.length; ++n) batchVertices[n].dispose();
		exitButton.dispose();
		baseMesh.dispose();
		airMesh.dispose();
		gridVertices.dispose(); 
		endTurnButton.dispose();
		markerBuffer.dispose();

		disposeTilesTexture();
		cursorAnimation = null;
		disposeUnitsTexture();

		fontSmall = null;
		gridMesh.update();
		if (debugBatch != null) debugBatch.end();

		inputHandler.update();
	}

	/**
	 * Null checks and nulling let this run more than once without disposing anything twice.
	 */
	private void releaseLayers()
	{
		if (gridLayer != null) { gridLayer.dispose(); gridLayer = null; }
		if (borderLayer != null) { borderLayer.dispose(); borderLayer = null; }
		if (backSprite != null) { backSprite.dispose(); backSprite = null; }
		if (iconSprite != null) { iconSprite.dispose(); iconSprite = null; }
		if (groupSound != null) { groupSound.dispose(); groupSound = null; }
		if (forestLayer != null) { forestLayer.dispose(); forestLayer = null; }
		if (buttonSprites != null) { for (int n = 0; n < buttonSprites.length; ++n) buttonSprites[n].dispose(); buttonSprites = null; }
		if (cancelSprite != null) { cancelSprite.dispose(); cancelSprite = null; }
		if (highlightLayer != null) { highlightLayer.dispose(); highlightLayer = null; }
		
		if (fogLayers != null)
		{
			for (int n = 0; n < fogLayers.length; ++n) fogLayers[n].dispose();
			fogLayers = null;
		}
		
		if (alertSound != null) { alertSound.dispose(); alertSound = null; }
		if (explosionSound != null) { explosionSound.dispose(); explosionSound = null; }
		if (markerLayer != null) { markerLayer.dispose(); markerLayer = null; }
		if (flagLostSound != null) { flagLostSound.dispose(); flagLostSound = null; }
		if (downSprite != null) { downSprite.dispose(); downSprite = null; }

		// Overlay, dim, flag and bar atlases are released only when extra layers are enabled.
		// Otherwise they are left as they are.
		if (GameSettings.useExtraLayers())
		{
			if (overlayLayer != null) { overlayLayer.dispose(); overlayLayer = null; }
			if (dimLayer != null) { dimLayer.dispose(); dimLayer = null; }
			if (flagSprite != null) { flagSprite.dispose(); flagSprite = null; }
			if (barSprite != null) { barSprite.dispose(); barSprite = null; }
		}
	}
	
	@Override
	public void dispose()
	{
		// The game is handed back to the controller before a host controller is disposed.
		controller.setGame(gameState);
		if (controller instanceof NetworkGameHost) ((NetworkGameHost)controller).dispose();

		// Back key handling returns to the system once this screen is gone.
		Gdx.input.setCatchBackKey(false);

		gameRef = null;

		batch.dispose();
		batch = null;

		releaseLayers();

		// These three atlases are released here, not in releaseLayers, so they stay loaded when
		// only the layers are released.
		if (backgroundLayer != null) { backgroundLayer.dispose(); backgroundLayer = null; }
		if (frameLayer != null) { frameLayer.dispose(); frameLayer = null; }
		if (borderSprite != null) { borderSprite.dispose(); borderSprite = null; }
	}
}
