/*
 * Runs the in-game map screen. show loads sounds, picks network or local gameplay with its AI
 * players, compiles a small textured shader, and builds the ground, batch, overlay and marker
 * meshes and the HUD panels; layout places the panels and sets camera bounds after a resize. Each
 * frame, createNextScreen turns pointer and key state into selection, camera moves and unit
 * orders, advances the AI or network session and the world, and returns the next screen or null.
 * render draws terrain, queued map sprites, shots and overlays through the shared quad batch, then
 * the HUD. The selection lists, currentView, camera and frame counters are shared by both
 * per-frame methods, and panels change visibility through setMode. show must run first because it
 * creates every buffer and panel the others touch.
 */
package com.torteno.render;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.lib.core.base.log.Logger;
import com.toolkit.base.content.text.Localizer;
import com.toolkit.common.util.math.FastMath;
import com.toolkit.core.util.math.MathUtil;
import com.toolkit.engine.system.log.Log;
import com.toolkit.engine.util.random.Rng;
import com.torteno.ai.planner.model.Task;
import com.torteno.ai.planner.model.UnitGroup;
import com.torteno.ai.planner.model.UnitGroupList;
import com.torteno.audio.Sound;
import com.torteno.combat.unit.AbstractPrioritized;
import com.torteno.combat.unit.Agent;
import com.torteno.combat.unit.AgentList;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.EventQueue;
import com.torteno.combat.unit.Formation;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Layer;
import com.torteno.combat.unit.Prioritized;
import com.torteno.combat.unit.RouteList;
import com.torteno.combat.unit.Sector;
import com.torteno.combat.unit.SiteOccupant;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.combat.unit.ValueHolder;
import com.torteno.combat.unit.WeaponType;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.core.logic.ai.behavior.NodeList;
import com.torteno.core.network.game.NetworkGameHost;
import com.torteno.game.BaseGame;
import com.torteno.game.GameListener;
import com.torteno.game.MapGenerator;
import com.torteno.game.WorldUpdater;
import com.torteno.game.audio.Music;
import com.torteno.game.config.GameSettings;
import com.torteno.game.core.Assets;
import com.torteno.game.core.DebugFlags;
import com.torteno.game.engine.IsoMath;
import com.torteno.game.engine.LoadProgress;
import com.torteno.game.engine.ai.AiPlayer;
import com.torteno.game.engine.control.Game;
import com.torteno.game.engine.play.LocalGameplay;
import com.torteno.game.engine.play.NetworkGameplay;
import com.torteno.game.factory.RenderFactory;
import com.torteno.game.graphics.sprite.EffectBatch;
import com.torteno.game.graphics.sprite.EffectCache;
import com.torteno.game.graphics.sprite.SpriteFrame;
import com.torteno.game.graphics.sprite.SpriteLookup;
import com.torteno.game.graphics.sprite.SpriteSet;
import com.torteno.game.panels.FooterPanel;
import com.torteno.game.panels.HealthBar;
import com.torteno.game.panels.InputHandler;
import com.torteno.game.panels.MenuPanel;
import com.torteno.game.panels.MessagePanel;
import com.torteno.game.panels.PickPanel;
import com.torteno.game.session.GameController;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.game.session.PlayerType;
import com.torteno.game.session.Region;
import com.torteno.game.session.modes.NetworkGame;
import com.torteno.game.session.modes.TutorialGame;
import com.torteno.game.session.type.CampaignSession;
import com.torteno.game.session.type.ScenarioSession;
import com.torteno.game.world.mode.CaptureFlagMode;
import com.torteno.game.world.mode.GameMode;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.game.world.player.Statistics;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.panels.DeployPanel;
import com.torteno.panels.InfoPanel;
import com.torteno.panels.OptionDialog;
import com.torteno.panels.PlayerSelectScreen;
import com.torteno.panels.StatisticsScreen;
import com.torteno.panels.SwitchPanel;
import com.torteno.panels.Theme;
import com.torteno.panels.TutorialBubble;
import com.torteno.panels.UnitCommandPanel;
import com.torteno.panels.UnitSelectionPanel;
import com.torteno.panels.UnitStatusPanel;
import com.torteno.pathing.Direction;
import com.torteno.pathing.EntityPoint;
import com.torteno.pathing.IdMarker;
import com.torteno.pathing.Point;
import com.torteno.pathing.TileMap;
import com.torteno.pathing.Vector3;
import com.torteno.ui.GlBuffer;
import com.torteno.ui.Group;
import com.torteno.ui.Label;
import com.torteno.ui.MultiTexture;
import com.torteno.ui.ShapeBatch;
import com.torteno.ui.TexturePage;
import com.torteno.ui.WidgetListener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public final class MapRenderer extends BaseScreen {
	/**
	 * Units under the pointer during the current press. createNextScreen rebuilds the list on
	 * every pressed frame and clears it after each release, and render draws each entry with a
	 * plain ring. On release it is the target of an order or the new selection.
	 */
	private UnitList hoverUnits;
	private float cameraX;
	/**
	 * Together with boxEndX, pressStartX and pressStartY, this gives the box corners in zoomed
	 * screen units (pointer divided by zoom), not world pixels. Selection subtracts the camera to
	 * get world pixels, and render subtracts the sprite offset.
	 */
	private int boxEndY;
	private Unit focusTile;
	private int cursorTileX;
	private int cursorTileY;
	/**
	 * The clip bounds are inclusive and are checked only by addQuad, drawStretchedSprite and
	 * putQuad.
	 */
	private int clipLeft;
	private int clipTop;
	private int clipRight;
	private int clipBottom;
	private int clickCount;
	/**
	 * zoom is the scale the projection was last built with, and targetZoom is the requested one.
	 * render copies targetZoom into zoom and rebuilds the projection only when the two differ.
	 * show sets both to 1, so nothing is rebuilt until targetZoom changes.
	 */
	float zoom;
	float targetZoom;
	/**
	 * Counts render calls. Its low bits decide when the influence and sense meshes are rebuilt:
	 * all of it every sixteenth frame in high detail, or one 64-tile slice on even frames for
	 * influence and odd frames for sense.
	 */
	private int frame;
	private boolean dragging;
	/**
	 * Picks which of the six acknowledgement sounds plays after an accepted order.
	 */
	Rng random;
	private Sound timeSound;
	private Sound unitReadySound;
	Sound constructingSound;
	/**
	 * show sets this to Long.MIN_VALUE, below any elapsedNanos value this class produces.
	 */
	long constructingSoundTime;
	Sound unitConstructedSound;
	private Sound structureReadySound;
	private MultiTexture tileTexture;
	private MultiTexture unitTexture;
	/**
	 * Attribute and uniform locations are looked up once, right after the shader is compiled in
	 * show. flush, render and updateProjection use them to point the vertex arrays and set
	 * uniforms.
	 */
	private int positionAttrib;
	private int texCoordAttrib;
	private int offsetUniform;
	private int textureUniform;
	private int matrixUniform;
	/**
	 * Chooses one of two vertex layouts for every mesh. The short layout uses 3 shorts (6 bytes)
	 * per vertex: x, y, and a texture pair packed as two unsigned bytes. The float layout uses 4
	 * floats (16 bytes): x, y, u, v. Each mesh builder, flush and putQuad branch on this flag, and
	 * the byte sizes passed to updateRange follow from it.
	 */
	private boolean useFloatVertices;
	/**
	 * Static terrain mesh, built once in show with one quad per point of a grid one tile larger
	 * than the map in each direction. render draws it whole each frame.
	 */
	private GlBuffer groundVertices;
	private GlBuffer groundIndices;
	/**
	 * CPU staging area for dynamic quads, always in the short layout: 12 shorts per quad, so 1536
	 * shorts hold 128 quads. addQuad, drawStretchedSprite and addFlippableQuad append to it, and
	 * flush uploads and draws it.
	 */
	private short[] batchScratch;
	/**
	 * Next free short in batchScratch. It is always a multiple of 12 between calls, and flush
	 * resets it to 0 after drawing.
	 */
	private int batchStart;
	private int batchLimit;
	/**
	 * Which of the eight batch vertex and index buffers the next flush writes. flush advances it
	 * modulo 8, so consecutive flushes write different buffers.
	 */
	private int batchIndex;
	private GlBuffer[] batchVertices;
	private GlBuffer[] batchIndices;
	/**
	 * One quad per map tile showing the primary-cell overlay of the local player's grid.
	 * rebuildSenseBuffer rewrites whole ranges of tiles, and render draws the full mesh when
	 * localPlayer.isVisible().
	 */
	private GlBuffer senseVertices;
	private GlBuffer senseIndices;
	/**
	 * Same per-tile layout as the sense mesh, but with texture cells chosen from both the primary
	 * and secondary grid layers. render draws it when localPlayer.isSelected().
	 */
	private GlBuffer influenceVertices;
	private GlBuffer influenceIndices;
	/**
	 * Holds target and error markers for the current frame, up to 64 quads (768 shorts or 1024
	 * floats). render clears it whenever markers are shown, fills it with putQuad and uploads only
	 * the written part.
	 */
	private GlBuffer markerVertices;
	private GlBuffer markerIndices;
	private ShapeBatch debugBatch;
	/** UI layers */
	private TexturePage hudRenderer;
	private Sound squadReadySound;
	Sound[] okSounds;
	private Sound errorSound;
	Sound structureLostSound;
	/**
	 * show resets this to 0.
	 */
	float nextUnderAttackTime;
	Sound underAttackSound;
	Sound[] projectileSounds;
	Sound impactSound;
	Sound explosionSound;
	Sound structureCapturedSound;
	Sound flagLostSound;
	Sound flagTakenSound;
	private Sound backgroundLayer;
	Sound playerEliminatedSound;
	Sound unitLostSound;
	Sound incomeSound;
	private Sound frameLayer;
	private Sound borderSprite;
	/**
	 * Camera offset in world pixels at zoom 1. render passes it to u_translate so world positions
	 * are shifted before projection. In this class only clampCamera writes it, so it always stays
	 * inside the map bounds.
	 */
	private Vector3 camera;
	/**
	 * Horizontal camera limits from layout: 3/4 of the screen width minus half the map width, and
	 * 1/4 of the width plus half the map width. clampCamera applies them before its slope limits.
	 */
	private float minCameraX;
	private float maxCameraX;
	/**
	 * Pixel size of the isometric map diamond, set in layout from the tile counts. clampCamera and
	 * the minimap use it.
	 */
	private int mapPixelWidth;
	private int mapPixelHeight;
	private UnitCommandPanel actionPanel;
	private WidgetListener actionPanelView;
	private DeployPanel buildingPanel;
	private WidgetListener buildingPanelView;
	private FooterPanel groupPanel;
	private WidgetListener groupPanelView;
	UnitSelectionPanel hudPanel;
	private WidgetListener hudPanelView;
	/**
	 * In a non-tutorial game this is the no-argument instance, so the rest of the code calls it
	 * with no null checks.
	 */
	TutorialBubble tutorialBubble;
	// Elapsed time in nanoseconds.
	long elapsedNanos;
	// Animation time in milliseconds.
	private long animTick;
	/**
	 * Nanosecond time compared against elapsedNanos. drawUnit shows the rising income marker on
	 * the local player's city units for one second after it.
	 */
	long incomeTime;
	private boolean hasSelection;
	/**
	 * Ring buffer of the last 16 pointer samples (time, x, y). historyIndex points at the newest
	 * one. On release after a drag, the fling speed is taken from the sample nearest to 160 ms
	 * ago.
	 */
	private int historyIndex;
	private long[] historyTimes;
	private int[] historyX;
	private int[] historyY;
	/**
	 * Pointer position, divided by zoom, at the first pressed frame. Drags, box selection and the
	 * 25-pixel tap test all measure from here.
	 */
	private int pressStartX;
	private int pressStartY;
	/**
	 * True while a box selection is in progress. A tap release, a right press in two-button mode,
	 * or a hit on a HUD group clears it. It starts on a one-second still press, when shift or
	 * control is held in right-click mode, or when dragging is disabled.
	 */
	private boolean boxSelecting;
	private int boxEndX;
	private int dragEndY2;
	/**
	 * Scratch counts of boxed units per Domain ordinal. They are reset and refilled on each
	 * box-selection frame so only the most common domain is selected.
	 */
	private int[] domainCounts;
	/**
	 * Camera position at the start of the press. Drag frames set the camera to this plus the
	 * pointer movement, so the camera does not drift from accumulated rounding.
	 */
	private float pressCameraX;
	private float pressCameraY;
	private OptionDialog warnDialog;
	private WidgetListener warnDialogView;
	private MessagePanel initPanel;
	private MessagePanel waitPanel;
	private MenuPanel menuPanel;
	private WidgetListener menuPanelView;
	private PickPanel pickPanel;
	private WidgetListener pickPanelView;
	private PlayerSelectScreen infoPanel;
	private WidgetListener infoPanelView;
	private SwitchPanel endPanel;
	private StatisticsScreen donePanel;
	private WidgetListener donePanelView;
	private OptionDialog redoPanel;
	private WidgetListener redoPanelView;
	private OptionDialog quitPanel;
	private WidgetListener quitPanelView;
	private InfoPanel resourceBar;
	private WidgetListener resourceBarView;
	InputHandler minimap;
	HealthBar minimapFrame;
	private Label connectionStatus;
	private WidgetListener minimapFrameView;
	private Label debugLabel;
	private UnitStatusPanel unitPanel;
	private WidgetListener unitPanelView;
	/**
	 * Fling velocity in pointer pixels per second, set on release after a drag. While cameraMoving
	 * is true, createNextScreen reduces it by a fixed amount each frame.
	 */
	private float cameraVelX;
	private float cameraVelY;
	private boolean cameraMoving;
	/**
	 * Input flags from the previous frame. They let a release be detected, and in right-click mode
	 * they let the release frame act with the command and keep modes of the press.
	 */
	private boolean wasCommandAllowed;
	private boolean wasSecondaryPressed;
	private boolean wasKeepMode;
	/**
	 * Key that last triggered an action, or -1. A held key acts only once: the action repeats only
	 * after a different key, or none, has been seen.
	 */
	private int lastKeyHeld;
	/**
	 * Draw queues that render fills while walking the tiles and empties in the same frame. Bottom
	 * feeds addBase, mid feeds sites, rally markers and units, and top feeds units drawn last.
	 * Capacities are set in show from the map area.
	 */
	private EventQueue drawLayerBottom;
	private EventQueue drawLayerMid;
	private EventQueue drawLayerTop;
	// Picks the blips' tiles.
	private Rng blipRng;
	/**
	 * Per-slot start time of the current blip in nanoseconds. Each slot's tile is blipX/blipY, or
	 * -1 when that second has no tile.
	 */
	private long[] blipTimes;
	private int[] blipX;
	private int[] blipY;
	/**
	 * Set at the end of show and not changed afterwards, so hide can add the seconds spent on this
	 * screen to the total play time.
	 */
	private long lastFrameTime;
	private InputProcessor inputProcessor;
	/**
	 * World state obtained from the controller. It supplies time, mode, players, units and the
	 * tile map, and dispose hands it back to the controller.
	 */
	private MapGenerator gameState;
	private boolean dragging2;
	/**
	 * Receives game events. It is passed to the connection's updateFrame in network games and to
	 * WorldUpdater.update in local ones.
	 */
	private GameListener eventListener;
	private float cameraX2;
	/**
	 * Set only in SupremacyMode. When present, render draws a pulsing alert at this point every
	 * frame.
	 */
	private Point targetArea;
	private EffectCache effectCache;
	private SpriteLookup spriteLookup;
	/**
	 * The human's view of the game: NetworkGameplay for network sessions, or the LocalGameplay of
	 * the human player. All orders, selection checks and the local player come from here.
	 */
	Game game;
	/**
	 * One AiPlayer per non-human player in local games. It stays null in network games, which
	 * render's debug drawing relies on.
	 */
	private AiPlayer[] aiPlayers;
	private int aiIndex;
	private float aiElapsed;
	/**
	 * The Phase last applied by setMode. It decides which dialog receives touches, whether map
	 * input and world updates run, and which screen createNextScreen returns.
	 */
	private Phase currentView;
	/**
	 * Units currently selected by the local player. createNextScreen drops any that have left the
	 * world at the start of each frame.
	 */
	UnitList selectedUnits;
	/**
	 * Scratch list used while the selection is replaced by the children of the selected units
	 * after a cargo order.
	 */
	UnitList pendingUnits;
	/**
	 * Value of now at the previous press start. A new press within 400 ms of it counts as a double
	 * click.
	 */
	private long lastPressTime;
	private boolean doubleClick;
	private boolean wasPressed;
	/**
	 * Pointer position in tile coordinates, updated on pressed frames. The release frame reuses it
	 * as the move, rally and error-marker target.
	 */
	private float pointerTileX;
	private float pointerTileY;
	/**
	 * This is the game time until which the timed marker is drawn. When errorMarkerUnit is set, its
	 * position is used instead of errorMarkerX and errorMarkerY.
	 */
	private float errorMarkerUntil;
	private Unit errorMarkerUnit;
	private int errorMarkerX;
	private int errorMarkerY;
	private int markerX;
	private int markerY;
	private int markerKind;
	private Music music;
	/**
	 * Ensures the time warning sound plays only once, the first frame less than 60 seconds of the
	 * time limit remain.
	 */
	private boolean countdownWarned;
	Sound clickSound;
	private Music terminatedSound;
	private Music resultVoice;
	private Music resultMusic;
	private LoadProgress loadProgress;
	/**
	 * Becomes true when the INIT phase sees loading done. Until then the WAIT phase only waits for
	 * a player instead of counting connections.
	 */
	private boolean initialized;
	/**
	 * Game time at which the end of the game was detected; Float.MAX_VALUE means it has not ended.
	 * It drives the defeat screen shake and the seven-second delay before the statistics panel.
	 */
	private float endTime;
	/**
	 * True while the current press has stayed within 25 pixels of its start. Once broken it stays
	 * false for the rest of the press, so a box selection cannot start after the pointer has
	 * moved.
	 */
	private boolean stillPress;
	private float dragX;
	private float dragY;
	private float dragDistance;
	private Unit focusedUnit;
	private int touchDownX;
	private int touchDownY;
	private int touchDragX;
	private int touchDragY;
	private int zoomStep;
	private boolean musicStopped;
	private float pinchDistance;
	/**
	 * Set by selectGroup when the selection ends up empty.
	 */
	private boolean deselected;
	private ShaderProgram shader;
	Sound soundManager;
	private boolean enabled;
	private int counter;
	private float timer;
	private Sound baseLayer;
	private Scenario scenario;
	private float transition;
	Sound atlas;
	// ARGB colours
	private final int[] debugColors = new int[] { -2097152, -16776992, -2096928, -2039808, -16719872, -16719648,
			-2039584, -16777216 };
	private final int fieldCount = 25;

	/**
	 * Session that created this screen. Its runtime type (network, tutorial, campaign, scenario)
	 * selects gameplay, bubbles and the screen returned on exit.
	 */
	GameController controller;
	private final float tileWidth2 = 0.2f;
	private final float tileHeight2 = 0.9f;
	private final long startTime = 1000000000L;
	private final float cellSize = 0.5f;
	private final float boundsWidth = 0.5f;
	private final float boundsHeight = 1.0f;
	private final int tileWidth = 128;
	private final int tileHeight = 64;
	/**
	 * Pixel lift per unit of height: 64 divided by the square root of 2, about 45. Shots, smoke
	 * and target markers are raised by height times this value.
	 */
	private final int halfTileSize = MathUtil.toInt(64.0f / MathUtil.sqrt(2.0f));
	private final short gridStep = 16;
	private final int noValue = -2147483648;
	private final long nanosPerSecond = 1000000000L;

	/**
	 * Only the controller is assigned here, so every other non-final field keeps its Java default
	 * of null, zero or false. Field initialisers run after super() returns. That means
	 * halfTileSize and debugColors still read 0 and null in any code reached from BaseScreen's
	 * constructor. The literal int and float constants are compile-time constants and already hold
	 * their values there.
	 */
	public MapRenderer(GameController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void show()
	{
		// Both zoom fields start equal at 1, so render does not rebuild the projection until
		// targetZoom is changed.
		this.targetZoom = 1.0F;
		this.zoom = this.targetZoom;
		this.zoomStep = 0;
		// The processor already installed is put first in the multiplexer, so it sees each event
		// before ScreenInputProcessor. dispose clears the field.
		this.inputProcessor = new InputMultiplexer(Gdx.input.getInputProcessor(), new ScreenInputProcessor(this));
		Gdx.input.setInputProcessor(this.inputProcessor);
		// The back key is caught while this screen is active, and dispose turns catching off
		// again.
		Gdx.input.setCatchBackKey(true);

		this.pinchDistance = Float.MAX_VALUE;
		this.gameState = this.controller.getGameState();
		this.eventListener = new BattleEventListener(this);

		// Only supremacy mode has a target area. In other modes targetArea stays null and render
		// skips the alert.
		if(this.gameState.getMode() instanceof SupremacyMode)
		{
			this.targetArea = ((SupremacyMode)this.gameState.getMode()).getTargetArea();
		}

		this.effectCache = RenderFactory.createEffectCache(this.gameState.getTileMap());
		this.spriteLookup = RenderFactory.createSpriteLookup(this.gameState.getTileMap());

		// The playlist holds every file listed by Assets.musicFiles, in order.
		List list = new ArrayList<>();
		for(int i = 0; i < Assets.musicFiles().length; i++)
		{
			list.add(Assets.files().get(Assets.musicPath() + Assets.musicFiles()[i]));
		}
		this.music = new Music(list);
		this.music.play();
		this.musicStopped = false;
		this.random = new Rng();
		this.timeSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_time.wav"));
		this.unitReadySound = new Sound(Assets.files().get(Assets.soundPath() + "audio_unit_ready.wav"));
		this.constructingSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_constructing.wav"));
		this.constructingSoundTime = Long.MIN_VALUE;
		this.unitConstructedSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_unit_constructed.wav"));
		this.structureReadySound = new Sound(Assets.files().get(Assets.soundPath() + "audio_structure_ready.wav"));
		this.squadReadySound = new Sound(Assets.files().get(Assets.soundPath() + "audio_squad_ready.wav"));
		this.okSounds = new Sound[6];
		for(int i = 0; i < this.okSounds.length; i++)
		{
			this.okSounds[i] = new Sound(Assets.files().get(Assets.soundPath() + "audio_ok_" + i + ".wav"));
		}
		this.errorSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_invalid.wav"));
		this.structureLostSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_structure_lost.wav"));
		this.nextUnderAttackTime = 0.0F;
		// One sound per WeaponType, indexed by ordinal. Each file name is built from the
		// lowercased weapon name.
		this.projectileSounds = new Sound[WeaponType.values().length];
		for(int i = 0; i < this.projectileSounds.length; i++)
		{
			this.projectileSounds[i] = new Sound(Assets.files().get(Assets.soundPath() + "audio_projectile_" + WeaponType.values()[i].getName().toLowerCase() + ".wav"));
		}
		this.impactSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_impact.wav"));
		this.explosionSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_explosion.wav"));
		this.structureCapturedSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_structure_captured.wav"));
		this.flagLostSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_flag_lost.wav"));
		this.flagTakenSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_flag_taken.wav"));
		// These four sounds exist only in advanced mode and stay null otherwise. releaseSounds
		// releases them under the same condition.
		if(GameSettings.isAdvancedMode())
		{
			this.underAttackSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_under_attack.wav"));
			this.playerEliminatedSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_player_eliminated.wav"));
			this.unitLostSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_unit_lost.wav"));
			this.incomeSound = new Sound(Assets.files().get(Assets.soundPath() + "audio_income.wav"));
		}

		// A network session gets a single NetworkGameplay over its connection. No AI players are
		// created and aiPlayers stays null.
		if(this.controller instanceof NetworkGame)
		{
			this.game = new NetworkGameplay(((NetworkGame)this.controller).getConnection());
		}
		else
		{
			PlayerList players = this.gameState.getPlayers();
			// The array has one slot for every player but one. In list order, the human player's
			// LocalGameplay becomes game, and each other player gets an AiPlayer wrapping its own
			// LocalGameplay.
			this.aiPlayers = new AiPlayer[players.size() - 1];
			int j = 0;
			for(int i = 0; i < players.size(); i++)
			{
				Player player = (Player)players.get(i);
				LocalGameplay tmp = new LocalGameplay(this.gameState, player);
				if(player.getController() == PlayerType.HUMAN)
				{
					this.game = tmp;
					continue;
				}
				this.aiPlayers[j] = new AiPlayer(tmp);
				j++;
			}
			this.aiElapsed = 0.0F;
			this.aiIndex = 0;
		}

		// Only a tutorial session gets a bubble with textures and fonts.
		if(this.controller instanceof TutorialGame)
		{
			this.tutorialBubble = new TutorialBubble(Assets.tutorialTexture(), Theme.tutorialFont(), Theme.tutorialBackground(), Theme.tutorialNextButton(), Theme.tutorialPointer());
		}
		else
		{
			this.tutorialBubble = new TutorialBubble();
		}

		// The three unit lists start with capacity 64 and are reused for the whole screen.
		this.selectedUnits = new UnitList(64);
		this.pendingUnits = new UnitList(64);
		this.hoverUnits = new UnitList(64);
		this.lastPressTime = 0L;
		this.doubleClick = false;
		this.dragDistance = 0.0F;

		// Without a player the screen opens on WARN when the host reports an unsupported version,
		// otherwise on PICK. A screen that already has a player opens on INFO.
		if(this.game.getPlayer() == null)
		{
			if(((NetworkGame)this.controller).getHostInfo() != null && !((NetworkGame)this.controller).getHostInfo().getVersion().isSupported())
			{
				this.currentView = Phase.WARN;
			}
			else
			{
				this.currentView = Phase.PICK;
			}
		}
		else
		{
			this.currentView = Phase.INFO;
		}

		// Not initialized until INIT sees loading done, and endTime MAX_VALUE means no end yet.
		this.initialized = false;
		this.endTime = Float.MAX_VALUE;
		this.elapsedNanos = 0L;
		this.animTick = this.elapsedNanos / 1000000L;

		/**
		 * Sets the fixed GL state, then builds the ground mesh, the dynamic quad batches, the overlay
		 * meshes and every HUD panel for the current scenario. game, gameState, zoom and currentView
		 * are set above.
		 */
		// Blending on; depth test, dither, stencil test and face culling off; texture unit 0
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
		Gdx.gl.glClearDepthf(1f);
		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glDisable(GL20.GL_DITHER);
		Gdx.gl.glDisable(GL20.GL_STENCIL_TEST);
		Gdx.gl.glDisable(GL20.GL_CULL_FACE);
		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
		
		camera = new Vector3();
		hasSelection = false;
		cameraMoving = false;
		historyIndex = 0;
		// 16 pointer samples are kept for the fling estimate.
		historyTimes = new long[16];
		historyX = new int[historyTimes.length];
		historyY = new int[historyTimes.length];
		wasPressed = false;
		wasCommandAllowed = false;
		wasSecondaryPressed = false;
		wasKeepMode = false;
		lastKeyHeld = -1;
		boxSelecting = false;
		domainCounts = new int[Domain.values().length];
		
		// Both atlases come from BaseScreen helpers, and hide releases them through the matching
		// dispose helpers.
		tileTexture = getTilesTexture();
		unitTexture = getUnitsTexture();
		
		// In the vertex shader, u_translate (the camera offset in pixels) is added to the
		// two-component position, then the result is multiplied by the projection. Texture
		// coordinates are multiplied by 1/128, so a byte value of 128 reaches 1.0. The missing z
		// and w of a_position default to 0 and 1.
		shader = new ShaderProgram( 
				"attribute vec4 a_position;                            \n" +
				"attribute vec2 a_texCoord;                            \n" +
				"varying vec2 v_texCoord;                              \n" +
				"uniform mat4 u_mvpMatrix;                             \n" +
				"uniform vec2 u_translate;                             \n" +
				"void main()                                           \n" +
				"{                                                     \n" +
				"   gl_Position = a_position;                          \n" +
				"   v_texCoord = a_texCoord * 0.0078125;               \n" +
				"   gl_Position.x += u_translate.x;                    \n" +
				"   gl_Position.y += u_translate.y;                    \n" +
				"   gl_Position *= u_mvpMatrix;                        \n" +
				"}                                                     \n",
				
				"#ifdef GL_ES                                          \n" +
				"precision mediump float;                              \n" +
				"#endif                                                \n" +
				"varying vec2 v_texCoord;                              \n" +
				"uniform sampler2D s_texture;                          \n" +
				"void main()                                           \n" +
				"{                                                     \n" +
				"  gl_FragColor = texture2D(s_texture, v_texCoord);    \n" +
				"}                                                     \n");
				
		// Locations are read once after compiling. flush, render and updateProjection use the
		// cached ints.
		positionAttrib = shader.getAttributeLocation("a_position");
		texCoordAttrib = shader.getAttributeLocation("a_texCoord");
		textureUniform = shader.getUniformLocation("s_texture");
		offsetUniform = shader.getUniformLocation("u_translate");
		matrixUniform = shader.getUniformLocation("u_mvpMatrix");

		//Desktop and WebGL get float vertex buffers instead of shorts
		useFloatVertices = Gdx.app.getType() == Application.ApplicationType.Desktop ||
						   Gdx.app.getType() == Application.ApplicationType.WebGL;

		// The debug shape batch exists only in debug builds. updateProjection and render check it
		// for null.
		if (GameSettings.isDebug()) debugBatch = new ShapeBatch(4096);

		//UI layers
		hudRenderer = getHeadPages();

		//Build tiles mesh (ground level)

		TileMap tileMap = game.getWorld().getTileMap();
		// The vertex grid is one larger than the map in each direction. Points inside the map get
		// terrain quads, and the extra last row and column get border quads.
		int vertexGroupWidth = tileMap.getWidth()+1;
		int vertexGroupHeight = tileMap.getHeight()+1;

		// 12 shorts per quad (4 vertices of x, y and packed texture) and 6 indices per quad.
		short[] data = new short[vertexGroupWidth*12*vertexGroupHeight];
		short[] elements = new short[vertexGroupWidth*6*vertexGroupHeight];

		for (int y = 0; y < vertexGroupHeight; ++y)
			for (int x = 0; x < vertexGroupWidth; ++x) {
				float rx, ry;
				int ax, ay;
				int sy;
				// Terrain quads are 128 by 64. Border quads take the else branch, are 96 high, and
				// use texture column 896.
				if (y < vertexGroupHeight-1 && x < vertexGroupWidth-1) {
					rx = IsoMath.toScreenX(x, y, 128);
					ry = IsoMath.toScreenY(x, y, 64);

					// Corner mask selects the transition sprite
					int state = ((tileMap.isLand(x, y))?0:1) + ((tileMap.isLand(x+1, y))?0:2) + ((tileMap.isLand(x+1, y+1))?0:4) + ((tileMap.isLand(x, y+1))?0:8);
					// A map object on the tile replaces the land and water transition sprite.
					IdMarker marker = tileMap.getObject(x, y);
					if (marker != null) {
						int sprite = marker.getDigit().ordinal();
						boolean built = marker.isEnabled();
						// Objects with digit ordinal 5 or 10 use a hashed variant on tiles whose
						// hash modulo 3 is not 0. The variant comes from two 128-pixel columns on
						// row 832, and the bank offset depends on isEnabled.
						if (sprite == 5 && (MathUtil.hash(x, y) & 0x7FFFFFFF)%3 != 0) {
							int bankOfs = built?0:512;
							ax = (MathUtil.hash(x, y) & 0x7FFFFFFF)%2*128 + bankOfs;
							ay = 832;
						} else if (sprite == 10 && (MathUtil.hash(x, y) & 0x7FFFFFFF)%3 != 0) {
							int bankOfs = built?256:768;
							ax = (MathUtil.hash(x, y) & 0x7FFFFFFF)%2*128 + bankOfs;
							ay = 832;
						} else {
							// Other objects sit 8 per texture row, with rows 64 high, starting at
							// y 896 when enabled and 384 otherwise. Example: ordinal 9 enabled
							// gives ay 896 + 64 = 960 and ax 128.
							ay = (built?896:384) + sprite/8*64;
							ax = (sprite % 8) * 128;
						}
					} else {
						// state is the corner mask built above. 0 (all land) and 15 (no land) take
						// one of six hashed variants on rows 256 and 320.
						switch (state) {
							case 0: {
								int variant = (MathUtil.hash(x, y) & 0x7FFFFFFF)%6;
								ay = 256;
								ax = variant*128;
								break;
							}
							case 15: {
								int variant = (MathUtil.hash(x, y) & 0x7FFFFFFF)%6;
								ay = 320;
								ax = variant*128;
								break;
							}
							default:
								// Mixed masks 1 to 7 use columns 0 to 6 on rows 0 or 128, and
								// masks 8 to 14 use columns 0 to 6 on rows 64 or 192; the row pair
								// is picked by the hash. Example: mask 9 gives ax (9 - 8) * 128 =
								// 128 and ay 64 or 192.
								ay = (MathUtil.hash(x, y) & 0x7FFFFFFF)%2*128 + (state >= 8 ? 64 : 0);
								ax = (state >= 8 ? state-8 : state-1)*128;
								break;
						}
					}
					sy = 64;

				} else {
					// A border quad is placed half a tile outside the map. The far corner, the
					// right edge and the bottom edge take texture rows 96, 192 and 0.
					sy = 96;
					ax = 896;
					if (y == vertexGroupHeight-1 && x == vertexGroupWidth-1) {
						rx = IsoMath.toScreenX(x-.5f, y-.5f, 128);
						ry = IsoMath.toScreenY(x-.5f, y-.5f, 64);
						ay = 96;
					} else if (x ==  vertexGroupWidth-1) { 
						rx = IsoMath.toScreenX(x-.5f, y+.5f, 128);
						ry = IsoMath.toScreenY(x-.5f, y+.5f, 64);
						ay = 192;
					} else {
						rx = IsoMath.toScreenX(x+.5f, y-.5f, 128);
						ry = IsoMath.toScreenY(x+.5f, y-.5f, 64);
						ay = 0;
					}
				}

				int index = y*vertexGroupWidth+x;
				// The screen x is shifted left by 64 so the 128-wide quad is centred on the tile's
				// point.
				int fx = (short)rx - 64; 
				short fy = (short)ry;

				// Corners are written top-left, top-right, bottom-right, bottom-left, and each
				// texture coordinate follows the same corner.
				data[index*12 + 0] = (short)fx;
				data[index*12 + 1] = fy;
				data[index*12 + 2] = tileIndex(ax, ay);

				data[index*12 + 3] = (short)(fx+128);
				data[index*12 + 4] = fy;
				data[index*12 + 5] = tileIndex(ax+128, ay);

				data[index*12 + 6] = (short)(fx+128);
				data[index*12 + 7] = (short)(fy+sy);
				data[index*12 + 8] = tileIndex(128+ax, ay+sy);

				data[index*12 + 9] = (short)fx;
				data[index*12 + 10] = (short)(fy+sy);
				data[index*12 + 11] = tileIndex(ax, ay+sy);

				// Two triangles (0,1,2) and (0,2,3) per quad. The indices are cast to short but
				// read as GL_UNSIGNED_SHORT, so they stay correct up to vertex 65535, which is
				// 16384 quads.
				elements[index*6 + 0] = (short)(index*4 + 0);
				elements[index*6 + 1] = (short)(index*4 + 1);
				elements[index*6 + 2] = (short)(index*4 + 2);
				elements[index*6 + 3] = (short)(index*4 + 0);
				elements[index*6 + 4] = (short)(index*4 + 2);
				elements[index*6 + 5] = (short)(index*4 + 3);

			}

		// The float layout stores 16 floats per quad because each packed texture short becomes two
		// floats. The vertex count and the index list are the same as in the short layout.
		if (useFloatVertices) {
			groundVertices = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[vertexGroupWidth*16*vertexGroupHeight], GL20.GL_STATIC_DRAW);
			FloatBuffer buffer = (FloatBuffer) groundVertices.getData();
			buffer.position(0);
			for (int i = 0; i < data.length; ++i) {
				// Packed texture coordinates are split into two floats
				if (i%3 == 2) {
					// The low byte is the texture column and the high byte the row, matching the
					// two GL_UNSIGNED_BYTE components the short layout feeds the shader.
					buffer.put(data[i]&0xFF);
					buffer.put((data[i]&0xFF00) >>> 8);
				} else {
					buffer.put(data[i]);
				}
			}
			// The buffer is rewound before upload so the whole array, written from position 0, is
			// sent.
			buffer.position(0);
			groundVertices.bind();
			groundVertices.upload();
			groundVertices.unbind();
		} else
			groundVertices = new GlBuffer(GL20.GL_ARRAY_BUFFER, data, GL20.GL_STATIC_DRAW);
		// groundIndices holds the static ground index list matching groundVertices.
		groundIndices = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, elements, GL20.GL_STATIC_DRAW);

		//Dynamic quad batches

		batchScratch = new short[1536];
		// Stores always start at the beginning of the scratch array, and flush is triggered once
		// the start index reaches the limit of 1536 shorts (128 quads).
		batchStart = 0;
		batchLimit = batchScratch.length;

		// Eight vertex and index buffer pairs, used in turn by flush.
		batchVertices = new GlBuffer[8];

		for (int i = 0; i < 8; ++i) {
			if (useFloatVertices) {
				// 2048 floats hold 128 quads of 16 floats, the same capacity as the short scratch
				// array.
				batchVertices[i] = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[2048], GL20.GL_STREAM_DRAW);
			} else
				batchVertices[i] = new GlBuffer(GL20.GL_ARRAY_BUFFER, batchScratch, GL20.GL_STREAM_DRAW);
		}

		// 768 indices cover 128 quads of 6 with the same two-triangle pattern. The pattern never
		// changes, so the index buffers are static.
		short[] batchElements = new short[768];

		for (int i = 0; i < 128; ++i) {
			batchElements[i*6 + 0] = (short)(i*4 + 0);
			batchElements[i*6 + 1] = (short)(i*4 + 1);
			batchElements[i*6 + 2] = (short)(i*4 + 2);
			batchElements[i*6 + 3] = (short)(i*4 + 0);
			batchElements[i*6 + 4] = (short)(i*4 + 2);
			batchElements[i*6 + 5] = (short)(i*4 + 3);
		}

		batchIndices = new GlBuffer[8];
		for (int i = 0; i < 8; ++i)
			batchIndices[i] = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, batchElements, GL20.GL_STATIC_DRAW);

		batchIndex = 0;

		// The sense and influence meshes have one quad per map tile and no border ring, so the
		// grid is the plain map size.
		vertexGroupWidth = tileMap.getWidth();
		vertexGroupHeight = tileMap.getHeight();

		// The short data stays zeroed, so every quad is collapsed at the origin until a rebuild
		// writes it.
		data = new short[vertexGroupWidth*12*vertexGroupHeight];
		elements = new short[vertexGroupWidth*6*vertexGroupHeight];

		for (int y = 0; y < vertexGroupHeight; ++y)
			for (int x = 0; x < vertexGroupWidth; ++x) {
				int index = y*tileMap.getWidth()+x;

				elements[index*6 + 0] = (short)(index*4 + 0);
				elements[index*6 + 1] = (short)(index*4 + 1);
				elements[index*6 + 2] = (short)(index*4 + 2);
				elements[index*6 + 3] = (short)(index*4 + 0);
				elements[index*6 + 4] = (short)(index*4 + 2);
				elements[index*6 + 5] = (short)(index*4 + 3);
			}

		if (useFloatVertices) 
			senseVertices = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[vertexGroupWidth*16*vertexGroupHeight], GL20.GL_STREAM_DRAW);
		else
			senseVertices = new GlBuffer(GL20.GL_ARRAY_BUFFER, data, GL20.GL_STREAM_DRAW);

		senseIndices = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, elements, GL20.GL_STATIC_DRAW);

		senseVertices.bind();

		// The rebuild runs only when a player exists, and it runs while senseVertices is
		// bound.
		if (game.getPlayer() != null) rebuildSenseBuffer(0, tileMap.getWidth()*tileMap.getHeight());

		vertexGroupWidth = tileMap.getWidth();
		vertexGroupHeight = tileMap.getHeight();

		data = new short[vertexGroupWidth*12*vertexGroupHeight];
		elements = new short[vertexGroupWidth*6*vertexGroupHeight];

		for (int y = 0; y < vertexGroupHeight; ++y)
			for (int x = 0; x < vertexGroupWidth; ++x) {
				int index = y*tileMap.getWidth()+x;

				elements[index*6 + 0] = (short)(index*4 + 0);
				elements[index*6 + 1] = (short)(index*4 + 1);
				elements[index*6 + 2] = (short)(index*4 + 2);
				elements[index*6 + 3] = (short)(index*4 + 0);
				elements[index*6 + 4] = (short)(index*4 + 2);
				elements[index*6 + 5] = (short)(index*4 + 3);
			}

		if (useFloatVertices)
			influenceVertices = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[vertexGroupWidth*16*vertexGroupHeight], GL20.GL_STREAM_DRAW);
		else
			influenceVertices = new GlBuffer(GL20.GL_ARRAY_BUFFER, data, GL20.GL_STREAM_DRAW);
		influenceIndices = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, elements, GL20.GL_STATIC_DRAW);

		influenceVertices.bind();

		// This rebuild also runs only with a player, while influenceVertices is bound.
		if (game.getPlayer() != null) rebuildInfluenceBuffer(0, tileMap.getWidth()*tileMap.getHeight());

		// The marker mesh holds 64 quads: 768 shorts or 1024 floats, with 384 indices.
		data = new short[768];
		elements = new short[384];

		for (int i = 0; i < 64; ++i) {
			elements[i*6 + 0] = (short)(i*4 + 0);
			elements[i*6 + 1] = (short)(i*4 + 1);
			elements[i*6 + 2] = (short)(i*4 + 2);
			elements[i*6 + 3] = (short)(i*4 + 0);
			elements[i*6 + 4] = (short)(i*4 + 2);
			elements[i*6 + 5] = (short)(i*4 + 3);
		}

		if (useFloatVertices) {
			markerVertices = new GlBuffer(GL20.GL_ARRAY_BUFFER, new float[1024], GL20.GL_STREAM_DRAW);
		} else
			markerVertices = new GlBuffer(GL20.GL_ARRAY_BUFFER, data, GL20.GL_STREAM_DRAW);
		markerIndices = new GlBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, elements, GL20.GL_STATIC_DRAW);

		GameMode gameMode = gameState.getMode();
		// The resource bar gets a timer slot when the mode has a time limit or is
		// capture-the-flag.
		resourceBar = new InfoPanel(gameMode.hasTimeLimit(), gameMode instanceof CaptureFlagMode);

		resourceBarView = new MenuResetListener(this);
		minimap = new InputHandler(game);
		minimap.setVisible(false);

		minimapFrame = new HealthBar(hudRenderer.getTextures());
		minimapFrame.setVisible(false);
		// The zoom buttons allow zoom between 0.5 and 1. At the starting zoom of 1 only decrease
		// is enabled.
		minimapFrame.setDecreaseEnabled(zoom > .5f);
		minimapFrame.setIncreaseEnabled(zoom < 1f);

		minimapFrameView = new ZoomListener(this);

		connectionStatus = new Label(Theme.getFontChampa());
		connectionStatus.setWidth(350);
		connectionStatus.setText("");

		debugLabel = new Label(Theme.getDefaultFont());
		debugLabel.setColor(0xFFFF0000);
		debugLabel.pack();

		unitPanel = new UnitStatusPanel(game);
		unitPanelView = new UnitSelectionListener(this);

		actionPanel = new UnitCommandPanel(game);
		actionPanelView = new GroupSelectionListener(this);

		buildingPanel = new DeployPanel(game);
		buildingPanelView = new DeployListener(this);

		groupPanel = new FooterPanel(game);
		groupPanelView = new MoveGroupListener(this);

		hudPanel = new UnitSelectionPanel(game);
		hudPanelView = new ModeChangeListener(this);

		warnDialog = new OptionDialog(
				Localizer.translateHeading("Multiplayer[i18n]: Multiplayer"), 
				Localizer.format("LANGameOnlyETC[i18n]: Your game can only be played in your local LAN but not over the internet. To make your game playable over the internet consider the following options:\n\n(A) Enable UPnP in your Router\n(B) Forward Port {0} in your Router\n(C) Directly Connect to the Internet", 
						String.valueOf(GameSettings.getPort())), 
				new String[] {Localizer.translate("OK[i18n]: OK")});

		warnDialogView = new QuitDialogListener(this);

		pickPanel = new PickPanel(gameState.getPlayers());
		pickPanelView = new LanWarningListener(this);

		waitPanel = new MessagePanel(Localizer.translate("Network[i18n]: Network"), true);

		infoPanel = new PlayerSelectScreen();
		infoPanel.setTitle(Localizer.translateHeading("MissionObjective[i18n]: Mission Objective"));
		// Fills the mission panel now. With no player yet, the WAIT phase fills it again once one
		// appears.
		showPlayerInfo(game.getPlayer());
		infoPanelView = new InfoPanelListener(this);

		initPanel = new MessagePanel(Localizer.translate("Loading[i18n]: Loading"));

		menuPanel = new MenuPanel(game.getWorld().getScenario().getObjective(game.getPlayer()));
		menuPanelView = new MenuPanelListener(this);

		endPanel = new SwitchPanel();

		donePanel = new StatisticsScreen();
		donePanelView = new DonePanelListener(this);

		redoPanel = new OptionDialog(
				Localizer.translateHeading("RestartGame[i18n]: Restart Game"), 
				Localizer.translate("DoYouReallyWantToRestartETC[i18n]: Do you really want to restart the game? Your current game will be lost."), 
				new String[] {Localizer.translate("Restart[i18n]: Restart"), Localizer.translate("Cancel[i18n]: Cancel")});
		redoPanelView = new RedoPanelListener(this);

		quitPanel = new OptionDialog(
				Localizer.translateHeading("QuitGame[i18n]: Quit Game"),
				Localizer.translate("DoYouReallyWantToQuitETC[i18n]: Do you really want to quit the game? Your game will be saved automatically."),
				new String[] {Localizer.translate("Quit[i18n]: Quit"), Localizer.translate("Cancel[i18n]: Cancel")});
		quitPanelView = new ExitMenuListener(this);

		Group group = new Group();
		group.add(resourceBar);
		group.add(connectionStatus);
		group.add(hudPanel); group.add(minimapFrame); group.add(buildingPanel);
		group.add(minimap);
		group.add(actionPanel); group.add(unitPanel);
		group.add(groupPanel);
		group.add(warnDialog);
		group.add(pickPanel);
		group.add(waitPanel);
		group.add(infoPanel);
		group.add(initPanel);
		group.add(menuPanel);
		group.add(endPanel);
		group.add(donePanel);
		group.add(redoPanel);
		group.add(quitPanel);
		group.add(tutorialBubble);
		if (GameSettings.isDebug())
			group.add(debugLabel);
		hudRenderer.setRoot(group);

		// Queue capacities scale with the map area: a ninth of the tiles for the bottom layer,
		// twice the tiles for the middle, and a quarter for the top.
		drawLayerBottom = new EventQueue(tileMap.getWidth()*tileMap.getHeight() / 9);
		drawLayerMid = new EventQueue(tileMap.getWidth()*tileMap.getHeight() * 2);
		drawLayerTop = new EventQueue(tileMap.getWidth()*tileMap.getHeight() / 4);

		blipRng = new Rng();
		// One blip slot per nine tiles; a 60 by 60 map gets 400 slots.
		int count = tileMap.getWidth()*tileMap.getHeight() / 9;
		blipTimes = new long[count];
		blipX = new int[count];
		blipY = new int[count];
		for (int i = 0; i < count; ++i) {
			// Start times are spread evenly over one second from elapsedNanos. The long
			// factor keeps nanosPerSecond*i from overflowing int. With count 0 the loop never
			// runs, so there is no division by zero. A value of -1 marks a slot with no
			// tile yet.
			blipTimes[i] = elapsedNanos + (nanosPerSecond*i/count);
			blipX[i] = -1;
			blipY[i] = -1;
		}
		// Loading is marked finished here, and the INIT phase moves on when isDone reports it.
		loadProgress = new LoadProgress(gameState);
		loadProgress.finishLoading();
		lastFrameTime = System.currentTimeMillis();

		// Applies the starting phase chosen above, so exactly that phase's panel is visible.
		setMode(currentView);
	}

	@Override
	protected void layout()
	{
		int width = getWidth();
		int height = getHeight();
		// The GL viewport covers the whole back buffer, while panel positions use getWidth and
		// getHeight.
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		updateProjection();
		TileMap map = game.getWorld().getTileMap();
		// The map diamond is (w + h) * 64 pixels wide and (w + h) * 32 high. Example: a 40 by 40
		// map is 5120 by 2560.
		mapPixelWidth = (map.getWidth() + map.getHeight()) * 128 / 2;
		mapPixelHeight = ((map.getHeight() + map.getWidth()) * 64) / 2;
		// Integer arithmetic on the unzoomed screen width. Example: width 800 with a 5120-pixel
		// map gives min 600 - 2560 = -1960 and max 200 + 2560 = 2760.
		minCameraX = (width * 3) / 4 - mapPixelWidth / 2;
		maxCameraX = width / 4 + mapPixelWidth / 2;
		hudRenderer.resize(width, height);
		minimap.setViewport(width, height, mapPixelWidth, mapPixelHeight);
		tutorialBubble.resize(width, height);
		resourceBar.setX(0.0F);
		resourceBar.setY(0.0F);
		debugLabel.setX(220.0F);
		debugLabel.setY(6.0F);
		// The minimap frame is anchored 255 pixels from the right edge, at the top.
		minimapFrame.setX(width - 255);
		minimapFrame.setY(0.0F);
		menuPanel.setX((width - menuPanel.getWidth()) / 2.0F);
		menuPanel.setY((height - menuPanel.getHeight()) / 2.0F);
		warnDialog.setX((width - warnDialog.getWidth()) / 2.0F);
		warnDialog.setY((height - warnDialog.getHeight()) / 2.0F);
		pickPanel.setX((width - pickPanel.getWidth()) / 2.0F);
		pickPanel.setY((height - pickPanel.getHeight()) / 2.0F);
		waitPanel.setX((width - waitPanel.getWidth()) / 2.0F);
		waitPanel.setY((height - waitPanel.getHeight()) / 2.0F);
		initPanel.setX((width - initPanel.getWidth()) / 2.0F);
		initPanel.setY((height - initPanel.getHeight()) / 2.0F);
		infoPanel.setX((width - infoPanel.getWidth()) / 2.0F);
		infoPanel.setY((height - infoPanel.getHeight()) / 2.0F);
		endPanel.relayout(width, height);
		endPanel.setX((width - endPanel.getWidth()) / 2.0F);
		endPanel.setY((height - endPanel.getHeight()) / 2.0F);
		donePanel.setX((width - donePanel.getWidth()) / 2.0F);
		donePanel.setY((height - donePanel.getHeight()) / 2.0F);
		redoPanel.setX((width - redoPanel.getWidth()) / 2.0F);
		redoPanel.setY((height - redoPanel.getHeight()) / 2.0F);
		quitPanel.setX((width - quitPanel.getWidth()) / 2.0F);
		quitPanel.setY((height - quitPanel.getHeight()) / 2.0F);
		buildingPanel.setX(0.0F);
		// Side panels are centred in the space above a 122-pixel strip, with 74 pixels of their
		// height allowed to overlap it. Example: height 720 and panel 300 gives y 122 + (598 -
		// 226) / 2 = 308.
		buildingPanel.setY(122 + (height - 122 - (buildingPanel.getHeight() - 74)) / 2.0F);
		actionPanel.setX(0.0F);
		actionPanel.setY(122 + (height - 122 - (actionPanel.getHeight() - 74)) / 2.0F);
		unitPanel.setX(0.0F);
		unitPanel.setY(122 + (height - 122 - (unitPanel.getHeight() - 74)) / 2.0F);
		groupPanel.setX(0.0F);
		groupPanel.setY(122 + (height - 122 - (groupPanel.getHeight() - 74)) / 2.0F);
		// The selection panel is centred in the area right of a 245-pixel column and sits against
		// the top edge.
		hudPanel.setX((width - 245 - hudPanel.getWidth()) / 2.0F + 245.0F);
		hudPanel.setY(height - hudPanel.getHeight());
		connectionStatus.setX(5.0F);
		connectionStatus.setY(resourceBar.getHeight() + 10.0F);
		// Reapplying the current phase restores the panel visibility, and the VIEW panel contents,
		// after the resize.
		setMode(currentView);
	}

	private void updateProjection()
	{
		GL20 gl = Gdx.gl;
		int width = getWidth();
		int height = getHeight();
		// The debug batch is sized in world pixels, the screen size divided by zoom, matching the
		// game's projection.
		if (debugBatch != null)
		{
			debugBatch.resize((int)(width / zoom), (int)(height / zoom));
		}
		minimap.setZoom(zoom);
		float scale = zoom * 2.0F;
		// orthographic projection scaled by the zoom factor
		FloatBuffer floatbuffer = ByteBuffer.allocateDirect(64).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// With scale = 2 * zoom, x runs from 0..width/zoom to -1..1 and y from 0..height/zoom to
		// 1..-1; width 800, zoom 2 sends x = 400 to 4 * 400 / 800 - 1 = 1.
		floatbuffer.put(new float[] {
			scale / width, 0.0F, 0.0F, -1F, 0.0F, -scale / height, 0.0F, 1.0F, 0.0F, 0.0F, -1F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F
		});
		((Buffer) floatbuffer).flip();
		shader.bind();
		// GLSL's gl_Position *= u_mvpMatrix multiplies a row vector. With transpose false, the
		// array above therefore acts as the matrix written row by row, giving x' = x * scale /
		// width - 1 and y' = 1 - y * scale / height. The shader is bound first because glUniform
		// writes to the current program.
		gl.glUniformMatrix4fv(matrixUniform, 1, false, floatbuffer);
		// The sampler reads texture unit 0, the unit show makes active.
		gl.glUniform1i(textureUniform, 0);
	}

	/**
	 * Runs one frame of input, session and world logic and returns the screen to switch to, or
	 * null to stay. Every decision uses now, and elapsedNanos and the previous-frame flags are
	 * only committed near the end.
	 */
	@Override
	public BaseScreen createNextScreen() {
		Player localPlayer = game.getPlayer();
		int index = 0;
		int removedAny = 0;
		// Removes selected units that have left the world. If that empties the selection, the
		// group slot is cleared, and the phase drops to NONE unless a dialog is open.
		while (index < selectedUnits.size()) {
			if (!gameState.getUnits().contains(selectedUnits.get(index))) {
				selectedUnits.remove(index);
				removedAny = 1;
				continue;
			}
			index++;
		}
		if (removedAny != 0 && selectedUnits.size() == 0) {
			hudPanel.selectSlot(-1);
			if (!currentView.getShowsDialog()) {
				setMode(Phase.NONE);
			}
		}
		float rawDeltaTime = Gdx.graphics.getRawDeltaTime();
		// now is elapsedNanos plus the raw frame delta in nanoseconds. Example: a 16 ms delta adds
		// 16,000,000.
		long now = elapsedNanos + (long) (1E09F * rawDeltaTime);
		Input input = Gdx.input;
		int cargoModifier;
		boolean secondaryPressed;
		boolean keepMode;
		boolean commandAllowed;
		boolean pressed;
		// With debug flags on, mouse controls apply. In right-click command mode a left press
		// selects, and a right press commands with keepMode so the phase survives an accepted
		// order. The release frame repeats the flags of the press. Shift with a selection sets
		// cargoModifier, which orders the selected units' children instead.
		if (DebugFlags.isEnabled()) {
			if (GameSettings.isRightClickCommand()) {
				if (isLeftPressed()) {
					pressed = true;
					commandAllowed = false;
					keepMode = false;
				} else if (isRightPressed()) {
					pressed = true;
					commandAllowed = true;
					keepMode = true;
				} else {
					pressed = false;
					commandAllowed = wasPressed ? wasCommandAllowed : false;
					keepMode = wasPressed ? wasKeepMode : false;
				}
				if (selectedUnits.size() > 0 && (input.isKeyPressed(Input.Keys.SHIFT_LEFT) || input.isKeyPressed(Input.Keys.SHIFT_RIGHT))) {
					cargoModifier = 1;
				} else {
					cargoModifier = 0;
				}
				secondaryPressed = false;
			} else {
				// In two-button mode the left button is the press and the right button is
				// secondary: holding it stops a box selection, and releasing it clears the
				// selection and cancels the left press for that frame.
				pressed = isLeftPressed();
				cargoModifier = 0;
				secondaryPressed = isRightPressed();
				if (secondaryPressed) {
					boxSelecting = false;
					keepMode = false;
					commandAllowed = true;
				} else if (wasSecondaryPressed) {
					clearSelection();
					pressed = false;
					keepMode = false;
					commandAllowed = true;
				} else {
					keepMode = false;
					commandAllowed = true;
				}
			}
		} else {
			// Touch controls: one pointer, selection and commands both allowed, no keep mode.
			pressed = isLeftPressed();
			cargoModifier = 0;
			keepMode = false;
			secondaryPressed = false;
			commandAllowed = true;
		}
		int pointerX = MathUtil.floor(getTouchX() * BaseGame.pixelSize);
		int pointerY = MathUtil.floor(getTouchY() * BaseGame.pixelSize);
		// With touch and no press this frame or the last, the pointer is parked at
		// Integer.MIN_VALUE so panels and hover tests see nothing. Mouse mode keeps tracking the
		// hover position.
		if (!pressed && !wasPressed && !DebugFlags.isEnabled()) {
			pointerY = Integer.MIN_VALUE;
			pointerX = Integer.MIN_VALUE;
		}
		// mapX and mapY are pointer pixels divided by zoom, the same units as the camera.
		int mapX = (int) (pointerX / zoom);
		int mapY = (int) (pointerY / zoom);
		// While the tutorial bubble reports isFinal, map input is skipped and the bubble gets the
		// touches further down.
		if (!tutorialBubble.isFinal()) {
			int commandMode;
			// commandMode 1 means a release orders the selection: the selection can move, or cargo
			// is being ordered, and commands are allowed this frame.
			if (canMoveSelection() && commandAllowed || cargoModifier != 0 && commandAllowed) {
				commandMode = 1;
			} else {
				commandMode = 0;
			}
			if (pressed) {
				if (!currentView.getShowsDialog()) {
					// On the first pressed frame, the origin, the camera and the double-click
					// state are recorded: a press within 400 ms of the previous one is a double
					// click.
					if (!wasPressed) {
						this.pressStartX = mapX;
						this.pressStartY = mapY;
						pressCameraX = camera.getX();
						pressCameraY = camera.getY();
						stillPress = true;
						doubleClick = now - lastPressTime < 400000000L;
						lastPressTime = now;
						// In right-click mode, shift with no selection starts a fresh box and
						// clears the selection, and control starts a box that adds to the
						// selection.
						if (DebugFlags.isEnabled() && GameSettings.isRightClickCommand() && cargoModifier == 0) {
							if (!input.isKeyPressed(Input.Keys.SHIFT_LEFT) && !input.isKeyPressed(Input.Keys.SHIFT_RIGHT)) {
								if (input.isKeyPressed(Input.Keys.CONTROL_LEFT) || input.isKeyPressed(Input.Keys.CONTROL_RIGHT)) {
									hudPanel.selectSlot(-1);
									boxSelecting = true;
								}
							} else {
								hudPanel.selectSlot(-1);
								selectedUnits.clear();
								setMode(Phase.NONE);
								boxSelecting = true;
							}
						}
					} else if (!boxSelecting && (!DebugFlags.isEnabled() || GameSettings.isDragEnabled())) {
						int dragX = mapX - this.pressStartX;
						int dragY = mapY - this.pressStartY;
						clampCamera(dragX + pressCameraX, dragY + pressCameraY);
					}
					int handled = 0;
					// The pointer is taken relative to the minimap diamond's top centre (22-pixel
					// margin plus half of the 220 width). The tile fractions are 0 to 1 only
					// inside the diamond, and the camera then jumps to centre that tile.
					if (!boxSelecting && minimapFrame.isVisible()) {
						float minimapX = pointerX - minimapFrame.getX() - 22.0F - 110.0F;
						float minimapY = pointerY - 10;
						float tileX = IsoMath.toTileX(minimapX, minimapY, 220, 110);
						float tileY = IsoMath.toTileY(minimapX, minimapY, 220, 110);
						if (tileX >= 0.0F && tileX < 1.0F && tileY >= 0.0F && tileY < 1.0F) {
							int mapTileX = (int) (gameState.getTileMap().getWidth() * tileX);
							int mapTileY = (int) (tileY * gameState.getTileMap().getHeight());
							int width = getWidth();
							int height = getHeight();
							clampCamera(width / 2 - IsoMath.toScreenX(mapTileX, mapTileY, 128),
									height / 2 - IsoMath.toScreenY(mapTileX, mapTileY, 64));
							handled = 1;
						}
					}
					// A press starting on a group button of the selection panel is handled there
					// and cancels any box.
					if (handled == 0 && hudPanel.hitGroup(this.pressStartX, this.pressStartY)) {
						handled = 1;
						boxSelecting = false;
					}
					if (handled == 0) {
						MapGenerator world = game.getWorld();
						TileMap tileMap = world.getTileMap();
						int mapWidth = tileMap.getWidth();
						int mapHeight = tileMap.getHeight();
						// The pointer is turned into world pixels by removing the camera, then
						// into fractional tile coordinates.
						float offsetX = -camera.getX() + mapX;
						float offsetY = -camera.getY() + mapY;
						pointerTileX = IsoMath.toTileX(offsetX, offsetY, 128, 64);
						pointerTileY = IsoMath.toTileY(offsetX, offsetY, 128, 64);
						Unit picked = null;
						// The closest candidate within 0.7 tiles wins. Tiles up to two away in
						// each direction are searched.
						float bestDistance = 0.7F;
						int tileX = (int) pointerTileX;
						int tileY = (int) pointerTileY;
						// look for the closest base or unit around the pointer
						for (int y = tileY - 2; y <= tileY + 2; y++) {
							for (int x = tileX - 2; x <= tileX + 2; x++) {
								if (x >= 0 && y >= 0 && x < mapWidth && y < mapHeight) {
									Unit candidate = tileMap.unitAt(x, y);
									float distance;
									// The structure on a tile replaces the current pick only if it
									// is strictly closer than the best so far. Otherwise the
									// earlier pick and distance are kept.
									if (candidate == null
											|| !((distance = candidate.getPosition().distanceTo(pointerTileX, pointerTileY)) < bestDistance)) {
										distance = bestDistance;
										candidate = picked;
									}
									UnitList units = tileMap.getOverlay(x, y);
									int size = units.size();
									int unitIndex = 0;
									bestDistance = distance;
									picked = candidate;
									while (unitIndex < size) {
										Unit unit = units.get(unitIndex);
										Point position = unit.getPosition();
										float unitDistance;
										// Air units are compared with the pointer shifted 0.9
										// tiles. This is the same offset render uses when it
										// places the error marker on an air unit.
										if (unit.getHex().getTerrain() == Domain.AIR) {
											unitDistance = position.distanceTo(pointerTileX + 0.9F, pointerTileY + 0.9F);
										} else {
											unitDistance = position.distanceTo(pointerTileX, pointerTileY);
										}
										// An overlay unit qualifies when it is closer than the
										// best so far and either commands are active and its owner
										// is a valid target for the local player, or it is the
										// local player's own unit and not in AUTO mode.
										if (unitDistance < bestDistance && (commandMode != 0 && unit.getOwner().isValidTarget(localPlayer)
												|| unit.getOwner() == localPlayer && unit.getMode() != UnitOrder.AUTO)) {
											bestDistance = unitDistance;
										} else {
											unit = picked;
										}
										unitIndex++;
										picked = unit;
									}
								}
							}
						}
						// The pick is then dropped in command mode if it is already selected. It
						// is also dropped if it is not visible to the local grid. Finally, in
						// command mode, it is dropped if it is a friendly neighbour of, or an own
						// unit next to, the first selected unit but cannot join its group.
						if (picked != null) {
							if (commandMode != 0 && selectedUnits.contains(picked)) {
								picked = null;
							} else if (!game.getPlayer().getGrid().isVisibleTo(picked)) {
								picked = null;
							} else if (selectedUnits.size() > 0 && commandMode != 0
									&& selectedUnits.get(0).isFriendlyNeighbor(picked)
									&& !picked.canJoinGroup(selectedUnits.get(0))) {
								picked = null;
							} else if (selectedUnits.size() > 0 && commandMode != 0 && picked.getOwner() == localPlayer
									&& !picked.canJoinGroup(selectedUnits.get(0))) {
								picked = null;
							}
						}
						int nearPress;
						// A press counts as a tap while the pointer stays within 25 zoomed pixels
						// of the start on both axes.
						if (MathUtil.abs(mapX - this.pressStartX) < 25 && MathUtil.abs(mapY - this.pressStartY) < 25) {
							nearPress = 1;
						} else {
							nearPress = 0;
						}
						hoverUnits.clear();
						if (nearPress != 0) {
							if (!boxSelecting) {
								// Holding still for more than one second with no command pending
								// turns the press into a box selection.
								if (commandMode == 0 && stillPress && now > lastPressTime + nanosPerSecond) {
									boxSelecting = true;
								} else if (picked != null) {
									hoverUnits.add(picked);
								}
							}
						} else {
							// Leaving the tap area ends stillPress for the rest of this press.
							stillPress = false;
						}
						// Box selection also starts when the pointer leaves the tap area in mouse
						// mode with dragging disabled. It never runs while a command is pending.
						if ((boxSelecting || DebugFlags.isEnabled() && !GameSettings.isDragEnabled() && nearPress == 0)
								&& commandMode == 0) {
							if (DebugFlags.isEnabled() && GameSettings.isRightClickCommand()) {
								hudPanel.selectSlot(-1);
								if (!input.isKeyPressed(Input.Keys.CONTROL_LEFT) && !input.isKeyPressed(Input.Keys.CONTROL_RIGHT)) {
									selectedUnits.clear();
									setMode(Phase.NONE);
								}
							}
							boxSelecting = true;
							this.boxEndX = mapX;
							this.boxEndY = mapY;
							int left;
							int right;
							if (this.pressStartX < this.boxEndX) {
								left = this.pressStartX;
								right = this.boxEndX;
							} else {
								left = this.boxEndX;
								right = this.pressStartX;
							}
							int top;
							int bottom;
							if (this.pressStartY < this.boxEndY) {
								top = this.pressStartY;
								bottom = this.boxEndY;
							} else {
								top = this.boxEndY;
								bottom = this.pressStartY;
							}
							// The box corners are converted from zoomed screen units to world
							// pixels, the space where unit screen positions are computed.
							int boxLeft = (int) (left - camera.getX());
							int boxRight = (int) (right - camera.getX());
							int boxTop = (int) (top - camera.getY());
							int boxBottom = (int) (bottom - camera.getY());
							UnitList units = world.getUnits();
							int size = units.size();
							for (int domain = 0; domain < domainCounts.length; domain++) {
								domainCounts[domain] = 0;
							}
							// count the boxed units per domain, then select only the most common domain
							for (int unitIndex = 0; unitIndex < size; unitIndex++) {
								Unit unit = units.get(unitIndex);
								// Only the local player's own units that are not impassable, not
								// carried (no position source) and not passive are counted.
								if (!unit.isImpassable() && unit.getPosition().getSource() == null && unit.getOwner() == localPlayer
										&& !unit.getHex().isPassive()) {
									EntityPoint position = unit.getPosition();
									int screenX = MathUtil.floor(IsoMath.toScreenX(position.getX(), position.getY(), 128));
									int screenY = MathUtil.floor(IsoMath.toScreenY(position.getX(), position.getY(), 64));
									if (screenX >= boxLeft && screenX <= boxRight && screenY >= boxTop && screenY <= boxBottom) {
										domainCounts[unit.getHex().getTerrain().ordinal()]++;
									}
								}
							}
							// Ties keep the lower ordinal because the test is strictly greater.
							// Example: counts [3, 5, 5] pick ordinal 1. With no units boxed,
							// ordinal 0 wins with 0.
							int highestCount = domainCounts[0];
							Domain dominant = Domain.values()[0];
							for (int domain = 1; domain < domainCounts.length; domain++) {
								if (domainCounts[domain] > highestCount) {
									highestCount = domainCounts[domain];
									dominant = Domain.values()[domain];
								}
							}
							for (int unitIndex = 0; unitIndex < size; unitIndex++) {
								Unit unit = units.get(unitIndex);
								if (!unit.isImpassable() && unit.getPosition().getSource() == null && unit.getOwner() == localPlayer
										&& unit.getHex().getTerrain() == dominant && !unit.getHex().isPassive()) {
									EntityPoint position = unit.getPosition();
									int screenX = MathUtil.floor(IsoMath.toScreenX(position.getX(), position.getY(), 128));
									int screenY = MathUtil.floor(IsoMath.toScreenY(position.getX(), position.getY(), 64));
									if (screenX >= boxLeft && screenX <= boxRight && screenY >= boxTop && screenY <= boxBottom) {
										hoverUnits.add(unit);
									}
								}
							}
						}
					}
				}
			} else if (wasPressed) {
				// A release more than 25 pixels from the start without a box is a drag, and it may
				// start a fling.
				if (!boxSelecting && (MathUtil.abs(mapX - this.pressStartX) >= 25 || MathUtil.abs(mapY - this.pressStartY) >= 25)) {
					if (!currentView.getShowsDialog()) {
						tutorialBubble.complete("MoveMap");
						cameraMoving = true;
						// fling speed from the pointer sample taken closest to 160 ms ago
						long sampleTime = now - 160000000L;
						long closestGap = Long.MAX_VALUE;
						int sample = this.historyIndex;
						// Walks all 16 history slots and keeps the one whose time is closest to
						// 160 ms ago, skipping parked samples. If none qualifies, the newest slot
						// is used.
						for (int step = 0; step < historyTimes.length; step++) {
							int slot = (historyTimes.length + this.historyIndex - step) % historyTimes.length;
							long gap = MathUtil.absLong(sampleTime - historyTimes[slot]);
							if (gap < closestGap && historyX[slot] != Integer.MIN_VALUE) {
								sample = slot;
								closestGap = gap;
							}
						}
						// Velocity is the pointer distance since that sample over the elapsed
						// time. Example: 80 pixels over 0.16 s gives 500 pixels per second.
						float seconds = (now - historyTimes[sample]) / 1E09F;
						cameraVelX = (pointerX - historyX[sample]) / seconds;
						cameraVelY = (pointerY - historyY[sample]) / seconds;
					}
				} else {
					// A tap release ends any box selection, and the hovered units become the order
					// target or the new selection.
					boxSelecting = false;
					// With a group slot selected whose region is empty, the hovered movable units
					// are assigned to it. Impassable units are removed first. With nothing left,
					// the slot is cleared.
					if (commandMode == 0) {
						if (hudPanel.getSelectedIndex() >= 0) {
							Region group = game.getPlayer().getRegions().getRegion(hudPanel.getSelectedIndex());
							if (group.getUnits().size() == 0) {
								int hoverIndex = 0;
								while (hoverIndex < hoverUnits.size()) {
									if (hoverUnits.get(hoverIndex).isImpassable()) {
										hoverUnits.remove(hoverIndex);
										continue;
									}
									hoverIndex++;
								}
								if (hoverUnits.size() > 0) {
									game.assignGroup(group, hoverUnits);
								} else {
									hudPanel.selectSlot(-1);
								}
							}
						} else {
							hudPanel.selectSlot(-1);
						}
					}
					cameraMoving = false;
					boolean overPanel = isPointOverPanel(pointerX, pointerY);
					int closeSelection;
					// An action needs the pointer off the panels and either a hovered unit or a
					// point inside the map. Otherwise the selection may be closed.
					if (!overPanel && (hoverUnits.size() > 0 || gameState.getTileMap().isInside(pointerTileX, pointerTileY))) {
						if (commandMode != 0) {
							boolean accepted;
							if (hoverUnits.size() > 0) {
								if (currentView != Phase.MOVE_PATROL) {
									// Cargo orders go to each selected unit's children. If any of
									// them is accepted, the selection is replaced by all those
									// children and the phase becomes MOVE.
									if (cargoModifier != 0) {
										accepted = false;
										for (int selectedIndex = 0; selectedIndex < selectedUnits.size(); selectedIndex++) {
											UnitList cargo = selectedUnits.get(selectedIndex).getChildren();
											if (cargo.size() > 0 && game.orderGroupTo(cargo, hoverUnits.get(0))) {
												accepted = true;
											}
										}
										if (accepted) {
											pendingUnits.addAll(selectedUnits);
											selectedUnits.clear();
											for (int pendingIndex = 0; pendingIndex < pendingUnits.size(); pendingIndex++) {
												selectedUnits.addAll(pendingUnits.get(pendingIndex).getChildren());
											}
											pendingUnits.clear();
											setMode(Phase.MOVE);
										}
									} else if (selectedUnits.size() == 1) {
										accepted = game.orderUnitTo(selectedUnits.get(0), hoverUnits.get(0));
									} else {
										accepted = game.orderGroupTo(selectedUnits, hoverUnits.get(0));
									}
								} else {
									// A patrol uses only the first selected unit.
									accepted = game.orderPatrolTo(selectedUnits.get(0), hoverUnits.get(0));
								}
							} else if (currentView != Phase.MOVE_PATROL) {
								if (cargoModifier != 0) {
									accepted = false;
									for (int selectedIndex = 0; selectedIndex < selectedUnits.size(); selectedIndex++) {
										UnitList cargo = selectedUnits.get(selectedIndex).getChildren();
										if (cargo.size() > 0 && game.orderGroupMove(cargo, pointerTileX, pointerTileY)) {
											accepted = true;
										}
									}
									if (accepted) {
										pendingUnits.addAll(selectedUnits);
										selectedUnits.clear();
										for (int pendingIndex = 0; pendingIndex < pendingUnits.size(); pendingIndex++) {
											selectedUnits.addAll(pendingUnits.get(pendingIndex).getChildren());
										}
										pendingUnits.clear();
										setMode(Phase.MOVE);
									}
								} else if (selectedUnits.size() == 1) {
									// A single moving unit tapped within half a tile of itself
									// (squared distance 0.25 or less) is halted instead of moved.
									if (selectedUnits.get(0).getActiveMove() != null
											&& selectedUnits.get(0).getPosition().distanceSquaredTo(pointerTileX, pointerTileY) <= 0.25F) {
										accepted = game.orderHalt(selectedUnits.get(0));
									} else {
										accepted = game.orderUnitMove(selectedUnits.get(0), pointerTileX, pointerTileY);
									}
								} else {
									accepted = game.orderGroupMove(selectedUnits, pointerTileX, pointerTileY);
								}
							} else {
								accepted = game.orderPatrolMove(selectedUnits.get(0), pointerTileX, pointerTileY);
							}
							// An accepted order leaves the phase unchanged when keepMode is set.
							// Otherwise the phase becomes SHOW and the group slot is cleared.
							if (accepted) {
								if (!keepMode) {
									setMode(Phase.SHOW);
									hudPanel.selectSlot(-1);
								}
								okSounds[random.nextInt(okSounds.length)].play();
							} else {
								// A rejected order drops selections of two or more units and keeps
								// a single unit in VIEW. It then shows the error marker for 0.2
								// seconds of game time at the hovered unit or at the pointer.
								if (selectedUnits.size() >= 2) {
									selectedUnits.clear();
									hudPanel.selectSlot(-1);
									setMode(Phase.NONE);
								} else if (selectedUnits.size() == 0) {
									hudPanel.selectSlot(-1);
									setMode(Phase.NONE);
								} else {
									setMode(Phase.VIEW);
								}
								errorSound.play();
								errorMarkerUntil = gameState.getTime() + 0.2F;
								errorMarkerUnit = hoverUnits.size() > 0 ? hoverUnits.get(0) : null;
								errorMarkerX = (int) IsoMath.toScreenX(pointerTileX, pointerTileY, 128);
								errorMarkerY = (int) IsoMath.toScreenY(pointerTileX, pointerTileY, 64);
							}
							closeSelection = 0;
						} else if (!overPanel && currentView.getInGame()) {
							if (hoverUnits.size() > 0) {
								if (hoverUnits.get(0).getOwner() == game.getPlayer()) {
									// A double click on the single selected unit grows the
									// selection. The outer loop keeps repeating while it finds new
									// own, uncarried units of the same Hex within 3 tiles (squared
									// distance 9 or less) of any selected unit, so chains of
									// nearby units are picked up too.
									if (DebugFlags.isEnabled() && GameSettings.isRightClickCommand() && doubleClick
											&& selectedUnits.size() == 1 && !selectedUnits.get(0).isImpassable()
											&& hoverUnits.get(0) == selectedUnits.get(0)
											&& !selectedUnits.get(0).getHex().isPassive()) {
										// double click: grow the selection by nearby units of the same type
										UnitList units = gameState.getUnits();
										int size = units.size();
										int added = 1;
										while (added != 0) {
											added = 0;
											for (int selectedIndex = 0; selectedIndex < selectedUnits.size(); selectedIndex++) {
												Unit selected = selectedUnits.get(selectedIndex);
												Hex type = selected.getHex();
												float selectedX = selected.getPosition().getX();
												float selectedY = selected.getPosition().getY();
												for (int unitIndex = 0; unitIndex < size; unitIndex++) {
													Unit unit = units.get(unitIndex);
													if (!selectedUnits.contains(unit) && unit.getPosition().getSource() == null
															&& unit.getOwner() == localPlayer && unit.getHex() == type) {
														EntityPoint position = unit.getPosition();
														float deltaX = selectedX - position.getX();
														float deltaY = selectedY - position.getY();
														if (deltaY * deltaY + deltaX * deltaX <= 9.0F) {
															selectedUnits.add(unit);
															added = 1;
														}
													}
												}
											}
										}
									} else if ((DebugFlags.isEnabled() && GameSettings.isRightClickCommand()
											|| currentView == Phase.MOVE) && selectedUnits.size() > 0
											&& selectedUnits.get(0).isImpassable() && commandAllowed) {
										if (selectedUnits.get(0) == hoverUnits.get(0) && game.clearRally(selectedUnits.get(0))) {
											okSounds[random.nextInt(okSounds.length)].play();
										} else if (game.setRally(selectedUnits.get(0), pointerTileX, pointerTileY)) {
											okSounds[random.nextInt(okSounds.length)].play();
										} else {
											errorSound.play();
											errorMarkerUntil = gameState.getTime() + 0.2F;
											errorMarkerUnit = null;
											errorMarkerX = (int) IsoMath.toScreenX(pointerTileX, pointerTileY, 128);
											errorMarkerY = (int) IsoMath.toScreenY(pointerTileX, pointerTileY, 64);
										}
										setMode(Phase.SHOW);
									} else {
										// Without control, the hovered units replace the
										// selection; with control they are appended unless already
										// present.
										if (!input.isKeyPressed(Input.Keys.CONTROL_LEFT) && !input.isKeyPressed(Input.Keys.CONTROL_RIGHT)) {
											selectedUnits.clear();
											selectedUnits.addAll(hoverUnits);
										} else {
											for (int hoverIndex = 0; hoverIndex < hoverUnits.size(); hoverIndex++) {
												if (!selectedUnits.contains(hoverUnits.get(hoverIndex))) {
													selectedUnits.add(hoverUnits.get(hoverIndex));
												}
											}
										}
										// If a group slot is highlighted, it stays highlighted
										// only when the new selection and that region hold exactly
										// the same units, checked in both directions.
										if (hudPanel.getSelectedIndex() >= 0) {
											UnitList groupUnits = game.getPlayer().getRegions().getRegion(hudPanel.getSelectedIndex()).getUnits();
											int selectedIndex = 0;
											int sameUnits;
											while (true) {
												if (selectedIndex >= selectedUnits.size()) {
													sameUnits = 1;
													break;
												}
												if (!groupUnits.contains(selectedUnits.get(selectedIndex))) {
													sameUnits = 0;
													break;
												}
												selectedIndex++;
											}
											for (int groupIndex = 0; groupIndex < groupUnits.size(); groupIndex++) {
												if (!selectedUnits.contains(groupUnits.get(groupIndex))) {
													sameUnits = 0;
													break;
												}
											}
											if (sameUnits == 0) {
												hudPanel.selectSlot(-1);
											}
										}
									}
									// The sound depends on the new selection: squad for two or
									// more, structure for an impassable unit, unit otherwise.
									setMode(Phase.VIEW);
									if (selectedUnits.size() >= 2) {
										squadReadySound.play();
										closeSelection = 0;
									} else if (selectedUnits.get(0).isImpassable()) {
										structureReadySound.play();
										closeSelection = 0;
									} else {
										unitReadySound.play();
										closeSelection = 0;
									}
								} else {
									// Tapping another player's unit outside command mode is
									// refused with the error sound and marker.
									errorSound.play();
									errorMarkerUntil = gameState.getTime() + 0.2F;
									errorMarkerUnit = hoverUnits.size() > 0 ? hoverUnits.get(0) : null;
									errorMarkerX = (int) IsoMath.toScreenX(pointerTileX, pointerTileY, 128);
									errorMarkerY = (int) IsoMath.toScreenY(pointerTileX, pointerTileY, 64);
									closeSelection = 0;
								}
							} else if ((DebugFlags.isEnabled() && GameSettings.isRightClickCommand()
									|| currentView == Phase.MOVE) && selectedUnits.size() > 0 && selectedUnits.get(0).isImpassable()
									&& commandAllowed) {
								if (game.setRally(selectedUnits.get(0), pointerTileX, pointerTileY)) {
									okSounds[random.nextInt(okSounds.length)].play();
								} else {
									errorSound.play();
									errorMarkerUntil = gameState.getTime() + 0.2F;
									errorMarkerUnit = null;
									errorMarkerX = (int) IsoMath.toScreenX(pointerTileX, pointerTileY, 128);
									errorMarkerY = (int) IsoMath.toScreenY(pointerTileX, pointerTileY, 64);
								}
								setMode(Phase.SHOW);
								closeSelection = 0;
							} else {
								// Empty ground with nothing to do marks the selection for closing.
								closeSelection = 1;
							}
						} else {
							closeSelection = 0;
						}
					} else {
						closeSelection = 1;
					}
					// The selection closes on a marked release off the panels, when not commanding
					// or when the phase is SHOW.
					if (closeSelection != 0 && !overPanel && selectedUnits.size() > 0 && (commandMode == 0 || currentView == Phase.SHOW)) {
						tutorialBubble.complete("ClosePanel");
						selectedUnits.clear();
						hudPanel.selectSlot(-1);
						setMode(Phase.NONE);
						Theme.playClickSound();
					}
				}
				// Hover candidates belong to one press and are cleared after each release.
				hoverUnits.clear();
			} else {
				if (cameraMoving) {
					// Friction is 2.64 * 30 * delta, so the speed drops by about 79 pixels per
					// second each second. Example: at 60 fps it loses 1.32 per frame, and it stops
					// once the speed is no more than that.
					float friction = 2.64F * (30.0F * rawDeltaTime);
					float speed = MathUtil.sqrt(cameraVelX * cameraVelX + cameraVelY * cameraVelY);
					if (speed > friction) {
						cameraVelX -= cameraVelX * friction / speed;
						cameraVelY -= friction * cameraVelY / speed;
						float stepX = cameraVelX * rawDeltaTime;
						float stepY = cameraVelY * rawDeltaTime;
						clampCamera(stepX + camera.getX(), stepY + camera.getY());
					} else {
						cameraMoving = false;
					}
				}
				// In mouse mode the camera scrolls from the screen edges or the arrow keys. With
				// dragging enabled the edge values are fixed at 2, so only the keys scroll. Only
				// the first pressed key in the chain counts.
				if (!currentView.getShowsDialog() && DebugFlags.isEnabled()) {
					int edgeY;
					int edgeX;
					if (GameSettings.isDragEnabled()) {
						edgeX = 2;
						edgeY = 2;
					} else {
						edgeX = clampPointer(pointerX, getWidth());
						edgeY = clampPointer(pointerY, getHeight());
					}
					if (Gdx.input.isKeyPressed(GameSettings.getKeyLeft())) {
						edgeX = 0;
					} else if (Gdx.input.isKeyPressed(GameSettings.getKeyRight())) {
						edgeX = getWidth();
					} else if (Gdx.input.isKeyPressed(GameSettings.getKeyUp())) {
						edgeY = 0;
					} else if (Gdx.input.isKeyPressed(GameSettings.getKeyDown())) {
						edgeY = getHeight();
					}
					int scrollX = 0;
					int scrollY = 0;
					// Within one pixel of the left or top edge the camera offset grows, and within
					// two pixels of the right or bottom edge it shrinks, by the scroll speed per
					// second.
					if (edgeX <= 1) {
						scrollX = GameSettings.getScrollSpeed();
						tutorialBubble.complete("MoveMap");
					} else if (edgeX >= getWidth() - 2) {
						scrollX = -GameSettings.getScrollSpeed();
						tutorialBubble.complete("MoveMap");
					}
					if (edgeY <= 1) {
						scrollY = GameSettings.getScrollSpeed();
						tutorialBubble.complete("MoveMap");
					} else if (edgeY >= getHeight() - 2) {
						scrollY = -GameSettings.getScrollSpeed();
						tutorialBubble.complete("MoveMap");
					}
					clampCamera(scrollX * rawDeltaTime + camera.getX(), scrollY * rawDeltaTime + camera.getY());
				}
			}
		}
		// Commits the frame. Every comparison above used the previous values of these fields.
		elapsedNanos = now;
		animTick = elapsedNanos / 1000000L;
		wasPressed = pressed;
		// The newest sample includes parked Integer.MIN_VALUE pointers, which the fling search
		// skips.
		this.historyIndex = (this.historyIndex + 1) % historyTimes.length;
		historyTimes[this.historyIndex] = now;
		historyX[this.historyIndex] = pointerX;
		historyY[this.historyIndex] = pointerY;
		wasCommandAllowed = commandAllowed;
		wasSecondaryPressed = secondaryPressed;
		wasKeepMode = keepMode;
		resourceBar.setLeftValue(localPlayer != null ? localPlayer.getBudget() : 0L);
		if (GameSettings.isFpsShown()) {
			debugLabel.setText("FPS: " + Gdx.graphics.getFramesPerSecond());
		}
		GameMode mode = gameState.getMode();
		if (mode.hasTimeLimit()) {
			// timeLeft is negative while time remains. The warning plays once when less than 60
			// seconds are left, and the display stops at 0. Example: limit 600 at time 545 gives
			// -55, so the warning plays.
			float timeLeft = gameState.getTime() - gameState.getMode().getTimeLimit();
			if (timeLeft > -60.0F && !countdownWarned) {
				countdownWarned = true;
				timeSound.play();
			}
			float shownTime = timeLeft > 0.0F ? 0.0F : timeLeft;
			resourceBar.setRightValue(shownTime);
		} else if (mode instanceof CaptureFlagMode) {
			CaptureFlagMode captureMode = (CaptureFlagMode) mode;
			float timeLeft;
			// Shows the negative hold time still needed. With no flag holder it shows the full
			// hold time.
			if (captureMode.getFlagHolder().getOwner() != null) {
				timeLeft = gameState.getTime() - captureMode.getCaptureTime() - captureMode.getHoldTime();
			} else {
				timeLeft = -captureMode.getHoldTime();
			}
			float shownTime = timeLeft > 0.0F ? 0.0F : timeLeft;
			resourceBar.setRightValue(shownTime);
		}
		if (tutorialBubble.isRunning()) {
			int allNeutralCaptured = 1;
			int allEnemiesDestroyed = 1;
			UnitList units = gameState.getUnits();
			for (int unitIndex = 0; unitIndex < units.size(); unitIndex++) {
				Unit unit = units.get(unitIndex);
				Hex type = unit.getHex();
				if (!type.isImpassable() && type.hasSupply()) {
					// step codes hold two-digit tile coordinates in groups of four characters
					if (unit.getActiveMove() != null) {
						int destinationX = (int) unit.getActiveMove().getX();
						int destinationY = (int) unit.getActiveMove().getY();
						String code = tutorialBubble.currentId();
						// A code with 'Z' at index 7 lists target tiles from index 8, four digits
						// each (two for x, two for y). Example: "0512" is tile (5, 12). A supply
						// unit moving to one of them completes the step.
						if (code != null && code.length() > 7 && code.charAt(7) == 'Z') {
							for (int charIndex = 8; charIndex < code.length(); charIndex += 4) {
								int codeX = (code.charAt(charIndex) - 48) * 10 + (code.charAt(charIndex + 1) - 48);
								int codeY = (code.charAt(charIndex + 2) - 48) * 10 + (code.charAt(charIndex + 3) - 48);
								if (destinationX == codeX && destinationY == codeY) {
									tutorialBubble.complete("MoveMobileHost");
								}
							}
						}
					}
					int positionX = (int) unit.getPosition().getX();
					int positionY = (int) unit.getPosition().getY();
					String code = tutorialBubble.currentId();
					// A code starting with 'Z' lists tiles from index 1 in the same format, and a
					// supply unit standing on one completes the landing step.
					if (code != null && code.charAt(0) == 'Z') {
						for (int charIndex = 1; charIndex < code.length(); charIndex += 4) {
							int codeX = (code.charAt(charIndex) - 48) * 10 + (code.charAt(charIndex + 1) - 48);
							int codeY = (code.charAt(charIndex + 2) - 48) * 10 + (code.charAt(charIndex + 3) - 48);
							if (positionX == codeX && positionY == codeY) {
								tutorialBubble.complete("LandMobileHost");
							}
						}
					}
				} else if (!type.isImpassable() && type.getTerrain() == Domain.GROUND) {
					// Ground-unit steps, checked in order: carried by a supply unit, moving to
					// one, or moving to an enemy structure.
					EntityPoint position = unit.getPosition();
					EntityPoint destination = unit.getActiveMove();
					if (position.getSource() != null && !position.getSource().getHex().isImpassable()
							&& position.getSource().getHex().hasSupply()) {
						tutorialBubble.complete("LoadGroundIntoMobileHost");
					} else if (destination != null && destination.getSource() != null
							&& !destination.getSource().getHex().isImpassable() && destination.getSource().getHex().hasSupply()) {
						tutorialBubble.complete("MoveGroundToMobileHost");
					} else if (destination != null && destination.getSource() != null
							&& destination.getSource().getHex().isImpassable() && destination.getSource().getOwner() != localPlayer) {
						tutorialBubble.complete("MoveGroundToEnemyFixed");
					}
				} else if (type.isImpassable()) {
					// Any enemy-owned impassable unit clears allEnemiesDestroyed, and any unowned
					// one clears allNeutralCaptured.
					if (unit.getOwner() != localPlayer && unit.getOwner() != null) {
						allEnemiesDestroyed = 0;
					}
					if (unit.getOwner() == null) {
						allNeutralCaptured = 0;
					}
				}
			}
			if (allEnemiesDestroyed != 0) {
				tutorialBubble.complete("MoveGroundToEnemyFixed");
				tutorialBubble.complete("DestroyEnemyFixed");
			}
			if (allNeutralCaptured != 0) {
				tutorialBubble.complete("CapturedNeutral");
			}
			if (selectedUnits.size() > 0
					&& selectedUnits.get(0).getHex().getTerrain() == Domain.GROUND) {
				tutorialBubble.complete("SelectGround");
			}
			String code = tutorialBubble.currentId();
			// An 'A' code places the pointer. With 'D' at index 1 the target is index 3, centred
			// unless a selection is open outside SHOW. Otherwise an open selection uses index 7
			// without centring, and no selection uses index 3 with centring.
			if (code != null && code.charAt(0) == 'A') {
				int centerView;
				char target;
				if (code.charAt(1) == 'D') {
					target = code.charAt(3);
					centerView = selectedUnits.size() != 0 && currentView != Phase.SHOW ? 0 : 1;
				} else if (selectedUnits.size() != 0 && currentView != Phase.SHOW) {
					target = code.charAt(7);
					centerView = 0;
				} else {
					target = code.charAt(3);
					centerView = 1;
				}
				float targetX;
				float targetY;
				if (target != 'Z') {
					int unitIndex = 0;
					while (true) {
						// Digits '1' to '5' match the first unit of the listed kind. If none
						// matches, the target falls back to tile (0, 0).
						if (unitIndex >= units.size()) {
							targetY = 0.0F;
							targetX = 0.0F;
							break;
						}
						Unit unit = units.get(unitIndex);
						if (target == '1' && unit.isImpassable() && unit.getOwner() == localPlayer
								|| target == '2' && unit.isImpassable() && unit.getOwner() != localPlayer && unit.getOwner() != null
								|| target == '3' && !unit.isImpassable() && unit.getHex().hasSupply()
								|| target == '4' && !unit.isImpassable() && unit.getHex().getTerrain() == Domain.GROUND
								|| target == '5' && unit.isImpassable() && unit.getOwner() == null) {
							targetX = unit.getPosition().getX();
							targetY = unit.getPosition().getY();
							break;
						}
						unitIndex++;
					}
				} else {
					// 'Z' reads the tile from indices 8 to 11 and aims at its centre. Example:
					// "0712" gives (7.5, 12.5).
					targetX = 0.5F + ((code.charAt(8) - 48) * 10 + (code.charAt(9) - 48));
					targetY = (code.charAt(10) - 48) * 10 + (code.charAt(11) - 48) + 0.5F;
				}
				if (centerView != 0) {
					// The view is centred one tile up and left of the target.
					centerOnPoint(targetX - 1.0F, targetY - 1.0F);
				}
				// The pointer is placed in screen pixels: the world position plus the camera,
				// times zoom, then 50 pixels higher.
				short bubbleX = (short) ((camera.getX() + IsoMath.toScreenX(targetX, targetY, 128)) * zoom);
				short bubbleY = (short) ((IsoMath.toScreenY(targetX, targetY, 64) + camera.getY()) * zoom);
				tutorialBubble.moveTo(bubbleX, bubbleY - 50);
			} else {
				tutorialBubble.hidePointer();
			}
		}
		// Visible panels are refreshed from the first selected unit every frame, so they follow
		// its changes.
		if (selectedUnits.size() > 0) {
			if (buildingPanel.isVisible()) {
				buildingPanel.update(selectedUnits.get(0));
			}
			if (actionPanel.isVisible()) {
				actionPanel.update(selectedUnits.get(0));
			}
			if (unitPanel.isVisible()) {
				unitPanel.update(selectedUnits.get(0));
			}
			if (groupPanel.isVisible()) {
				groupPanel.showUnits(selectedUnits, hudPanel.getSelectedIndex());
			}
		}
		if (hudPanel.isVisible()) {
			hudPanel.refresh();
		}
		// Touches go to one place: a final tutorial bubble takes them all; a dialog phase routes
		// them to its own panel; otherwise every HUD panel gets them, followed by the hotkeys.
		if (tutorialBubble.isFinal()) {
			tutorialBubble.handleTouch(pointerX, pointerY, pressed);
		} else if (currentView.getShowsDialog()) {
			if (currentView == Phase.MENU) {
				menuPanel.processTouch(menuPanelView, pointerX, pointerY, pressed);
			} else if (currentView == Phase.WARN) {
				warnDialog.processTouch(warnDialogView, pointerX, pointerY, pressed);
			} else if (currentView == Phase.PICK) {
				pickPanel.setPlayers(game.getWorld().getPlayers(), ((NetworkGame) this.controller).getConnection().getLocalSlot());
				pickPanel.processTouch(pickPanelView, pointerX, pointerY, pressed);
			} else if (currentView == Phase.WAIT) {
				// Before initialization, WAIT waits for a player and then switches to INFO. After
				// it, WAIT shows connected players out of total.
				if (!initialized) {
					if (game.getPlayer() != null) {
						showPlayerInfo(game.getPlayer());
						setMode(Phase.INFO);
					} else {
						waitPanel.setText(Localizer.translate("JoiningGame[i18n]: Joining Game..."));
					}
				} else {
					resourceBar.processTouch(resourceBarView, pointerX, pointerY, pressed);
					waitPanel.setText(Localizer.translate("WaitingForPlayers[i18n]: Waiting for Players...") + " ("
							+ ((NetworkGame) this.controller).getConnection().getConnectedCount() + "/"
							+ game.getWorld().getPlayers().size() + ")");
				}
			} else if (currentView == Phase.INFO) {
				infoPanel.processTouch(infoPanelView, pointerX, pointerY, pressed);
			} else if (currentView == Phase.INIT) {
				// When loading finishes, the map opens on the player. A host sends the world, and
				// every network client reports ready.
				if (loadProgress.isDone()) {
					initialized = true;
					setMode(Phase.NONE);
					focusOnPlayer(game.getPlayer());
					tutorialBubble.complete("InitComplete");
					if (this.controller instanceof NetworkGame) {
						NetworkGame networkSession = (NetworkGame) this.controller;
						if (networkSession.getServer() != null) {
							networkSession.getServer().sendWorld(game.getWorld());
						}
						networkSession.getConnection().sendReady(true);
					}
				} else {
					initPanel.setProgress(loadProgress.getProgress());
					initPanel.setText(Localizer.translate("InitializingMap[i18n]: Initializing Map") + "... "
							+ (int) (loadProgress.getProgress() * 100.0F) + "%");
				}
			} else if (currentView == Phase.DONE) {
				donePanel.processTouch(donePanelView, pointerX, pointerY, pressed);
			} else if (currentView == Phase.REDO) {
				redoPanel.processTouch(redoPanelView, pointerX, pointerY, pressed);
			} else if (currentView == Phase.QUIT) {
				quitPanel.processTouch(quitPanelView, pointerX, pointerY, pressed);
			}
		} else {
			resourceBar.processTouch(resourceBarView, pointerX, pointerY, pressed);
			minimapFrame.processTouch(minimapFrameView, pointerX, pointerY, pressed);
			buildingPanel.processTouch(buildingPanelView, pointerX, pointerY, pressed);
			actionPanel.processTouch(actionPanelView, pointerX, pointerY, pressed);
			unitPanel.processTouch(unitPanelView, pointerX, pointerY, pressed);
			groupPanel.processTouch(groupPanelView, pointerX, pointerY, pressed);
			hudPanel.processTouch(hudPanelView, pointerX, pointerY, pressed);
			if (DebugFlags.isEnabled()) {
				// Group keys: plain selects the group, control stores the selection in it, and
				// shift adds to it. lastKeyHeld makes a held key act once.
				int groupKeyDown = 0;
				int[] groupKeys = GameSettings.getGroupKeys();
				for (int group = 0; group < groupKeys.length; group++) {
					if (Gdx.input.isKeyPressed(groupKeys[group])) {
						if (lastKeyHeld != groupKeys[group]) {
							if (!input.isKeyPressed(Input.Keys.SHIFT_LEFT) && !input.isKeyPressed(Input.Keys.SHIFT_RIGHT)) {
								if (!input.isKeyPressed(Input.Keys.CONTROL_LEFT) && !input.isKeyPressed(Input.Keys.CONTROL_RIGHT)) {
									selectGroup(group);
								} else {
									storeGroup(group);
								}
							} else {
								addToGroup(group);
							}
							lastKeyHeld = groupKeys[group];
						}
						groupKeyDown = 1;
					}
				}
				// Order keys are checked only when no group key is down. The first pressed key in
				// this order wins, and with none pressed lastKeyHeld resets to -1.
				if (groupKeyDown == 0) {
					if (Gdx.input.isKeyPressed(GameSettings.getStopKey())) {
						if (lastKeyHeld != GameSettings.getStopKey()) {
							stopSelected();
							lastKeyHeld = GameSettings.getStopKey();
						}
					} else if (Gdx.input.isKeyPressed(GameSettings.getPatrolKey())) {
						if (lastKeyHeld != GameSettings.getPatrolKey()) {
							patrolSelected();
							lastKeyHeld = GameSettings.getPatrolKey();
						}
					} else if (Gdx.input.isKeyPressed(GameSettings.getHoldKey())) {
						if (lastKeyHeld != GameSettings.getHoldKey()) {
							holdPosition();
							lastKeyHeld = GameSettings.getHoldKey();
						}
					} else if (Gdx.input.isKeyPressed(GameSettings.getDeselectKey())) {
						if (lastKeyHeld != GameSettings.getDeselectKey()) {
							clearSelection();
							lastKeyHeld = GameSettings.getDeselectKey();
						}
					} else if (Gdx.input.isKeyPressed(GameSettings.getDisbandKey())) {
						if (lastKeyHeld != GameSettings.getDisbandKey()) {
							disbandSelected();
							lastKeyHeld = GameSettings.getDisbandKey();
						}
					} else if (Gdx.input.isKeyPressed(GameSettings.getCancelKey())) {
						if (lastKeyHeld != GameSettings.getCancelKey()) {
							cancelOrders();
							lastKeyHeld = GameSettings.getCancelKey();
						}
					} else {
						lastKeyHeld = -1;
					}
				}
			}
		}
		if (this.controller instanceof NetworkGame) {
			NetworkGame networkSession = (NetworkGame) this.controller;
			// A lost connection leaves at once for the lobby with the reason text.
			if (!networkSession.getConnection().isConnected()) {
				return new LobbyScreen(Localizer.translate("DisconnectedETC[i18n]: Disconnected from game. Possible causes include:\n\n(1) Host Closed\n(2) Bad Connection"));
			}
			// When updateFrame returns true, a WAIT phase is left once initialized. When it
			// returns false, the phase switches to WAIT unless it is one of the menu, load,
			// restart, quit or exit phases.
			if (networkSession.getConnection().updateFrame(eventListener)) {
				if (initialized && currentView == Phase.WAIT) {
					setMode(Phase.NONE);
				}
			} else if (initialized && currentView != Phase.WAIT && currentView != Phase.MENU && currentView != Phase.LOAD
					&& currentView != Phase.REDO && currentView != Phase.QUIT && currentView != Phase.EXIT) {
				setMode(Phase.WAIT);
			}
			connectionStatus.setText(networkSession.getConnection().getChatLog());
		} else if (!currentView.getShowsDialog()) {
			// computer players run at about 30 steps per second, one player per step
			aiElapsed += rawDeltaTime;
			// One think call at most per frame, while the count stays under 30 per elapsed second.
			// Example: after one second at 60 fps the index reaches 30, so three AI players think
			// about ten times each. Below 30 fps it falls behind.
			if (aiIndex < 30.0F * aiElapsed) {
				aiPlayers[aiIndex % aiPlayers.length].think();
				aiIndex++;
			}
			WorldUpdater.update(gameState, eventListener, rawDeltaTime);
		}
		// Runs only on frames whose phase shows no dialog, once the mode is over or the local
		// player is inactive.
		if (!currentView.getShowsDialog() && (gameState.getMode().isOver() || !game.getPlayer().isActive())) {
			// endTime starts at MAX_VALUE, which never passes this test, so the first end frame
			// takes the else-if branch. Seven seconds of game time later, the results branch runs.
			if (endTime < gameState.getTime() - 7.0F) {
				Statistics gameStats = Statistics.of(game.getPlayer().getRatings());
				Statistics totals = GameSettings.getStatistics();
				// This game's statistics are added to the saved totals and stored before the
				// result panel is filled.
				totals.setUnitsLost(totals.getUnitsLost() + gameStats.getUnitsLost());
				totals.setUnitsKilled(totals.getUnitsKilled() + gameStats.getUnitsKilled());
				totals.setBasesCaptured(totals.getBasesCaptured() + gameStats.getBasesCaptured());
				totals.setBasesLost(totals.getBasesLost() + gameStats.getBasesLost());
				totals.setUnitsBuilt(totals.getUnitsBuilt() + gameStats.getUnitsBuilt());
				totals.setPlayTime(gameStats.getPlayTime() + totals.getPlayTime());
				GameSettings.saveStatistics(totals);
				onGameFinished();
				String title;
				String message;
				// Victory needs both a finished mode and the local player among its winners. An
				// inactive player in a running game gets the defeat text.
				if (gameState.getMode().isOver() && gameState.getMode().getWinners().contains(game.getPlayer())) {
					title = Localizer.translateHeading("Victory[i18n]: Victory!");
					message = this.controller.getVictoryText(totals);
					resultMusic = new Music(Assets.files()
							.get(Assets.getAudioPath() + "music_success_song.mp3"), false);
					resultMusic.playMusic(GameSettings.getMusicVolume());
					resultVoice = new Music(Assets.files()
							.get(Assets.getAudioPath() + "music_success_text.mp3"), false);
					resultVoice.play();
				} else {
					title = Localizer.translateHeading("Defeat[i18n]: Defeat!");
					message = this.controller.getDefeatText(totals);
					resultMusic = new Music(Assets.files()
							.get(Assets.getAudioPath() + "music_failure_song.mp3"), false);
					resultMusic.playMusic(GameSettings.getMusicVolume());
					resultVoice = new Music(Assets.files()
							.get(Assets.getAudioPath() + "music_failure_text.mp3"), false);
					resultVoice.play();
				}
				donePanel.setTitle(title);
				donePanel.setDescription(message);
				donePanel.updateStats(game.getPlayer().getRatings());
				setMode(Phase.DONE);
			} else if (endTime == Float.MAX_VALUE) {
				endTime = gameState.getTime();
				music.stop();
				terminatedSound = new Music(Assets.files()
						.get(Assets.getAudioPath() + "audio_mission_terminated.wav"), false);
				terminatedSound.play();
				endPanel.setOn(gameState.getMode().isOver() && gameState.getMode().getWinners().contains(game.getPlayer()));
				selectedUnits.clear();
				hudPanel.selectSlot(-1);
				setMode(Phase.ENDS);
			}
		}
		// EXIT returns the campaign, scenario, lobby or main menu screen, depending on the
		// controller type. LOAD returns the lobby or a loading screen. Any other phase returns
		// null to stay.
		return currentView == Phase.EXIT
				? this.controller instanceof CampaignSession ? new CampaignScreen()
				: this.controller instanceof ScenarioSession
				? new ScenarioScreen((ScenarioSession) this.controller)
				: this.controller instanceof NetworkGame ? new LobbyScreen() : new MainMenuScreen()
				: currentView == Phase.LOAD ? this.controller instanceof NetworkGame ? new LobbyScreen() : new LoadingScreen(this.controller, true)
				: null;
	}

	/**
	 * Renders a frame of the game.
	 * Draws the map view each frame: terrain, map sprites in three queued layers, shots, overlays,
	 * target markers, optional AI debug data and the HUD.
	 */
	@Override
	public void render() {
		// The frame counter drives the staggered overlay rebuilds below.
		frame++;

		// The viewport is rebuilt only when targetZoom differs from the applied scale.
		if (zoom != targetZoom) {
			zoom = targetZoom;
			updateProjection();
		}

		Gdx.gl20.glClear(Gdx.gl20.GL_COLOR_BUFFER_BIT);
		shader.bind();

		int spriteOffsetX;
		int spriteOffsetY;
		// At zoom 0.5 the offset is truncated to an even number, so that after halving it lands on
		// whole screen pixels. Example: -301 becomes -300.
		if (zoom == 0.5f) {
			spriteOffsetX = (int) camera.getX() / 2 * 2;
			spriteOffsetY = (int) camera.getY() / 2 * 2;
		} else {
			spriteOffsetX = (int) camera.getX();
			spriteOffsetY = (int) camera.getY();
		}
		// Shake the view horizontally for two seconds after the shake start time.
		if (endTime < Float.MAX_VALUE && !gameState.getMode().getWinners().contains(game.getPlayer())) {
			float curPosition = gameState.getTime() - endTime;
			if (curPosition < 2.0f) {
				// The sign flips with the parity of time * 30, and the amplitude shrinks from 2 to
				// 0 over two seconds. Truncation makes it 0 below one pixel, and the shake runs
				// only when the local player is not a winner.
				int offsetBit = (int) (gameState.getTime() * 30.0f) & 1;
				spriteOffsetX += (int) ((offsetBit == 0 ? -1 : 1) * (2.0f - curPosition));
			}
		}
		Gdx.gl20.glUniform2f(offsetUniform, spriteOffsetX, spriteOffsetY);
		// The clip rectangle is the visible world area, from minus the offset to the screen size
		// over zoom, plus one pixel. addQuad, drawStretchedSprite and putQuad test against it.
		clipLeft = -spriteOffsetX;
		clipTop = -spriteOffsetY;
		clipRight = (int) (clipLeft + getWidth() / zoom + 1.0f);
		clipBottom = (int) (clipTop + getHeight() / zoom + 1.0f);
		Player localPlayer = game.getPlayer();
		// Without a player session, only the HUD is drawn.
		if (localPlayer != null) {
			// Render the terrain.
			tileTexture.bind();
			groundVertices.bind();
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
			groundIndices.bind();
			// getSize() / 2 is used as the index count for the 2-byte indices.
			Gdx.gl20.glDrawElements(Gdx.gl20.GL_TRIANGLES, groundIndices.getSize() / 2, Gdx.gl20.GL_UNSIGNED_SHORT, 0);
			Gdx.gl20.glDisableVertexAttribArray(positionAttrib);
			Gdx.gl20.glDisableVertexAttribArray(texCoordAttrib);

			// Render the map.
			unitTexture.bind();
			// Animation frames step every 100 ms.
			int curAnimationTick = (int) (animTick / 100);
			TileMap tileMap = game.getWorld().getTileMap();
			UnitList units = game.getWorld().getUnits();
			int unitCount = units.size();

			// Walk the tiles diagonally, back to front, and queue what is visible.
			int x = tileMap.getWidth() - 1;
			int y = tileMap.getHeight() - 1;
			// Tiles are tested in 64 by 32 screen cells: nextX - nextY against the clip width over
			// 64 and nextX + nextY against the clip height over 32, with two cells of margin on
			// each side.
			int leftLimit = clipLeft / 64 - 2;
			int topLimit = clipTop / 32 - 2;
			int rightLimit = clipRight / 64 + 2;
			int bottomLimit = clipBottom / 32 + 2;
			int startY = y;
			while (true) {
				// Each inner pass covers one diagonal of constant nextX + nextY, starting at tile
				// (w - 1, h - 1) and lowering the sum by one per pass. Draw order follows what the
				// queues return from poll.
				int nextY = startY;
				int nextX = x;
				do {
					int tileX = nextX - nextY;
					int tileY = nextX + nextY;
					if (tileX >= leftLimit && tileX <= rightLimit && tileY >= topLimit && tileY <= bottomLimit) {
						// Queue the site, the structure and the visible units on the tile.
						SiteOccupant siteOccupant = tileMap.getBarrier(nextX, nextY);
						if (siteOccupant != null) {
							drawLayerMid.offer(siteOccupant);
						}
						Unit structure = tileMap.unitAt(nextX, nextY);
						if (structure != null) {
							drawLayerMid.offer(structure);
						}
						UnitList tilesUnits = tileMap.getOverlay(nextX, nextY);
						for (int k = 0; k < tilesUnits.size(); k++) {
							Unit unit = tilesUnits.get(k);
							// Units whose position refers to another unit are not queued here.
							// UNDER units go into both the lower and the base queue, so
							// addBase draws them in the lower layer and drawUnit draws them
							// again in the base layer.
							if (unit.getPosition().getSource() == null && localPlayer.getGrid().isVisibleTo(unit)) {
								switch (unit.getHex().getDepth()) {
									case UNDER:
										drawLayerBottom.offer(unit);
										drawLayerMid.offer(unit);
										break;
									case BASE:
										drawLayerMid.offer(unit);
										break;
									case UPPER:
										drawLayerTop.offer(unit);
										break;
									default:
										Log.warn("Level not implemented: " + unit.getHex().getDepth());
										break;
								}
							}
						}
					}
					// Rally markers are checked on every tile, including those outside the limits,
					// but a marker is queued only if its own point lies inside the clip rectangle.
					Unit structure = tileMap.unitAt(nextX, nextY);
					if (structure != null && structure.getOwner() == localPlayer && structure.isRallyPending()) {
						EntityPoint target = structure.getRallyPoint();
						short targetX = (short) MathUtil.round(IsoMath.toScreenX(target.getX(), target.getY(), 128));
						short targetY = (short) MathUtil.round(IsoMath.toScreenY(target.getX(), target.getY(), 64));
						if (targetX >= clipLeft && targetX <= clipRight && targetY >= clipTop && targetY <= clipBottom) {
							drawLayerMid.offer(structure.getRallyMarker());
						}
					}
					nextY++;
					nextX--;
				} while (nextY <= y && nextX >= 0);
				// startY walks down to 0 first, then x steps left. The loop ends when x drops
				// below 0.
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
			while ((queued = drawLayerBottom.poll()) != null) {
				addBase((Unit) queued, curAnimationTick);
			}

			// Render torpedo shots.
			for (int k = 0; k < unitCount; k++) {
				Unit unit = units.get(k);
				// Torpedo shots are drawn before the base layer, and all other shots after it.
				if (unit.hasShot() && unit.getActiveShot().getWeapon() == WeaponType.TORPEDO) {
					drawUnitShots(unit);
				}
			}

			if (GameSettings.isHighDetail()) {
				// Render animated blips on random empty tiles, one new tile per slot every second.
				for (int k = 0; k < blipTimes.length; k++) {
					// Each slot picks a new random tile once a second. If the tile is not free,
					// the slot stays hidden for that second.
					if (blipTimes[k] + nanosPerSecond < elapsedNanos) {
						int newX = blipRng.nextInt(tileMap.getWidth());
						int newY = blipRng.nextInt(tileMap.getHeight());
						if (tileMap.isPassable(newX, newY) && tileMap.getBarrier(newX, newY) == null && tileMap.unitAt(newX, newY) == null
								&& tileMap.getOverlay(newX, newY).size() == 0) {
							blipX[k] = newX;
							blipY[k] = newY;
						} else {
							blipX[k] = -1;
							blipY[k] = -1;
						}
						blipTimes[k] += nanosPerSecond;
					}

					if (blipX[k] >= 0) {
						// Seven 140-ms frames span 980 ms. The slot index modulo 3 picks the
						// texture row. Example: 500 ms in gives step 3, so u is 224.
						int step = (int) ((elapsedNanos - blipTimes[k]) / 1000000L / 140L);
						if (step >= 0 && step < 7) {
							addQuad((int) IsoMath.toScreenX(blipX[k] + 0.5f, blipY[k] + 0.5f, 128) - 8,
									(int) IsoMath.toScreenY(blipX[k] + 0.5f, blipY[k] + 0.5f, 64) - 8,
									step * 16 + 176, k % 3 * 16 + 1216, 16, 16);
						}
					}
				}
			}

			// Draw overlays for unit selections.
			boolean allowMove = canMoveSelection();
			// Selected units get the move ring when the selection can move. The patrol path is
			// drawn only for a single selection.
			for (int k = 0; k < selectedUnits.size(); k++) {
				Unit unit = selectedUnits.get(k);
				drawUnitOverlays(unit, allowMove, true, selectedUnits.size() <= 1, curAnimationTick);
			}

			// Draw overlays for highlighted units.
			for (int k = 0; k < hoverUnits.size(); k++) {
				Unit unit = hoverUnits.get(k);
				drawUnitOverlays(unit, false, false, false, curAnimationTick);
			}

			if (targetArea != null) {
				short sx = (short) MathUtil.round(IsoMath.toScreenX(targetArea.getX(), targetArea.getY(), 128));
				int sy = (short) MathUtil.round(IsoMath.toScreenY(targetArea.getX(), targetArea.getY(), 64));
				// Six 160-ms steps play frames 0, 1, 2, 3, 2, 1.
				int alertIdx = (int) (animTick / 160) % 6;
				if (alertIdx < 4) {
					sy -= 24;
					addQuad(sx - 48, sy, alertIdx * 96 + 384, 1024, 96, 48);
				} else {
					sy -= 24;
					addQuad(sx - 48, sy, (6 - alertIdx) * 96 + 384, 1024, 96, 48);
				}
			}

			// Base layer.
			while ((queued = drawLayerMid.poll()) != null) {
				// Fixed entries are site occupants, movable ones are rally markers, and the rest
				// are units.
				if (queued.isFixed()) {
					addEffect((SiteOccupant) queued);
				} else if (queued.isMovable()) {
					addMarker((AbstractPrioritized) queued, curAnimationTick);
				} else {
					drawUnit((Unit) queued, curAnimationTick);
				}
			}

			// Render all other shots.
			for (int k = 0; k < unitCount; k++) {
				Unit unit = units.get(k);
				if (unit.hasShot() && unit.getActiveShot().getWeapon() != WeaponType.TORPEDO) {
					drawUnitShots(unit);
				}
			}
			if (GameSettings.isHighDetail()) {
				RouteList projectiles = gameState.getFlocks();
				for (int k = 0; k < projectiles.size(); k++) {
					addBirds((Sector) projectiles.get(k));
				}
			}

			// Upper layer.
			while ((queued = drawLayerTop.poll()) != null) {
				drawUnit((Unit) queued, curAnimationTick);
			}

			// Selection box.
			if (boxSelecting && wasPressed) {
				// The box grows by 8 pixels on desktop and 24 elsewhere. It is drawn as one
				// stretched fill plus four 16-pixel edge strips centred on its sides.
				int margin = (Gdx.app.getType() != Application.ApplicationType.Desktop ? 16 : 0) + 8;
				int boxX;
				int boxWidth;
				if (pressStartX < boxEndX) {
					boxX = pressStartX - margin;
					boxWidth = boxEndX - pressStartX + margin + margin;
				} else {
					boxX = boxEndX - margin;
					boxWidth = pressStartX - boxEndX + margin + margin;
				}
				int boxY;
				int boxHeight;
				if (pressStartY < boxEndY) {
					boxY = pressStartY - margin;
					boxHeight = boxEndY - pressStartY + margin + margin;
				} else {
					boxY = boxEndY - margin;
					boxHeight = pressStartY - boxEndY + margin + margin;
				}
				int screenX = boxX - spriteOffsetX;
				int screenY = boxY - spriteOffsetY;
				// The box corners are in zoomed screen units, and subtracting the sprite offset
				// turns them into world pixels for the batch.
				drawStretchedSprite(screenX + 1, screenY + 1, boxWidth - 1, boxHeight - 1, 304, 1232, 16, 16);
				drawStretchedSprite(screenX - 8, screenY, 16, boxHeight, 336, 1232, 16, 16);
				drawStretchedSprite(screenX + boxWidth - 8, screenY, 16, boxHeight, 336, 1232, 16, 16);
				drawStretchedSprite(screenX, screenY - 8, boxWidth, 16, 352, 1216, 16, 16);
				drawStretchedSprite(screenX, screenY + boxHeight - 8, boxWidth, 16, 352, 1216, 16, 16);
			}

			// Flush data to the screen.
			flush();

			tileTexture.bind();
			if (localPlayer.isSelected()) {
				// Render the area of influence color.
				influenceVertices.bind();
				OccupancyGrid grid = localPlayer.getGrid();
				int size = grid.getWidth() * grid.getHeight();
				// High detail rebuilds the whole mesh every sixteenth frame (frame & 15 == 0).
				if (GameSettings.isHighDetail()) {
					// Rebuild everything every 16th frame.
					if ((frame & 0xf) == 0) {
						rebuildInfluenceBuffer(0, size);
					}
				} else {
					// Rebuild 64 entries every other frame.
					if ((frame & 1) == 0) {
						// Low detail rebuilds one slice of 64 tiles per even frame, cycling
						// through the slices. Example: 1600 tiles make 25 slices, and frame 10
						// rebuilds tiles 320 to 383. With 1000 tiles, the last slice holds 40.
						int parts = ((size - 1) / 64) + 1;
						int part = (frame >> 1) % parts;
						int offset = part * 64;
						rebuildInfluenceBuffer(offset, offset + 64 > size ? size - offset : 64);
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
				influenceIndices.bind();
				Gdx.gl20.glDrawElements(Gdx.gl20.GL_TRIANGLES, influenceIndices.getSize() / 2, Gdx.gl20.GL_UNSIGNED_SHORT, 0);
				Gdx.gl20.glDisableVertexAttribArray(positionAttrib);
				Gdx.gl20.glDisableVertexAttribArray(texCoordAttrib);
			}
			if (localPlayer.isVisible()) {
				// Render the area of remote-sense color.
				senseVertices.bind();
				OccupancyGrid grid = localPlayer.getGrid();
				int size = grid.getWidth() * grid.getHeight();
				if (GameSettings.isHighDetail()) {
					// Rebuild everything every 16th frame.
					if ((frame & 0xf) == 0) {
						rebuildSenseBuffer(0, size);
					}
				} else {
					// Rebuild 64 entries every other frame.
					if ((frame & 1) == 1) {
						// The sense mesh uses odd frames, so it never rebuilds on the same frame
						// as influence.
						int parts = ((size - 1) / 64) + 1;
						int part = (frame >> 1) % parts;
						int offset = part * 64;
						rebuildSenseBuffer(offset, offset + 64 > size ? size - offset : 64);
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
				senseIndices.bind();
				Gdx.gl20.glDrawElements(Gdx.gl20.GL_TRIANGLES, senseIndices.getSize() / 2, Gdx.gl20.GL_UNSIGNED_SHORT, 0);
				Gdx.gl20.glDisableVertexAttribArray(positionAttrib);
				Gdx.gl20.glDisableVertexAttribArray(texCoordAttrib);
			}
			// Markers are drawn when the first selected unit has a move target or the error marker
			// is still active.
			if ((selectedUnits.size() > 0 && selectedUnits.get(0).getActiveMove() != null) || errorMarkerUntil > gameState.getTime()) {
				// Render the target markers of the selected units and the timed marker.
				Buffer buffer = markerVertices.getData();
				buffer.clear();
				for (int k = 0; k < selectedUnits.size(); k++) {
					Unit unit = selectedUnits.get(k);
					if (unit.getActiveMove() != null) {
						EntityPoint target = unit.getActiveMove();
						short targetX = (short) MathUtil.round(IsoMath.toScreenX(target.getX(), target.getY(), 128));
						short targetY = (short) MathUtil.round(IsoMath.toScreenY(target.getX(), target.getY(), 64));
						// Target markers cycle through six frames of 120 ms. Hostile or attacking
						// targets use the crosshair set 480 pixels right, and markers on a unit
						// are raised by that unit's height.
						int markerIdx = (int) (animTick / 120) % 6;
						boolean crosshairs = (unit.getActiveMove().getSource() != null && unit.getActiveMove().getSource().isHostileTarget(unit)) || unit.isAttacking();
						putQuad(buffer, targetX - 41, targetY - 72 - (unit.getActiveMove().getSource() != null ? (int) (unit.getActiveMove().getSource().getHex().getHeight() * halfTileSize) : 0), markerIdx * 80 + (crosshairs ? 480 : 0), 768, 80, 64);
					}
				}
				if (errorMarkerUntil > gameState.getTime()) {
					int tx;
					int ty;
					if (errorMarkerUnit == null) {
						tx = errorMarkerX;
						ty = errorMarkerY;
					} else {
						float offset = errorMarkerUnit.getHex().getTerrain() == Domain.AIR ? 0.9f : 0.0f;
						tx = (int) IsoMath.toScreenX(errorMarkerUnit.getPosition().getX() - offset, errorMarkerUnit.getPosition().getY() - offset, 128);
						ty = (int) IsoMath.toScreenY(errorMarkerUnit.getPosition().getX() - offset, errorMarkerUnit.getPosition().getY() - offset, 64);
					}
					// The error marker is 128 wide, centred on its point and drawn 32 pixels above
					// it.
					tx -= 64;
					putQuad(buffer, tx, ty - 32, 896, 320, 128, 64);
				}
				if (useFloatVertices) {
					// The written quad count is the buffer position over 16 floats or 12 shorts.
					// Uploads are 64 or 24 bytes per quad.
					int count = buffer.position() / 16;
					if (count > 0) {
						markerVertices.bind();
						buffer.flip();
						markerVertices.updateRange(0, count * 64);
						Gdx.gl20.glVertexAttribPointer(positionAttrib, 2, Gdx.gl20.GL_FLOAT, false, 16, 0);
						Gdx.gl20.glEnableVertexAttribArray(positionAttrib);
						Gdx.gl20.glVertexAttribPointer(texCoordAttrib, 2, Gdx.gl20.GL_FLOAT, false, 16, 8);
						Gdx.gl20.glEnableVertexAttribArray(texCoordAttrib);
						markerIndices.bind();
						Gdx.gl20.glDrawElements(Gdx.gl20.GL_TRIANGLES, count * 6, Gdx.gl20.GL_UNSIGNED_SHORT, 0);
						Gdx.gl20.glDisableVertexAttribArray(positionAttrib);
						Gdx.gl20.glDisableVertexAttribArray(texCoordAttrib);
					}
				} else {
					int count = buffer.position() / 12;
					if (count > 0) {
						markerVertices.bind();
						buffer.flip();
						markerVertices.updateRange(0, count * 24);
						Gdx.gl20.glVertexAttribPointer(positionAttrib, 2, Gdx.gl20.GL_SHORT, false, 6, 0);
						Gdx.gl20.glEnableVertexAttribArray(positionAttrib);
						Gdx.gl20.glVertexAttribPointer(texCoordAttrib, 2, Gdx.gl20.GL_UNSIGNED_BYTE, false, 6, 4);
						Gdx.gl20.glEnableVertexAttribArray(texCoordAttrib);
						markerIndices.bind();
						Gdx.gl20.glDrawElements(Gdx.gl20.GL_TRIANGLES, count * 6, Gdx.gl20.GL_UNSIGNED_SHORT, 0);
						Gdx.gl20.glDisableVertexAttribArray(positionAttrib);
						Gdx.gl20.glDisableVertexAttribArray(texCoordAttrib);
					}
				}
			}
			// AI debug data needs both the debug batch and local AI players.
			if (debugBatch != null && aiPlayers != null) {
				debugBatch.begin();
				for (int k = 0; k < aiPlayers.length; k++) {
					AiPlayer player = aiPlayers[k];
					// debugColors holds eight entries, so aiPlayers may hold at most eight players
					// here.
					int color = debugColors[k];

					// Render data about the player.
					int lineHeight = (int) (20.0f / zoom);
					// Text lines are 20 screen pixels tall in world units. Player k is written on
					// line k + 6.
					debugBatch.drawText(lineHeight, (k + 6) * lineHeight, "P" + player.getPlayer().getIndex() + " M" + player.getPlayer().getBudget(), (int) (lineHeight * 0.8), color);

					// Render data from the context stack, top to bottom.
					NodeList contextList = player.getContexts();
					for (int ctxIdx = 0; ctxIdx < contextList.size(); ctxIdx++) {
						Context tickContext = (Context) player.getTicks().get(ctxIdx);

						Task task = tickContext.getTask();
						Point source = task.getPosition();
						if (source != null) {
							// Render data about the task.
							drawCross(source, color);
							// Explore and commando tasks have a position but no target unit.
							if (task.getTargetUnit() != null)
								drawLineBetween(source, task.getTargetUnit().getPosition(), color);

							// Render data about the groups.
							UnitGroupList groups = task.getGroups();
							EntityPoint lastPoint = null;
							for (int g = 0; g < groups.size(); g++) {
								UnitGroup group = groups.get(g);
								Unit leader = group.strongestUnit();
								if (leader == null) {
									continue;
								}
								EntityPoint location = group.strongestUnit().getPosition();
								drawTriangle(location, color);
								if (g == 0) {
									lastPoint = location;
								} else if (lastPoint != null) {
									drawLineBetween(location, lastPoint, color);
								}

								// Link every other unit of the group to its leader.
								UnitList members = group.getUnits();
								for (int u = 0; u < members.size(); u++) {
									Unit member = members.get(u);
									if (member == leader) {
										continue;
									}
									drawTileOutline(member.getPosition(), color);
									drawLineBetween(location, member.getPosition(), color);
								}
								if (group.getPosition() != null) {
									drawLineBetween(location, group.getPosition(), color);
									if (g == 0) {
										drawLineBetween(group.getPosition(), source, color);
									}
								} else if (g == 0) {
									drawLineBetween(location, source, color);
								}
							}
						}
					}
				}
				debugBatch.end();
			}
		}

		// A network game picks its player in one of the HUD's dialogs.
		hudRenderer.render();

		super.update();
	}

	@Override
	public void hide()
	{
		// Add the seconds spent on this screen to the total play time
		GameSettings.setPlayTime(GameSettings.getPlayTime() + (System.currentTimeMillis() - lastFrameTime) / 1000L);

		//Handle disposables
		for (int n = 0; n < batchIndices.length; ++n) batchIndices[n].dispose();
		// All eight batch buffer pairs are released along with the static meshes.
		for (int n = 0; n < batchVertices.length; ++n) batchVertices[n].dispose();
		groundIndices.dispose();
		groundVertices.dispose();
		influenceIndices.dispose();
		influenceVertices.dispose(); 
		markerIndices.dispose();
		markerVertices.dispose();

		// Both atlases are released through the BaseScreen helpers and their fields set to null.
		disposeTilesTexture();
		tileTexture = null;
		disposeUnitsTexture();

		unitTexture = null;
		shader.dispose();
		if (debugBatch != null) debugBatch.end();

		minimap.dispose();
	}

	@Override
	public void dispose()
	{
		// The world state is handed back to the controller before the session is closed.
		controller.setGame(gameState);
		// A host disposes its whole session, while a network client only disconnects.
		if (controller instanceof NetworkGameHost) ((NetworkGameHost)controller).dispose();
		else if (controller instanceof NetworkGame) ((NetworkGame)controller).getConnection().disconnect();

		Gdx.input.setCatchBackKey(false);

		inputProcessor = null;

		releaseSounds();

		// These three sounds are released here, not in releaseSounds, so they stay loaded when
		// only the others are released.
		if (backgroundLayer != null) { backgroundLayer.dispose(); backgroundLayer = null; }
		if (frameLayer != null) { frameLayer.dispose(); frameLayer = null; }
		if (borderSprite != null) { borderSprite.dispose(); borderSprite = null; }
	}

	private boolean canMoveSelection()
	{
		// MOVE and MOVE_PATROL allow a move without asking the game. VIEW asks canCommandUnit for
		// one unit and canCommandUnits for several. Only the first unit's isImpassable flag is
		// checked.
		return this.selectedUnits.size() > 0 && !this.selectedUnits.get(0).isImpassable() && (this.currentView == Phase.MOVE || this.currentView == Phase.MOVE_PATROL || this.currentView == Phase.VIEW && (this.selectedUnits.size() == 1 && this.game.canCommandUnit(this.selectedUnits.get(0)) || this.selectedUnits.size() > 1 && this.game.canCommandUnits(this.selectedUnits)));
	}

	private boolean isPointOverPanel(float x, float y)
	{
		// The selection panel is hit-tested even when it is hidden. The other panels count only
		// when visible.
		return this.buildingPanel.isVisible() && this.buildingPanel.contains(x, y) || this.actionPanel.isVisible() && this.actionPanel.contains(x, y) || this.unitPanel.isVisible() && this.unitPanel.contains(x, y) || this.groupPanel.isVisible() && this.groupPanel.contains(x, y) || this.resourceBar.isVisible() && this.resourceBar.contains(x, y) || this.hudPanel.contains(x, y);
	}

	void setMode(Phase mode)
	{
		this.buildingPanel.setVisible(false);
		this.actionPanel.setVisible(false);
		this.unitPanel.setVisible(false);
		this.groupPanel.setVisible(false);
		this.warnDialog.setVisible(false);
		this.pickPanel.setVisible(false);
		this.waitPanel.setVisible(false);
		this.infoPanel.setVisible(false);
		this.initPanel.setVisible(false);
		this.menuPanel.setVisible(false);
		this.endPanel.setVisible(false);
		this.donePanel.setVisible(false);
		this.redoPanel.setVisible(false);
		this.quitPanel.setVisible(false);
		// Every switchable panel is hidden above, so each case only has to show its own. The
		// minimap, its frame, the region bar and the resource bar are not reset there, so cases
		// that leave them alone keep their previous state.
		switch(mode)
		{
		// WARN and PICK hide the whole in-game HUD, so only their dialog shows.
		case WARN:
			this.warnDialog.setVisible(true);
			this.minimapFrame.setVisible(false);
			this.hudPanel.setVisible(false);
			this.minimap.setVisible(false);
			this.resourceBar.setVisible(false);
			break;
		case PICK:
			this.pickPanel.setVisible(true);
			this.minimapFrame.setVisible(false);
			this.hudPanel.setVisible(false);
			this.minimap.setVisible(false);
			this.resourceBar.setVisible(false);
			break;
		case WAIT:
			this.waitPanel.setVisible(true);
			this.waitPanel.setProgress(0.0F);
			break;
		// INFO brings the HUD back. The minimap and resource bar appear only in advanced mode.
		case INFO:
			this.infoPanel.setVisible(true);
			this.minimapFrame.setVisible(true);
			this.hudPanel.setVisible(true);
			this.minimap.setVisible(GameSettings.isAdvancedMode());
			this.resourceBar.setVisible(GameSettings.isAdvancedMode());
			break;
		case INIT:
			this.initPanel.setVisible(true);
			break;
		case NONE:
		case MOVE:
		case MOVE_PATROL:
		case SHOW:
		case LOAD:
		case EXIT:
			break;
		case VIEW:
			// VIEW reads the first selected unit, so the selection must not be empty. Two or more
			// units show the group panel. A single unit shows the building panel if it is
			// impassable, the action panel if it has supply slots, and the unit panel otherwise.
			Unit firstUnit = this.selectedUnits.get(0);
			if(this.selectedUnits.size() >= 2)
			{
				this.buildingPanel.setVisible(false);
				this.actionPanel.setVisible(false);
				this.unitPanel.setVisible(false);
				this.groupPanel.setVisible(true);
				this.groupPanel.showUnits(this.selectedUnits, this.hudPanel.getSelectedIndex());
			}
			else
			{
				Hex type = firstUnit.getHex();
				if(type.isImpassable())
				{
					this.buildingPanel.setVisible(true);
					this.buildingPanel.update(firstUnit);
					this.actionPanel.setVisible(false);
					this.unitPanel.setVisible(false);
					this.groupPanel.setVisible(false);
				}
				else if(type.getSupplyCount() > 0)
				{
					this.buildingPanel.setVisible(false);
					this.actionPanel.setVisible(true);
					this.actionPanel.update(firstUnit);
					this.unitPanel.setVisible(false);
					this.groupPanel.setVisible(false);
				}
				else
				{
					this.buildingPanel.setVisible(false);
					this.actionPanel.setVisible(false);
					this.unitPanel.setVisible(true);
					this.unitPanel.update(firstUnit);
					this.groupPanel.setVisible(false);
				}
			}
			break;
		case MENU:
			this.menuPanel.setVisible(true);
			break;
		case ENDS:
			this.endPanel.setVisible(true);
			break;
		case DONE:
			this.donePanel.setVisible(true);
			break;
		case REDO:
			this.redoPanel.setVisible(true);
			break;
		case QUIT:
			this.quitPanel.setVisible(true);
			break;
			default:
			Logger.error("Mode not implemented: " + mode);
		}
		// currentView changes only after the panels are updated.
		this.currentView = mode;
	}

	void selectGroup(int index)
	{
		// Index -1 clears the selection, the slot highlight and the hints.
		if(index == -1)
		{
			this.selectedUnits.clear();
			this.hudPanel.selectSlot(-1);
			this.hudPanel.deselectAll();
			this.setMode(Phase.NONE);
			this.deselected = true;
			Theme.resetHints();
		}
		else
		{
			Region selected = this.game.getPlayer().getRegions().getRegion(index);
			// Choosing the slot that is already selected centres the view on the average position
			// of its units. Example: units at (2, 4) and (6, 8) give (4, 6).
			if(this.hudPanel.getSelectedIndex() == index)
			{
				UnitList regionUnits = selected.getUnits();
				if(regionUnits.size() > 0)
				{
					float centerX = 0.0F;
					float centerY = 0.0F;
					for(int i = 0; i < regionUnits.size(); i++)
					{
						centerX += regionUnits.get(i).getPosition().getX();
						centerY += regionUnits.get(i).getPosition().getY();
					}
					centerX /= regionUnits.size();
					centerY /= regionUnits.size();
					this.centerOnPoint(centerX, centerY);
				}
			}
			else if(this.hudPanel.getSelectedIndex() != -1 || this.selectedUnits.size() <= 0 || this.selectedUnits.get(0).isImpassable() || selected.getUnits().size() != 0)
			{
				// The selection is replaced by the region when another slot is active, nothing is
				// selected, a structure is selected, or the region already has units. An empty
				// region leaves the screen in NONE.
				this.selectedUnits.clear();
				this.hudPanel.selectSlot(index);
				if(selected.getUnits().size() == 0)
				{
					this.setMode(Phase.NONE);
					this.deselected = true;
					Theme.resetHints();
				}
				else
				{
					this.selectedUnits.addAll(selected.getUnits());
					this.setMode(Phase.VIEW);
					this.squadReadySound.play();
				}
			}
			else
			{
				// Otherwise, with movable units selected, no active slot and an empty region, the
				// selection is moved into that region and stays selected.
				this.hudPanel.selectSlot(index);
				this.game.moveUnits(selected, this.selectedUnits);
				this.setMode(Phase.VIEW);
				this.okSounds[this.random.nextInt(this.okSounds.length)].play();
			}
		}
	}

	final void stopSelected()
	{
		// Acts only when the first selected unit is movable. Either way the selection is cleared
		// afterwards.
		if(this.selectedUnits.size() > 0 && !this.selectedUnits.get(0).isImpassable())
		{
			if(this.selectedUnits.size() == 1)
			{
				this.game.stopUnit(this.selectedUnits.get(0));
				this.selectedUnits.clear();
				this.hudPanel.selectSlot(-1);
				this.setMode(Phase.NONE);
				this.okSounds[this.random.nextInt(this.okSounds.length)].play();
			}
			else
			{
				this.game.stopUnits(this.selectedUnits);
				this.selectedUnits.clear();
				this.hudPanel.selectSlot(-1);
				this.setMode(Phase.NONE);
				this.okSounds[this.random.nextInt(this.okSounds.length)].play();
			}
		}
	}

	final void cancelOrders()
	{
		// Same rules as stopSelected: one unit or the whole list, then the selection is cleared.
		if(this.selectedUnits.size() > 0 && !this.selectedUnits.get(0).isImpassable())
		{
			if(this.selectedUnits.size() == 1)
			{
				this.game.cancelUnitOrders(this.selectedUnits.get(0));
				this.selectedUnits.clear();
				this.hudPanel.selectSlot(-1);
				this.setMode(Phase.NONE);
				this.okSounds[this.random.nextInt(this.okSounds.length)].play();
			}
			else
			{
				this.game.cancelUnitsOrders(this.selectedUnits);
				this.selectedUnits.clear();
				this.hudPanel.selectSlot(-1);
				this.setMode(Phase.NONE);
				this.okSounds[this.random.nextInt(this.okSounds.length)].play();
			}
		}
	}

	final void patrolSelected()
	{
		// Needs exactly one movable unit. MOVE_PATROL makes the next tap release issue a patrol
		// order.
		if(this.selectedUnits.size() == 1 && !this.selectedUnits.get(0).isImpassable() && this.currentView != Phase.MOVE_PATROL)
		{
			this.setMode(Phase.MOVE_PATROL);
			Theme.resetHints();
		}
	}

	private void storeGroup(int index)
	{
		if(this.selectedUnits.size() > 0 && !this.selectedUnits.get(0).isImpassable())
		{
			// The slot highlighted afterwards is the returned region's own getIndex.
			Region target = this.game.getPlayer().getRegions().findRegion(index);
			this.game.moveUnits(target, this.selectedUnits);
			this.hudPanel.selectSlot(target.getIndex());
			this.setMode(Phase.VIEW);
			this.okSounds[this.random.nextInt(this.okSounds.length)].play();
		}
	}

	private void addToGroup(int index)
	{
		if(this.selectedUnits.size() > 0 && !this.selectedUnits.get(0).isImpassable())
		{
			Region selected = this.game.getPlayer().getRegions().findRegion(index);
			if(selected.getUnits().size() > 0)
			{
				// keep only the selected units that share the domain of the units already in the region
				Domain regionDomain = selected.getUnits().get(0).getHex().getTerrain();
				for(int i = 0; i < this.selectedUnits.size(); )
				{
					if(this.selectedUnits.get(i).getHex().getTerrain() != regionDomain)
					{
						this.selectedUnits.remove(i);
					}
					else
					{
						i++;
					}
				}
				if(this.selectedUnits.size() > 0)
				{
					// The region's current units are added so the selection covers the whole
					// region. Example: a region of 2 air units and a selection of 3 ground and 1
					// air becomes 3 air units.
					this.selectedUnits.addAll(selected.getUnits());
					this.game.moveUnits(selected, this.selectedUnits);
					this.hudPanel.selectSlot(selected.getIndex());
					this.setMode(Phase.VIEW);
					this.okSounds[this.random.nextInt(this.okSounds.length)].play();
				}
			}
			else
			{
				// An empty region takes the whole selection unfiltered.
				this.game.moveUnits(selected, this.selectedUnits);
				this.hudPanel.selectSlot(selected.getIndex());
				this.setMode(Phase.VIEW);
				this.okSounds[this.random.nextInt(this.okSounds.length)].play();
			}
		}
	}

	final void holdPosition()
	{
		if(this.selectedUnits.size() > 0 && !this.selectedUnits.get(0).isImpassable())
		{
			// Holding also clears the selection and the slot.
			this.game.holdUnits(this.selectedUnits);
			this.hudPanel.selectSlot(-1);
			this.selectedUnits.clear();
			this.setMode(Phase.NONE);
			this.okSounds[this.random.nextInt(this.okSounds.length)].play();
		}
	}

	final void disbandSelected()
	{
		if(this.selectedUnits.size() > 0 && !this.selectedUnits.get(0).isImpassable())
		{
			// One unit or the whole list is disbanded, and the selection is cleared.
			if(this.selectedUnits.size() == 1)
			{
				this.game.disbandUnit(this.selectedUnits.get(0));
				this.hudPanel.selectSlot(-1);
				this.selectedUnits.clear();
				this.setMode(Phase.NONE);
				this.okSounds[this.random.nextInt(this.okSounds.length)].play();
			}
			else
			{
				this.game.disbandUnits(this.selectedUnits);
				this.hudPanel.selectSlot(-1);
				this.selectedUnits.clear();
				this.setMode(Phase.NONE);
				this.okSounds[this.random.nextInt(this.okSounds.length)].play();
			}
		}
	}

	private void clearSelection()
	{
		this.selectedUnits.clear();
		this.hudPanel.selectSlot(-1);
		// The phase drops to NONE only when no dialog is open, so a dialog stays in place.
		if(!this.currentView.getShowsDialog())
		{
			this.setMode(Phase.NONE);
		}
		this.hasSelection = false;
		this.hoverUnits.clear();
	}

	// centers the camera on the most relevant unit owned by the local player
	private void focusOnPlayer(Player player)
	{
		Unit result = null;
		// In supremacy mode the first own unit is taken, then replaced only by a bridge-hex unit
		// while the current pick is not one.
		if(this.gameState.getMode() instanceof SupremacyMode)
		{
			UnitList units = this.game.getWorld().getUnits();
			for(int i = 0; i < units.size(); i++)
			{
				Unit curr = units.get(i);
				if(curr.getOwner() == this.game.getPlayer() && (result == null || !result.getHex().isBridgeHex() && curr.getHex().isBridgeHex()))
				{
					result = curr;
				}
			}
		}
		else
		{
			UnitList units = this.game.getWorld().getUnits();
			for(int i = 0; i < units.size(); i++)
			{
				Unit curr = units.get(i);
				// In other modes the pick moves on while it is not impassable, or while it is not
				// ready and the next one is. Example: mobile A, unready structure B, ready mobile
				// C and ready structure D end on D.
				if(curr.getOwner() == this.game.getPlayer() && (result == null || !result.isImpassable() || !result.isReady() && curr.isReady()))
				{
					result = curr;
				}
			}
		}
		// A player with no units gets the default position in centerOnUnit.
		this.centerOnUnit(result);
	}

	private void centerOnUnit(Unit unit)
	{
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		if(unit != null)
		{
			EntityPoint point = unit.getPosition();
			// Puts the unit's isometric screen point at the screen centre. With an 800-pixel width
			// and zoom 2, half the width is 200 world pixels, so a unit at screen x 500 gives
			// camera x -300 before clamping. screenWidth / 2 is integer division, so an odd width
			// loses half a pixel.
			this.clampCamera(screenWidth / 2 / this.zoom - IsoMath.toScreenX(point.getX(), point.getY(), 128), screenHeight / 2 / this.zoom - IsoMath.toScreenY(point.getX(), point.getY(), 64));
		}
		else
		{
			// With no unit, x becomes half the screen width in world pixels and y becomes 0,
			// before clamping.
			this.clampCamera(screenWidth / 2 / this.zoom, 0.0F);
		}
	}

	private void centerOnPoint(float x, float y)
	{
		int screenWidth = getWidth();
		int screenHeight = getHeight();
		// Same formula as centerOnUnit, for a tile point instead of a unit.
		this.clampCamera(screenWidth / 2 / this.zoom - IsoMath.toScreenX(x, y, 128), screenHeight / 2 / this.zoom - IsoMath.toScreenY(x, y, 64));
	}

	// keeps the camera inside the isometric map diamond
	private void clampCamera(float x, float y)
	{
		int screenWidth = getWidth();

		// x is limited to the layout bounds first.
		if(x < this.minCameraX)
		{
			x = this.minCameraX;
		}
		else if(x > this.maxCameraX)
		{
			x = this.maxCameraX;
		}

		// The tiles are 128 wide and 64 high, so each edge of the map diamond has slope 64/128 =
		// 0.5. This pair holds y between 0.5x - mapPixelHeight and 0.5x. x is clamped first because
		// both y bounds depend on it.
		if(y < 64.0F * x / 128.0F - this.mapPixelHeight)
		{
			y = 64.0F * x / 128.0F - this.mapPixelHeight;
		}
		else if(y > 64.0F * x / 128.0F)
		{
			y = 64.0F * x / 128.0F;
		}

		// The opposite edges mirror around screenWidth. With x = 200, screenWidth = 800 and
		// mapPixelHeight = 1000, the first pair allows y in [-900, 100] and this pair allows [-700,
		// 300], which leaves [-700, 100]. Where the two bands do not overlap, this pair runs last
		// and wins.
		if(y < -64.0F * (x - screenWidth) / 128.0F - this.mapPixelHeight)
		{
			y = -64.0F * (x - screenWidth) / 128.0F - this.mapPixelHeight;
		}
		else if(y > -64.0F * (x - screenWidth) / 128.0F)
		{
			y = -64.0F * (x - screenWidth) / 128.0F;
		}

		// The minimap gets the same offset, truncated to whole pixels.
		this.camera.setX(x);
		this.camera.setY(y);
		this.minimap.setOffsetX((int)x);
		this.minimap.setOffsetY((int)y);
	}

	/**
	 * Renders the selection ring of a unit and, for a selected unit, its path, target and rally point.
	 */
	private final void drawUnitOverlays(Unit unit, boolean highlighted, boolean selected, boolean showPath, int frame) {
		Hex type = unit.getHex();
		EntityPoint point = unit.getPosition();
		// Screen positions are rounded and kept in short range, as the vertex data is.
		int x = (short) FastMath.round(IsoMath.toScreenX(point.getX(), point.getY(), 128));
		short y = (short) FastMath.round(IsoMath.toScreenY(point.getX(), point.getY(), 64));

		// Movable selections get the animated move ring, and large units the 160 by 80 ring. Other
		// hovered units get the plain ring, while selected small units that cannot move get none.
		if (highlighted) {
			addQuad(x - 48, y - 24, frame % 4 * 96 + 1408, 1104, 96, 48);
		} else if (unit.isLarge()) {
			addQuad(x - 80, y - 40, frame % 4 * 160 + 1152, 1024, 160, 80);
		} else if (!selected) {
			addQuad(x - 48, y - 24, frame % 4 * 96, 1168, 96, 48);
		}

		if (selected) {
			// Trace the patrol or repair route with dots spaced along the path.
			if (showPath && (unit.getMode() == UnitOrder.PATROL || unit.getMode() == UnitOrder.REPAIR)
					&& unit.getActiveMove() != null && unit.getActiveAttack() != null) {
				Domain domain = type.getTerrain();
				float fromX = unit.getActiveAttack().getX();
				float fromY = unit.getActiveAttack().getY();
				float toX = unit.getActiveMove().getX();
				float toY = unit.getActiveMove().getY();
				Direction direction = gameState.getTileMap().findMove(domain, fromX, fromY, toX, toY);
				float gap = 0.0F;
				// The walk starts at the centre of the tile that findMove names next and moves
				// tile centre to tile centre toward the target.
				float nextX = (int) fromX + direction.getDx() + 0.5F;
				float nextY = (int) fromY + direction.getDy() + 0.5F;
				while ((fromX != toX || fromY != toY) && direction != Direction.Y0X0
						&& direction != Direction.INVALID) {
					float dx = nextX - fromX;
					float dy = nextY - fromY;
					float distance = FastMath.sqrt(dx * dx + dy * dy);
					float followY;
					float followX;
					// When the remaining gap fits in the segment, the point advances by it, a dot
					// is drawn, and the gap resets to 0.4 tiles. Example: with a 1.0 segment, dots
					// fall at 0, 0.4 and 0.8, and the last 0.2 is carried into the next tile.
					if (distance > gap) {
						fromX += dx * gap / distance;
						fromY += dy * gap / distance;
						float dotX = IsoMath.toScreenX(fromX, fromY, 128);
						float dotY = IsoMath.toScreenY(fromX, fromY, 64);
						addQuad(FastMath.round(dotX) - 8, FastMath.round(dotY) - 8, 144, 1280, 16, 16);
						followY = nextY;
						followX = nextX;
						gap = 0.4F;
					} else {
						// Otherwise the segment is used up and the next tile is requested. The gap
						// never drops below 0.0001, so the following pass always moves forward.
						gap -= distance;
						if (gap < 0.0001F) {
							gap = 0.0001F;
						}
						direction = gameState.getTileMap().findMove(domain, fromX, fromY, toX, toY);
						followX = 0.5F + ((int) nextX + direction.getDx());
						followY = (int) nextY + direction.getDy() + 0.5F;
						// On reaching the target's tile, the next point becomes the exact target,
						// so the final dots end on it.
						if ((int) followX == (int) toX && (int) followY == (int) toY) {
							followY = toY;
							followX = toX;
							fromY = nextY;
							fromX = nextX;
						} else {
							fromY = nextY;
							fromX = nextX;
						}
					}
					nextY = followY;
					nextX = followX;
				}
			}

			// The target ring is shown only for a moving unit whose target is a point or a unit
			// still in the world that is not a friendly neighbour.
			if (unit.getActiveMove() != null
					&& (unit.getActiveMove().getSource() == null || gameState.getUnits().contains(unit.getActiveMove().getSource()))
					&& unit.isMoving()
					&& (unit.getActiveMove().getSource() == null || !unit.getActiveMove().getSource().isFriendlyNeighbor(unit))) {
				EntityPoint target = unit.getActiveMove();
				int targetX = (short) FastMath.round(IsoMath.toScreenX(target.getX(), target.getY(), 128));
				short targetY = (short) FastMath.round(IsoMath.toScreenY(target.getX(), target.getY(), 64));
				// The target ring pulses forward and back over six steps.
				int step = (int) (animTick / 160L) % 6;
				if (step < 4) {
					addQuad(targetX - 48, targetY - 24, step * 96 + 768, 1024, 96, 48);
				} else {
					addQuad(targetX - 48, targetY - 24, (6 - step) * 96 + 768, 1024, 96, 48);
				}
			}

			if (unit.isRallyPending()) {
				EntityPoint rally = unit.getRallyPoint();
				int rallyX = (short) FastMath.round(IsoMath.toScreenX(rally.getX(), rally.getY(), 128));
				short rallyY = (short) FastMath.round(IsoMath.toScreenY(rally.getX(), rally.getY(), 64));
				// The rally marker plays eight 60-ms frames: four fixed cells, then four stacked
				// 32-pixel cells at column 384.
				int step = (int) (animTick / 60L) % 8;
				switch (step) {
				case 0:
					addQuad(rallyX - 32, rallyY - 16, 256, 1120, 64, 32);
					break;
				case 1:
					addQuad(rallyX - 32, rallyY - 16, 320, 1120, 64, 32);
					break;
				case 2:
					addQuad(rallyX - 32, rallyY - 16, 320, 1264, 64, 32);
					break;
				case 3:
					addQuad(rallyX - 32, rallyY - 16, 320, 1296, 64, 32);
					break;
				default:
					addQuad(rallyX - 32, rallyY - 16, 384, (step - 4) * 32 + 1200, 64, 32);
					break;
				}
			}
		}
	}

	private final void addEffect(SiteOccupant effect) {
		Point location = effect.getLocation();
		short x = (short) FastMath.round(IsoMath.toScreenX(location.getX(), location.getY(), 128));
		short y = (short) FastMath.round(IsoMath.toScreenY(location.getX(), location.getY(), 64));
		// Each frame of the effect's batch is placed relative to the site's screen point and
		// chosen by animation time.
		EffectBatch batch = effectCache.getBatch(effect);
		int count = batch.getCount();
		for (int i = 0; i < count; i++) {
			SpriteFrame sub = batch.getFrame(i, animTick);
			addQuad(sub.getOffsetX() + x, sub.getOffsetY() + y, sub.getSourceX(), sub.getSourceY(), sub.getWidth(), sub.getHeight());
		}
	}

	private final void addBase(Unit unit, int frame) {
		Hex type = unit.getHex();
		EntityPoint point = unit.getPosition();
		short x;
		x = (short) FastMath.round(IsoMath.toScreenX(point.getX(), point.getY(), 128));
		short y;
		y = (short) FastMath.round(IsoMath.toScreenY(point.getX(), point.getY(), 64));

		// Destroyed units draw nothing in the lower layer.
		if (!unit.isDestroyed()) {
			ValueHolder smoke = unit.getActiveSmoke();
			if (smoke != null && smoke.getValue() < 0.4F) {
				// While the smoke value is under 0.4, x jitters by one pixel with the parity of
				// value * 30.
				x += (((int) (smoke.getValue() * 30.0F) & 1) == 0) ? -1 : 1;
			}

			SpriteSet sprite = spriteLookup.getSpriteSet(unit);
			SpriteFrame sub = sprite.getFrame(unit.isMoving(), unit.getDistanceMoved());
			if (sub != null) {
				addQuad(x + sub.getOffsetX(), y + sub.getOffsetY(), sub.getSourceX(), sub.getSourceY(), sub.getWidth(), sub.getHeight());
			}

			// The idle frame is drawn when there is no motion frame, or on top of it in the debug
			// overlay.
			if (sub == null || GameSettings.showsDebugOverlay()) {
				sub = sprite.getIdleFrame(animTick);
				if (sub != null) {
					addQuad(x + sub.getOffsetX(), y + sub.getOffsetY(), sub.getSourceX(), sub.getSourceY(), sub.getWidth(), sub.getHeight());
				}
			}

			if (smoke != null) {
				// Puffs show while 15 * value is below 8, meaning value under about 0.53.
				int puffFrame = (int) (15.0F * smoke.getValue());
				if (puffFrame < 8) {
					int rand = (int) (1000.0F * (gameState.getTime() - smoke.getValue()));
					// Offsets come from bits of a time-based number: the low nibble gives x and
					// the next nibble y, each in 2-pixel steps from -16 to 14. Example: 0x5A gives
					// x +4 and y -6. The puff is also raised by the unit's height.
					addQuad(x + (((rand & 0xf) - 8) << 1) - 48, y + (((rand & 0xf0) >> 4) - 8 << 1) - 48 - (int) (type.getHeight() * halfTileSize), puffFrame * 80 + 384, 1072, 80, 64);
				}
			}
		}
	}

	private final void drawUnit(Unit unit, int frame) {
		Player player = game.getPlayer();
		Player owner = unit.getOwner();
		Hex type = unit.getHex();
		EntityPoint point = unit.getPosition();
		// Status bars, icons and puffs are drawn only when the local grid sees the unit.
		boolean visible = player.getGrid().isVisibleTo(unit);

		int x = (short) FastMath.round(IsoMath.toScreenX(point.getX(), point.getY(), 128));
		short y = (short) FastMath.round(IsoMath.toScreenY(point.getX(), point.getY(), 64));

		if (unit.isDestroyed()) {
			// Animate the smoke of a dead unit.
			if (visible && unit.hasSmokeFlag()) {
				// Smoke frames are value * 13. Inside the map they play 8 frames from row 1232 and
				// then 8 from row 1136; outside it, 14 frames from row 1232.
				int smokeFrame = (int) (unit.getActiveSmoke().getValue() * 13.0F);
				if (gameState.getTileMap().isInside(unit.getPosition().getX(), unit.getPosition().getY())) {
					if (smokeFrame < 8) {
						// The smoke is raised by getHeight() times halfTileSize pixels, the same
						// lift used by the other overlays.
						int offset = (int) (type.getHeight() * halfTileSize);
						addQuad(x - 48, y - 48 - offset, smokeFrame * 96 + 448, 1232, 96, 96);
					} else if (smokeFrame < 16) {
						int offset = (int) (type.getHeight() * halfTileSize);
						addQuad(x - 48, y - 48 - offset, (smokeFrame - 8) * 96 + 448, 1136, 96, 96);
					}
				} else if (smokeFrame < 14) {
					int offset = (int) (type.getHeight() * halfTileSize);
					addQuad(x - 48, y - 48 - offset, smokeFrame * 96 + 448, 1232, 96, 96);
				}
			}
		} else {
			ValueHolder smoke = unit.getActiveSmoke();
			if (visible && smoke != null && smoke.getValue() < 0.4F) {
				x += (((int) (smoke.getValue() * 30.0F) & 1) == 0) ? -1 : 1;
			}

			SpriteSet sprite = spriteLookup.getSpriteSet(unit);
			// UNDER units skip the sprite here because addBase drew it in the lower layer. Their
			// markers are still drawn.
			if (type.getDepth() != Layer.UNDER) {
				SpriteFrame sub = sprite.getFrame(unit.isMoving(), unit.getDistanceMoved());
				if (sub != null) {
					addQuad(x + sub.getOffsetX(), y + sub.getOffsetY(), sub.getSourceX(), sub.getSourceY(), sub.getWidth(), sub.getHeight());
				}

				if (sub == null || GameSettings.showsDebugOverlay()) {
					sub = sprite.getIdleFrame(animTick);
					if (sub != null) {
						addQuad(x + sub.getOffsetX(), y + sub.getOffsetY(), sub.getSourceX(), sub.getSourceY(), sub.getWidth(), sub.getHeight());
					}
				}
			}

			int originX = x + sprite.getOriginX();
			int originY = y + sprite.getOriginY();

			if (owner != null) {
				// Each owner's flag index selects a 32-pixel texture row.
				int accent = owner.getTemplate().getFlagIndex() * 32;

				// The flag frame is offset by the unit id to avoid a lockstep animation.
				addQuad(originX, originY - 12, (unit.getUnitId() + frame) % 8 * 32 + 1792, accent + 1024, 32, 32);

				if (visible) {
					// Display the status bars.
					addQuad(originX - 9, originY - 18, unit.getStrength() * 9 / type.getMaxStrength() * 16, 1216, 16, 32);
					if (type.hasRange()) {
						// The range left is scaled the same way to a 0..9 frame, but rounded instead
						// of truncated.
						addQuad(originX - 16, originY - 18, FastMath.round(unit.getRangeLeft() * 9.0F / type.getRange()) * 16, 1248, 16, 32);
					}

					// Display the order state.
					if (unit.hasBridge()) {
						// A bridge icon overrides the order icon. Other players' units never show
						// an order icon.
						addQuad(originX + 6, originY - 9, 144, 1296, 16, 16);
					} else if (unit.getOwner() == player) {
						if (unit.getMode() == UnitOrder.PATROL) {
							addQuad(originX + 6, originY - 9, 256, 1312, 16, 16);
						} else if (unit.getMode() == UnitOrder.REPAIR) {
							addQuad(originX + 6, originY - 9, 272, 1312, 16, 16);
						} else if (unit.getMode() == UnitOrder.AUTO || unit.isSelected()) {
							addQuad(originX + 6, originY - 9, 304, 1312, 16, 16);
						}
					}

					// Ranks 1 to 3 get a badge, and any other rank none.
					switch (unit.getRank()) {
					case 1:
						addQuad(originX - 2, originY - 28, 416, 1136, 32, 16);
						break;
					case 2:
						addQuad(originX - 2, originY - 28, 416, 1152, 32, 16);
						break;
					case 3:
						addQuad(originX - 2, originY - 28, 416, 1168, 32, 16);
						break;
					default:
						break;
					}

					// Display the formation assignment.
					Region region = unit.getRegion();
					if (region != null && unit.getOwner() == player) {
						// Own units in a region show a domain icon, with AMPHIBIAN sharing the
						// icon of ordinal 1, and the region number at the same spot.
						addQuad(originX - 13, originY - 35, (type.getTerrain() == Domain.AMPHIBIAN ? 1 : type.getTerrain().ordinal()) * 16 + 208, 1296, 16, 16);
						addQuad(originX - 13, originY - 35, region.getIndex() * 16 + 272, 1152, 16, 16);
					}

					if (type.hasSupply()) {
						// Supply units show their child count, and over it the active count from a
						// second strip.
						addQuad(originX - 23, originY - 19, unit.getChildren().size() * 16, 1280, 16, 32);
						int active = unit.getChildren().countActive();
						if (active > 0) {
							addQuad(originX - 23, originY - 19, active * 16 + 176, 1264, 16, 32);
						}
					}

					if (smoke != null) {
						int puffFrame = (int) (15.0F * smoke.getValue());
						if (puffFrame < 8) {
							int rand = (int) (1000.0F * (gameState.getTime() - smoke.getValue()));
							addQuad(x + (((rand & 0xf) - 8) << 1) - 48, y + (((rand & 0xf0) >> 4) - 8 << 1) - 48 - (int) (type.getHeight() * halfTileSize), puffFrame * 80 + 384, 1072, 80, 64);
						}
					}

					if (unit.getStrength() <= 250) {
						// Units at 250 strength or less get a six-frame warning above them.
						int frameY = frame % 6 * 64;
						addQuad(x - 27, y - 87 - (int) (type.getHeight() * halfTileSize), 1984, frameY + 1664, 64, 64);
					}

					if (unit.getHex().isCityHex() && unit.getOwner() == player) {
						// The marker shows only for one second after incomeTime. It rises one
						// pixel per 20 ms, up to 50 pixels, and alternates between two 64-pixel
						// frames every 40 ms.
						if (incomeTime > elapsedNanos - nanosPerSecond) {
							int rise = (int) ((elapsedNanos - incomeTime) / 20000000L);
							addQuad(x - 32, y - 64 - rise, rise / 2 % 2 * 64 + 1024, 1072, 64, 64);
						}
					}
				}
			}

			GameMode gameMode = gameState.getMode();
			if ((gameMode instanceof CaptureFlagMode) && ((CaptureFlagMode) gameMode).getFlagHolder() == unit) {
				int frameX = frame % 8 * 32;
				// The flag carrier's flag is raised 26 pixels when the carrier has an owner.
				int flagY = unit.getOwner() != null ? originY - 26 : originY;
				addQuad(originX, flagY - 12, frameX, 1120, 32, 32);
			}
		}
	}

	private final void addMarker(AbstractPrioritized marker, int frame) {
		EntityPoint point = marker.getLocation();
		// Eight 48-pixel frames advance with the frame argument, anchored 70 pixels above the
		// point.
		addQuad((short) FastMath.round(IsoMath.toScreenX(point.getX(), point.getY(), 128)) - 4,
				(short) FastMath.round(IsoMath.toScreenY(point.getX(), point.getY(), 64)) - 70, frame % 8 * 48, 1040,
				48, 80);
	}

	/**
	 * Renders an individual projectile.
	 */
	private final void drawUnitShots(Unit unit) {

		Player player = game.getPlayer();
		Formation shot = unit.getActiveShot();
		Unit from = shot.getTarget();
		// Drawn when the unit is secondarily visible or the unit from getTarget belongs to the
		// local player. Shots under 0.35 units of distance are skipped.
		if ((player.getGrid().isSecondaryVisibleTo(unit) || from.getOwner() == player) && shot.getDistance() > 0.35F) {

			Vector3 origin = shot.getPosition();
			float sx = IsoMath.toScreenX(origin.getX(), origin.getY(), 128);
			float sy = IsoMath.toScreenY(origin.getX(), origin.getY(), 64);
			float dx = shot.getDirection().getX();
			float dy = shot.getDirection().getY();
			// The direction angle times 8 / pi gives 16 sectors per circle, and adding 18 then
			// masking with 15 shifts by two sectors. Example: (1, 0) gives 2, (0, 1) gives 6 and
			// (0, -1) gives 14.
			int heading = FastMath.round((FastMath.atan2(dy, dx) * 8.0F / 3.1415927F)) + 18 & 0xf;
			// The shot is raised by its height times halfTileSize.
			int level = (int) (shot.getPosition().getZ() * halfTileSize);

			WeaponType weapon = shot.getWeapon();
			switch (weapon) {

			case BULLETS:
				addQuad(FastMath.round(sx) - 8, FastMath.round(sy) - 8 - level,
						160, 1280, 16, 16);
				break;

			case SHELL:
				addQuad(FastMath.round(sx) - 8, FastMath.round(sy) - 8 - level,
						heading * 16, 1152, 16, 16);
				break;

			case MISSILE:
				// Missiles use three rows: falling below -0.2 radians, rising above 0.2, and level
				// in between.
				float elevation = FastMath.atan2(shot.getDirection().getZ(), FastMath.sqrt(dx * dx + dy * dy));
				if (elevation < -0.2F) {
					addQuad(FastMath.round(sx) - 32, FastMath.round(sy) - 24 - level,
						heading * 64, 976, 64, 48);
				} else if (elevation > 0.2F) {
					addQuad(FastMath.round(sx) - 32, FastMath.round(sy) - 24 - level,
						heading * 64, 928, 64, 48);
				} else {
					addQuad(FastMath.round(sx) - 32, FastMath.round(sy) - 16 - level,
						heading * 64, 896, 64, 32);
				}
				break;

			case CANNONBALL:
				// Cannonballs spin through four frames of 25 ms.
				int frame = (int) (animTick / 25L) % 4;
				addQuad(FastMath.round(sx) - 8, FastMath.round(sy) - 8 - level,
					frame * 16 + 256, 1296, 16, 16);
				break;

			case TORPEDO:
				addQuad(FastMath.round(sx) - 32, FastMath.round(sy) - 16 - level,
					heading * 64 + 0, 1328, 64, 32);
				break;

			default:
				Log.warning("Projectile cannot be rendered: " + weapon);
				break;
			}

			// Display the trail of a tracking shot in the debug overlay.
			if (GameSettings.showsDebugOverlay() && weapon.isTracking()) {
				AgentList agents = shot.getAgents();
				for (int i = 0; i < agents.size(); ++i) {
					Agent agent = (Agent) agents.get(i);
					if (!agent.isActive()) continue;

					Vector3 spot = agent.getPosition();

					int trailLift = (int) (agent.getPosition().getZ() * halfTileSize);
					int trailX = (weapon == WeaponType.MISSILE ? 0 : 128);
					// Trail frames advance twice per travel time, so each trail fades after four
					// travel times.
					int trailFrame = (int) ((gameState.getTime() - agent.getLaunchTime()) / weapon.getTravelTime() * 2.0F);
					if (trailFrame < 8) {
						addQuad(FastMath.round(IsoMath.toScreenX(spot.getX(), spot.getY(), 128)) - 8, FastMath.round(IsoMath.toScreenY(spot.getX(), spot.getY(), 64)) - 8 - trailLift,
							trailX + trailFrame * 16, 1312, 16, 16);
					}
				}
			}
		}
	}

	private final void addBirds(Sector birds) {
		Vector3 position = birds.getPosition();
		float x = IsoMath.toScreenX(position.getX(), position.getY(), 128);
		float y = IsoMath.toScreenY(position.getX(), position.getY(), 64);
		// Twelve 48-pixel frames are used, advancing 40 per unit of getDistance().
		int frame = (int) (birds.getDistance() * 40.0F) % 12;
		// Quantize the heading into four quadrants.
		int quadrant = (int) (4.0F * (birds.getHeading() + 0.7853982F) / 6.2831855F);
		boolean back;
		boolean flip;
		// Example: heading 0 gives (pi/4) * 4 / (2 pi) = 0.5, so quadrant 0; pi/2 gives 1, pi
		// gives 2 and 3pi/2 gives 3. Headings of 7pi/4 or more reach 4 and fall to the error
		// branch.
		switch (quadrant) {
		case 0:
			back = true;
			flip = true;
			break;
		case 1:
			back = true;
			flip = false;
			break;
		case 2:
			back = false;
			flip = false;
			break;
		case 3:
			back = false;
			flip = true;
			break;
		default:
			Log.error("Illegal bird direction: " + quadrant);
			back = false;
			flip = false;
			break;
		}
		// Sparrows and seagulls use separate texture rows, and back views sit 80 pixels lower.
		switch (birds.getType()) {
		case SPARROWS:
			addFlippableQuad(FastMath.round(x) - 24, FastMath.round(y) - 32, frame * 48 + 1408, (back ? 80 : 0) + 1728, 48, 80,
					flip, false);
			break;
		case SEAGULLS:
			addFlippableQuad(FastMath.round(x) - 24, FastMath.round(y) - 32, frame * 48 + 1408, (back ? 80 : 0) + 1888, 48, 80,
					flip, false);
			break;
		default:
			Log.error("Bird cannot be rendered: " + birds.getType());
			break;
		}
	}

	private final void drawLabel(Point point, String text, int color) {
		int screenX = MathUtil.toInt(IsoMath.toScreenX(point.getX(), point.getY(), 128) - 25.0f);
		int screenY = MathUtil.toInt(IsoMath.toScreenY(point.getX(), point.getY(), 64) + 16.0f);
		// The debug batch works in camera-relative pixels, so the camera offset is added to the
		// world position.
		this.debugBatch.drawText(screenX + (int) this.camera.getX(), screenY + (int) this.camera.getY(), text, 16, color);
	}

	private final void drawTileOutline(Point point, int color) {
		float halfWidth = IsoMath.toScreenX(point.getX(), point.getY(), 128);
		float halfHeight = IsoMath.toScreenY(point.getX(), point.getY(), 64);
		// The outline is a 32 by 16 rectangle centred on the point.
		int left = MathUtil.toInt(halfWidth - 16.0f);
		int top = MathUtil.toInt(halfHeight - 8.0f);
		int right = MathUtil.toInt(16.0f + halfWidth);
		int bottom = MathUtil.toInt(8.0f + halfHeight);
		this.drawLine(left, top, right, top, color);
		this.drawLine(right, top, right, bottom, color);
		this.drawLine(right, bottom, left, bottom, color);
		this.drawLine(left, bottom, left, top, color);
	}

	private final void drawCross(Point point, int color) {
		float halfWidth = IsoMath.toScreenX(point.getX(), point.getY(), 128);
		float halfHeight = IsoMath.toScreenY(point.getX(), point.getY(), 64);
		// The cross spans 50 by 24 pixels around the point.
		int left = MathUtil.toInt(halfWidth - 25.0f);
		int top = MathUtil.toInt(halfHeight - 12.0f);
		int right = MathUtil.toInt(25.0f + halfWidth);
		int bottom = MathUtil.toInt(12.0f + halfHeight);
		this.drawLine(left, top, right, bottom, color);
		this.drawLine(left, bottom, right, top, color);
	}

	private final void drawTriangle(Point point, int color) {
		float halfWidth = IsoMath.toScreenX(point.getX(), point.getY(), 128);
		float halfHeight = IsoMath.toScreenY(point.getX(), point.getY(), 64);
		// The base runs 12 pixels below the point and the apex sits 16 pixels above it.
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

	private final void drawLineBetween(Point from, Point to, int color) {
		this.drawLine((int) IsoMath.toScreenX(from.getX(), from.getY(), 128),
				(int) IsoMath.toScreenY(from.getX(), from.getY(), 64),
				(int) IsoMath.toScreenX(to.getX(), to.getY(), 128),
				(int) IsoMath.toScreenY(to.getX(), to.getY(), 64),
				color);
	}

	private final void drawLine(int x1, int y1, int x2, int y2, int color) {
		this.debugBatch.drawLine(x1 + (int) camera.getX(), y1 + (int) camera.getY(), x2 + (int) camera.getX(), y2 + (int) camera.getY(), color);
	}

	/**
	 * Rewrites tiles start to start + count - 1 of the sense mesh. Every tile writes exactly four
	 * vertices, even an empty one, so tile i always sits at i times the per-tile size and a range
	 * can be uploaded alone. The buffer is filled from position 0 and holds only that range.
	 */
	private final void rebuildSenseBuffer(int start, int count) {
		if (useFloatVertices) {
			FloatBuffer buffer = (FloatBuffer) senseVertices.getData();
			buffer.position(0);
			// The limit is count tiles of four vertices of four floats. The values are written
			// from position 0 and uploaded at the tiles' own offset.
			buffer.limit(count * 4 * (2 + 2));
			int end = start + count;
			OccupancyGrid grid = this.game.getPlayer().getGrid();

			for (int i = start; i < end; ++i) {
				// Tiles are numbered row by row across the grid width.
				int x = i % grid.getWidth();
				int y = i / grid.getWidth();
				// one bit per tile corner that is not set
				int cornerMask = 0
						| (grid.isPrimaryCell(x + 0, y + 0) ? 0 : (1 << 0))
						| (grid.isPrimaryCell(x + 1, y + 0) ? 0 : (1 << 1))
						| (grid.isPrimaryCell(x + 1, y + 1) ? 0 : (1 << 2))
						| (grid.isPrimaryCell(x + 0, y + 1) ? 0 : (1 << 3));
				// The mask selects a texture cell: mask modulo 8 gives the column and masks of 8
				// or more use the next 64-pixel row. Example: mask 11 gives column 384 and row
				// 704.
				int tileOffsetX = cornerMask % 8 * 128;
				int tileOffsetY = cornerMask >= 8 ? 64 : 0;
				int texY = 640 + tileOffsetY;

				if (cornerMask > 0) {
					// Quads are shifted left by 64 to centre on the tile point, as in the ground
					// mesh.
					int tileX = (short) ((int) IsoMath.toScreenX(x, y, 128)) - 64;
					short tileY = (short) ((int) IsoMath.toScreenY(x, y, 64));
					buffer.put((short) tileX);
					buffer.put(tileY);
					// The packed texture short is split into its column and row bytes for the
					// float layout.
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
			// The byte offset is 64 per tile in the float layout. Example: start 320 gives 20480,
			// and 64 tiles give 4096 bytes.
			int offset = start * 4 * (2 + 2) * 4;
			int size = count * 4 * (2 + 2) * 4;
			senseVertices.updateRange(offset, size);
		} else {
			ShortBuffer buffer = (ShortBuffer) senseVertices.getData();
			buffer.position(0);
			// The short layout uses 12 shorts per tile.
			buffer.limit(count * 4 * (2 + 1));
			int end = start + count;
			OccupancyGrid grid = this.game.getPlayer().getGrid();

			for (int i = start; i < end; ++i) {
				int x = i % grid.getWidth();
				int y = i / grid.getWidth();
				int cornerMask = 0
						| (grid.isPrimaryCell(x + 0, y + 0) ? 0 : (1 << 0))
						| (grid.isPrimaryCell(x + 1, y + 0) ? 0 : (1 << 1))
						| (grid.isPrimaryCell(x + 1, y + 1) ? 0 : (1 << 2))
						| (grid.isPrimaryCell(x + 0, y + 1) ? 0 : (1 << 3));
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
			// 24 bytes per tile in the short layout. Example: start 320 gives 7680.
			int offset = start * 4 * (2 + 1) * 2;
			int size = count * 4 * (2 + 1) * 2;
			senseVertices.updateRange(offset, size);
		}
	}

	/**
	 * Uses the same layout and fixed per-tile slots as rebuildSenseBuffer, but writes influenceVertices,
	 * with cells starting at y 512. The second-layer mask is used only where at least one
	 * first-layer corner is set.
	 */
	private final void rebuildInfluenceBuffer(int start, int count) {
		if (this.useFloatVertices) {
			FloatBuffer buffer = (FloatBuffer) this.influenceVertices.getData();
			buffer.position(0);
			buffer.limit(count * 4 * (2 + 2));
			int end = start + count;
			OccupancyGrid grid = this.game.getPlayer().getGrid();

			for (int i = start; i < end; ++i) {
				int tileX = i % grid.getWidth();
				int tileY = i / grid.getWidth();
				int mask = 0
						| (grid.isPrimaryCell(tileX + 0, tileY + 0) ? 0 : (1 << 0))
						| (grid.isPrimaryCell(tileX + 1, tileY + 0) ? 0 : (1 << 1))
						| (grid.isPrimaryCell(tileX + 1, tileY + 1) ? 0 : (1 << 2))
						| (grid.isPrimaryCell(tileX + 0, tileY + 1) ? 0 : (1 << 3));
				// no overlay where none of the four corners is set in the first layer
				if (mask == 15) {
					mask = 0;
				} else {
					// Where some primary corner is set, the quad uses the secondary layer's mask
					// instead.
					mask = 0
							| (grid.isSecondaryCell(tileX + 0, tileY + 0) ? 0 : (1 << 0))
							| (grid.isSecondaryCell(tileX + 1, tileY + 0) ? 0 : (1 << 1))
							| (grid.isSecondaryCell(tileX + 1, tileY + 1) ? 0 : (1 << 2))
							| (grid.isSecondaryCell(tileX + 0, tileY + 1) ? 0 : (1 << 3));
				}

				// Cells start at row 512. Example: mask 12 gives column 512 and row 576.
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
			this.influenceVertices.updateRange(offset, size);
		} else {
			ShortBuffer buffer = (ShortBuffer) this.influenceVertices.getData();
			buffer.position(0);
			buffer.limit(count * 4 * (2 + 1));
			int end = start + count;
			OccupancyGrid grid = this.game.getPlayer().getGrid();

			for (int i = start; i < end; ++i) {
				int tileX = i % grid.getWidth();
				int tileY = i / grid.getWidth();
				int mask = 0
						| (grid.isPrimaryCell(tileX + 0, tileY + 0) ? 0 : (1 << 0))
						| (grid.isPrimaryCell(tileX + 1, tileY + 0) ? 0 : (1 << 1))
						| (grid.isPrimaryCell(tileX + 1, tileY + 1) ? 0 : (1 << 2))
						| (grid.isPrimaryCell(tileX + 0, tileY + 1) ? 0 : (1 << 3));
				if (mask == 15) {
					mask = 0;
				} else {
					mask = 0
							| (grid.isSecondaryCell(tileX + 0, tileY + 0) ? 0 : (1 << 0))
							| (grid.isSecondaryCell(tileX + 1, tileY + 0) ? 0 : (1 << 1))
							| (grid.isSecondaryCell(tileX + 1, tileY + 1) ? 0 : (1 << 2))
							| (grid.isSecondaryCell(tileX + 0, tileY + 1) ? 0 : (1 << 3));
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
			this.influenceVertices.updateRange(offset, size);
		}
	}

	private final void addQuad(int x, int y, int u, int v, int width, int height) {
		// The limit test runs before the clip test, so a full batch is flushed even when the new
		// quad is then culled.
		if (batchStart >= batchLimit) {
			flush();
		}

		// Only quads that touch the clip rectangle are stored.
		if (x <= clipRight && y <= clipBottom && (x + width) >= clipLeft && (y + height) >= clipTop) {
			// Corner order top-left, top-right, bottom-right, bottom-left matches the index
			// pattern in batchIndices.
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
	 * Like addQuad, but the source area of uWidth by vHeight is stretched over width by height.
	 * The selection box uses it to scale 16-pixel cells.
	 */
	private final void drawStretchedSprite(int x, int y, int width, int height, int u, int v, int uWidth, int vHeight) {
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
	 * Writes without a clip test. Flipping swaps the two ends of the texture range on that axis.
	 */
	private final void addFlippableQuad(int x, int y, int u, int v, int width, int height, boolean flipX, boolean flipY) {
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

	private void flush() {
		// 4 vertices of 3 shorts each per quad
		int quadCount = batchStart / 12;

		// An empty batch draws nothing and keeps its buffer index.
		if (quadCount > 0) {
			GlBuffer vertexBuffer = batchVertices[batchIndex];
			if (this.useFloatVertices) {
				FloatBuffer buffer = (FloatBuffer) vertexBuffer.getData();
				buffer.position(0);
				// Every 3 shorts become 4 floats, because the packed short splits in two. Example:
				// 24 shorts (2 quads) give 32 floats.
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
				ShortBuffer buffer = (ShortBuffer) vertexBuffer.getData();
				buffer.position(0);
				buffer.limit(batchStart);
				buffer.put(batchScratch, 0, batchStart);
				buffer.flip();
			}

			vertexBuffer.bind();
			// 64 bytes per quad for floats (16 floats) and 24 for shorts (12 shorts).
			vertexBuffer.updateRange(0, quadCount * (this.useFloatVertices ? 64 : 24));
			GL20 gl = Gdx.gl;
			if (this.useFloatVertices) {
				// The stride is 16 bytes, and the texture pair starts after the two position floats,
				// at byte 8.
				gl.glVertexAttribPointer(positionAttrib, 2, GL20.GL_FLOAT, false, (2 + 2) * 4, 0);
				gl.glEnableVertexAttribArray(positionAttrib);
				gl.glVertexAttribPointer(texCoordAttrib, 2, GL20.GL_FLOAT, false, (2 + 2) * 4, 8);
				gl.glEnableVertexAttribArray(texCoordAttrib);
			} else {
				// The texture coordinate reads the packed third short as two GL_UNSIGNED_BYTE values
				// at byte 4 of each 6-byte vertex.
				gl.glVertexAttribPointer(positionAttrib, 2, GL20.GL_SHORT, false, (2 + 1) * 2, 0);
				gl.glEnableVertexAttribArray(positionAttrib);
				gl.glVertexAttribPointer(texCoordAttrib, 2, GL20.GL_UNSIGNED_BYTE, false, (2 + 1) * 2, 4);
				gl.glEnableVertexAttribArray(texCoordAttrib);
			}

			batchIndices[batchIndex].bind();
			// Each quad takes 6 indices, so the bound index buffer must hold at least quadCount * 6
			// of them.
			gl.glDrawElements(GL20.GL_TRIANGLES, quadCount * 6, GL20.GL_UNSIGNED_SHORT, 0);
			gl.glDisableVertexAttribArray(positionAttrib);
			gl.glDisableVertexAttribArray(texCoordAttrib);
			// The next flush uses the next buffer pair, and the scratch array starts over.
			batchIndex = (batchIndex + 1) % batchVertices.length;
			batchStart = 0;
		}
	}

	// packs a texel position into one short: column in the low byte, row in the high byte, 16 px cells
	private final short encodeTexCoord(int u, int v) {
		// Example: (1408, 1104) gives 88 + 69 * 256. After the shader's 1/128 scale, u maps to u /
		// 2048. Values fit while u and v stay under 4096.
		return (short) (u / 16 + v / 16 * 256);
	}

	private final void putQuad(final Buffer buffer, final int x1, final int y1, final int u1, final int v1, final int width, final int height)
	{
		// The marker buffers hold whole quads only (768 shorts or 1024 floats), so any remaining
		// space fits one. Quads beyond 64 are dropped.
		if (buffer.hasRemaining() && (x1 <= clipRight && y1 <= clipBottom) && (x1 + width >= clipLeft && y1 + height >= clipTop))
		{
			if (useFloatVertices)
			{
				FloatBuffer floatBuffer = (FloatBuffer) buffer;

				floatBuffer.put((short) x1);
				floatBuffer.put((short) y1);
				floatBuffer.put(tileIndex(u1, v1) & 255);
				floatBuffer.put((tileIndex(u1, v1) & 0xff00) >>> 8);

				floatBuffer.put((short) (x1 + width));
				floatBuffer.put((short) y1);
				floatBuffer.put(tileIndex(u1 + width, v1) & 255);
				floatBuffer.put((tileIndex(u1 + width, v1) & 0xff00) >>> 8);

				floatBuffer.put((short) (x1 + width));
				floatBuffer.put((short) (y1 + height));
				floatBuffer.put(tileIndex(u1 + width, v1 + height) & 255);
				floatBuffer.put((tileIndex(u1 + width, v1 + height) & 0xff00) >>> 8);

				floatBuffer.put((short) x1);
				floatBuffer.put((short) (y1 + height));
				floatBuffer.put(tileIndex(u1, v1 + height) & 255);
				floatBuffer.put((tileIndex(u1, v1 + height) & 0xff00) >>> 8);
			}
			else
			{
				ShortBuffer shortBuffer = (ShortBuffer) buffer;

				shortBuffer.put((short) x1);
				shortBuffer.put((short) y1);
				shortBuffer.put(tileIndex(u1, v1));

				shortBuffer.put((short) (x1 + width));
				shortBuffer.put((short) y1);
				shortBuffer.put(tileIndex(u1 + width, v1));

				shortBuffer.put((short) (x1 + width));
				shortBuffer.put((short) (y1 + height));
				shortBuffer.put(tileIndex(u1 + width, v1 + height));

				shortBuffer.put((short) x1);
				shortBuffer.put((short) (y1 + height));
				shortBuffer.put(tileIndex(u1, v1 + height));
			}
		}
	}

	/*
	 * Return a packed texture index from tile coordinates (x, y).  
	 */
	private final short tileIndex(final int x, final int y)
	{
		// Cells are 8 pixels, half those of encodeTexCoord, so after the shader scale x maps to x
		// / 1024. Example: (896, 320) gives 112 + 80 * 256.
		return (short)(((x << 1) / 16) + ((y << 1) / 16) * 256);
	}

	private void releaseSounds()
	{
		// Each sound is disposed only if present and then set to null, so a second call does
		// nothing.
		if (timeSound != null) { timeSound.dispose(); timeSound = null; }
		if (unitReadySound != null) { unitReadySound.dispose(); unitReadySound = null; }
		if (constructingSound != null) { constructingSound.dispose(); constructingSound = null; }
		if (unitConstructedSound != null) { unitConstructedSound.dispose(); unitConstructedSound = null; }
		if (structureReadySound != null) { structureReadySound.dispose(); structureReadySound = null; }
		if (squadReadySound != null) { squadReadySound.dispose(); squadReadySound = null; }
		// Array entries are disposed one by one before the array is dropped.
		if (okSounds != null) { for (int n = 0; n < okSounds.length; ++n) okSounds[n].dispose(); okSounds = null; }
		if (errorSound != null) { errorSound.dispose(); errorSound = null; }
		if (structureLostSound != null) { structureLostSound.dispose(); structureLostSound = null; }
		
		if (projectileSounds != null)
		{
			for (int n = 0; n < projectileSounds.length; ++n) projectileSounds[n].dispose();
			projectileSounds = null;
		}
		
		if (impactSound != null) { impactSound.dispose(); impactSound = null; }
		if (explosionSound != null) { explosionSound.dispose(); explosionSound = null; }
		if (structureCapturedSound != null) { structureCapturedSound.dispose(); structureCapturedSound = null; }
		if (flagLostSound != null) { flagLostSound.dispose(); flagLostSound = null; }
		if (flagTakenSound != null) { flagTakenSound.dispose(); flagTakenSound = null; }
		// Music, the end jingle and both result tracks are released with the sounds.
		if (music != null) { music.dispose(); music = null; }
		if (terminatedSound != null) { terminatedSound.dispose(); terminatedSound = null; }
		if (resultVoice != null) { resultVoice.dispose(); resultVoice = null; }
		if (resultMusic != null) { resultMusic.dispose(); resultMusic = null; }

		// The attack, elimination, loss and income sounds are released only in advanced mode.
		// Otherwise they are left as they are.
		if (GameSettings.isAdvancedMode())
		{
			if (underAttackSound != null) { underAttackSound.dispose(); underAttackSound = null; }
			if (playerEliminatedSound != null) { playerEliminatedSound.dispose(); playerEliminatedSound = null; }
			if (unitLostSound != null) { unitLostSound.dispose(); unitLostSound = null; }
			if (incomeSound != null) { incomeSound.dispose(); incomeSound = null; }
		}
	}

	/**
	 * Clamps a pointer coordinate to the range 0 to size.
	 */
	private int clampPointer(int value, int size) {
		// Example: -5 with size 800 gives 0, and 900 gives 800.
		return value < 0 ? 0 : (value > size ? size : value);
	}

	/**
	 * Fills the mission panel for the given player.
	 */
	private void showPlayerInfo(Player player) {
		infoPanel.setDescription(game.getWorld().getScenario().getObjective(player));
		infoPanel.showPlayers(game.getWorld().getPlayers());
	}

	/**
	 * Runs once after the totals of a finished game are saved. Nothing more is kept yet.
	 */
	private void onGameFinished() {
	}
}
