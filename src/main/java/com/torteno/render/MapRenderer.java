package com.torteno.render;

import com.torteno.game.control.GameController;
import com.torteno.game.graphics.Atlas;
import com.torteno.game.graphics.AtlasRegion;
import com.torteno.game.panels.BottomBar;
import com.torteno.panels.DeployPanel;
import com.torteno.game.panels.FooterPanel;
import com.torteno.game.panels.HealthBar;
import com.torteno.game.panels.HudPanel;
import com.torteno.panels.InfoPanel;
import com.torteno.game.panels.InputHandler;
import com.torteno.game.panels.MenuPanel;
import com.torteno.game.panels.MessagePanel;
import com.torteno.panels.OptionDialog;
import com.torteno.game.panels.PickPanel;
import com.torteno.panels.PlayerSelectScreen;
import com.torteno.panels.StatisticsScreen;
import com.torteno.panels.SwitchPanel;
import com.torteno.panels.TutorialBubble;
import com.torteno.panels.UnitStatusPanel;
import com.torteno.game.panels.assets.EffectCache;
import com.torteno.game.panels.assets.SpriteLookup;
import com.torteno.game.player.HudController;
import com.torteno.game.player.ai.AiPlayer;
import com.torteno.game.player.session.Game;
import com.torteno.game.ui.GameFont;
import com.torteno.ui.GlBuffer;
import com.torteno.ui.Label;
import com.torteno.ui.MultiTexture;
import com.torteno.ui.ShapeBatch;
import com.torteno.ui.TexturePage;
import com.torteno.ui.WidgetListener;
import com.torteno.game.GameListener;
import com.torteno.game.MapGenerator;
import com.torteno.pathing.Point;
import com.torteno.pathing.Vector3;
import com.torteno.combat.unit.EventQueue;
import com.torteno.game.world.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.toolkit.core.util.math.MathUtils;
import com.toolkit.core.util.misc.Handle;

/**
 * This class is final and cannot be subclassed, so its screen behaviour can only be extended
 * through BaseScreen.
 */
public final class MapRenderer extends BaseScreen {
	private UnitList aircraft;
	private float cameraX;
	private float zoom;
	private float dragEndY;
	private Unit focusTile;
	private int cursorTileX;
	private int cursorTileY;
	private int clipLeft;
	private int clipTop;
	private int clipRight;
	private int clickCount;
	float scale;
	float alpha;
	private int frame;
	private AtlasRegion region;
	private boolean dragging;
	Handle atlasTexture;
	private Atlas gridLayer;
	private Atlas borderLayer;
	Atlas backSprite;
	long lastSoundTime;
	Atlas iconSprite;
	private Atlas groupSound;
	private MultiTexture cursorAnimation;
	private MultiTexture fontSmall;
	private GameFont font;
	private int positionAttrib;
	private int texCoordAttrib;
	private int offsetUniform;
	private int gapX;
	private int gapY;
	private boolean useFloatVertices;
	private GlBuffer baseMesh;
	private GlBuffer exitButton;
	private short[] batchScratch;
	private int batchStart;
	private int batchLimit;
	private int batchIndex;
	private GlBuffer[] batchVertices;
	private GlBuffer[] batchIndices;
	private GlBuffer lowerMesh;
	private GlBuffer musicButton;
	private GlBuffer gridVertices;
	private GlBuffer airMesh;
	private GlBuffer markerBuffer;
	private GlBuffer endTurnButton;
	private ShapeBatch debugBatch;
	private TexturePage hudRenderer;
	private Atlas forestLayer;
	Atlas[] buttonSprites;
	private Atlas cancelSprite;
	Atlas highlightLayer;
	float alpha2;
	Atlas overlayLayer;
	Atlas[] fogLayers;
	Atlas alertSound;
	Atlas explosionSound;
	Atlas markerLayer;
	Atlas flagLostSound;
	Atlas downSprite;
	private Atlas backgroundLayer;
	Atlas dimLayer;
	Atlas flagSprite;
	Atlas barSprite;
	private Atlas frameLayer;
	private Atlas borderSprite;
	private Vector3 camera;
	private float minCameraX;
	private float maxCameraX;
	private int frameIndex;
	private int frameCount2;
	private BottomBar bottomBar;
	private WidgetListener bottomBarView;
	private DeployPanel buttonPanel;
	private WidgetListener minimapListener;
	private FooterPanel footerPanel;
	private WidgetListener groupPanelView;
	HudPanel hudPanel;
	private WidgetListener hudListener;
	TutorialBubble commandPanel;
	long elapsedNanos;
	private long animTick;
	long shotElapsed;
	private boolean hasSelection;
	private int frameCounter;
	private long[] historyTimes;
	private int[] historyX;
	private int[] historyY;
	private int pressStartX;
	private int pressStartY;
	private boolean clearedFlag;
	private int dragEndX;
	private int dragEndY2;
	private int[] actionCounts;
	private float dragOffsetX;
	private float dragOffsetY;
	private OptionDialog quitDialog;
	private WidgetListener quitDialogListener;
	private MessagePanel initPanel;
	private MessagePanel waitPanel;
	private MenuPanel menuPanel;
	private WidgetListener menuPanelView;
	private PickPanel pickPanel;
	private WidgetListener lanWarningListener;
	private PlayerSelectScreen infoPanel;
	private WidgetListener infoPanelView;
	private SwitchPanel buttonPanel2;
	private StatisticsScreen donePanel;
	private WidgetListener donePanelView;
	private OptionDialog redoPanel;
	private WidgetListener redoPanelView;
	private OptionDialog quitPanel;
	private WidgetListener quitPanelView;
	private InfoPanel exitDialogListener;
	private WidgetListener resourceDisplayView;
	InputHandler inputHandler;
	HealthBar healthBar;
	private Label connectionStatus;
	private WidgetListener minimapView;
	private Label debugLabel;
	private UnitStatusPanel infoPanel2;
	private WidgetListener sidePanelView;
	private float cameraVelX;
	private float cameraVelY;
	private boolean cameraMoving;
	private boolean allowCommand;
	private boolean cancelPressed;
	private boolean attackAllowed;
	private int lastKeyHeld;
	private EventQueue drawLayerBottom;
	private EventQueue drawLayerMid;
	private EventQueue drawLayerTop;
	private Handle rng;
	private long[] spawnTimes;
	private int[] spawnTypes;
	private int[] spawnOwners;
	private long lastFrameTime;
	private com.badlogic.gdx.r gameRef;
	private MapGenerator gameState;
	private HudController hudController;
	private boolean dragging2;
	private GameListener game3;
	private float cameraX2;
	private Point currentScenario;
	private EffectCache effectCache;
	private SpriteLookup mapRenderer;
	Game game2;
	private AiPlayer[] aiPlayers;
	private int aiIndex;
	private float accumulator;
	private Phase currentView;
	UnitList selectedUnits;
	UnitList pendingUnits;
	private long lastClickTime;
	private boolean dirty;
	private boolean pressPending;
	// ARGB colours
	private final int[] levelColors = new int[] { -2097152, -16776992, -2096928, -2039808, -16719872, -16719648,
			-2039584, -16777216 };
	private final int fieldCount = 25;

	GameController controller;
	private final float tileWidth2 = 0.2f;
	private final float tileHeight2 = 0.9f;
	/**
	 * This has the same value as nanosPerSecond, one second in nanoseconds. They are separate
	 * fields, so editing one leaves the other unchanged.
	 */
	private final long startTime = 1000000000L;
	private final float cellSize = 0.5f;
	private final float boundsWidth = 0.5f;
	private final float boundsHeight = 1.0f;
	/**
	 * A 128 by 64 tile is twice as wide as it is high.
	 */
	private final int tileWidth = 128;
	private final int tileHeight = 64;
	/**
	 * 64 / sqrt(2) is about 45.25 before MathUtils.toInt converts it. The 64 is written as a
	 * literal, so changing tileHeight does not change this value.
	 */
	private final int halfTileSize = MathUtils.toInt(64.0f / MathUtils.sqrt(2.0f));
	private final short gridStep = 16;
	/**
	 * This is Integer.MIN_VALUE. Negating it or subtracting from it overflows, so test for it with
	 * == before doing any arithmetic on a field that may hold it.
	 */
	private final int noValue = -2147483648;
	/**
	 * There are 10^9 nanoseconds in a second. For example, 2,500,000,000 ns gives 2.5 s with
	 * floating-point division but 2 with long division.
	 */
	private final long nanosPerSecond = 1000000000L;

	/**
	 * Only the controller is assigned here, so every other non-final field keeps its Java default
	 * of null, zero or false. Field initialisers run after super() returns. That means
	 * halfTileSize and levelColors still read 0 and null in any code reached from BaseScreen's
	 * constructor. The literal int and float constants are compile-time constants and already hold
	 * their values there.
	 */
	public MapRenderer(GameController controller) {
		super();
		this.controller = controller;
	}
}
