package com.torteno.render;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.torteno.core.assets.AssetLoader;
import com.torteno.core.assets.Atlas;
import com.torteno.core.common.IsoMath;
import com.torteno.core.common.session.Game;
import com.torteno.core.config.GameSettings;
import com.torteno.game.GameListener;
import com.torteno.game.MapGenerator;
import com.torteno.pathing.IdMarker;
import com.torteno.pathing.TileMap;
import com.torteno.pathing.Vector3;
import com.torteno.core.model.mode.GameMode;
import com.torteno.core.model.mode.MultiplayerMode;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.EventQueue;
import com.torteno.combat.unit.UnitList;
import com.torteno.panels.DeployPanel;
import com.torteno.core.panels.FooterPanel;
import com.torteno.core.panels.HealthBar;
import com.torteno.panels.InfoPanel;
import com.torteno.core.panels.InputHandler;
import com.torteno.core.panels.LoadingDialog;
import com.torteno.panels.OptionDialog;
import com.torteno.core.panels.PickPanel;
import com.torteno.panels.PlayerSelectScreen;
import com.torteno.panels.StatisticsScreen;
import com.torteno.core.panels.StatusPanel;
import com.torteno.panels.SwitchPanel;
import com.torteno.panels.Theme;
import com.torteno.panels.TutorialBubble;
import com.torteno.panels.UnitCommandPanel;
import com.torteno.panels.UnitSelectionPanel;
import com.torteno.panels.UnitStatusPanel;
import com.torteno.core.panels.sprites.SpriteLookup;
import com.torteno.ui.GlBuffer;
import com.torteno.ui.Group;
import com.torteno.ui.Label;
import com.torteno.ui.MultiTexture;
import com.torteno.core.ui.ShaderProgram;
import com.torteno.ui.ShapeBatch;
import com.torteno.ui.TexturePage;
import com.torteno.ui.WidgetListener;
import com.shared.lib.text.i18n.Localizer;
import com.shared.lib.util.math.MathUtils;
import com.shared.lib.util.random.Randomizer;

import java.nio.FloatBuffer;

public final class MapRenderer extends BaseScreen {
	
	private UnitList aircraft;
	
	private float zoom;
	float scale;
	
	private AssetLoader loader;
	
	private MultiTexture cursorAnimation, fontSmall;

	private ShaderProgram gridMesh;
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
	
	/** UI layers */
	private TexturePage hudRenderer;
	
	Atlas[] buttonSprites;
	Atlas[] fogLayers;
	Atlas alertSound;
	
	private Vector3 camera;
	
	private UnitCommandPanel bottomBar;
	private WidgetListener bottomBarView;
	
	private DeployPanel buttonPanel;
	
	private WidgetListener minimapListener;
	
	private FooterPanel footerPanel;
	
	private WidgetListener groupPanelView;
	
	UnitSelectionPanel hudPanel;
	private WidgetListener hudListener;
	
	TutorialBubble commandPanel;

	long elapsedNanos;
	
	private boolean hasSelection;
	private int frameCounter;

	private long[] historyTimes; 
	private int[] historyX; 
	private int[] historyY; 
	
	private boolean pressPending;
	private boolean allowCommand;
	private boolean cancelPressed;
	private boolean attackAllowed;
	private int lastKeyHeld;
	
	private boolean clearedFlag;
	
	private int[] actionCounts;
	
	private OptionDialog quitDialog;
	private WidgetListener quitDialogListener;
	
	private LoadingDialog initPanel;
	
	private LoadingDialog waitPanel;
	
	private StatusPanel menuPanel;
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
	private WidgetListener exitDialogListener;
	
	private InfoPanel infoButtons;
	private WidgetListener resourceDisplayView;
	
	InputHandler inputHandler;

	HealthBar healthBar;
	
	private Label connectionStatus;
	
	private WidgetListener minimapView;
	
	private Label debugLabel;
	
	private UnitStatusPanel infoPanel2;
	
	private WidgetListener sidePanelView;
	UnitList selectedUnits;
	private boolean cameraMoving;
	
	private EventQueue drawLayerBottom;
	private EventQueue drawLayerMid;
	private EventQueue drawLayerTop;
	
	private Randomizer rng;
	private long[] spawnTimes;
	private int[] spawnTypes;
	private int[] spawnOwners;
	
	private long lastFrameTime; 
	
	private boolean dragging2;
	private GameListener gameState;
	private MapGenerator mapGenerator;
	private float cameraX2;
	
	private SpriteLookup mapRenderer;
	Game game2;
	private int aiIndex;
	private float accumulator;
	private Phase currentView;
	private long lastClickTime;
	private boolean dirty;
	private final float tileWidth2;
	private final float tileHeight2;

	private final long startTime;
	
	/**
	 * Sets the fixed GL state, then builds the ground mesh, the dynamic quad batches, the overlay
	 * meshes and every HUD panel for the current scenario. game2, gameState, loader, scale and
	 * currentView must already be set.
	 */
	@Override
	public void hide() {
		// Blending on; depth test, dither, stencil test and face culling off; texture unit 0
		Gdx.h.glBlendFunc(770, 771);
		Gdx.h.glClearColor(0, 0, 0, 1);
		Gdx.h.glEnable(3042);
		Gdx.h.glDepthFunc(515);
		Gdx.h.glClearDepthf(1f);
		Gdx.h.glDisable(2929);
		Gdx.h.glDisable(3024);
		Gdx.h.glDisable(2960);
		Gdx.h.glDisable(2884);
		Gdx.h.glActiveTexture(33984);
		
		camera = new Vector3();
		hasSelection = false;
		cameraMoving = false;
		frameCounter = 0;
		// historyX and historyY are parallel to historyTimes, with 16 entries each.
		historyTimes = new long[16];
		historyX = new int[historyTimes.length];
		historyY = new int[historyTimes.length];
		pressPending = false;
		allowCommand = false;
		cancelPressed = false;
		attackAllowed = false;
		lastKeyHeld = -1;
		clearedFlag = false;
		// One counter per Domain value.
		actionCounts = new int[Domain.values().length];
		
		cursorAnimation = getTilesTexture();
		fontSmall = getUnitsTexture();
		
		// Texture coordinates are multiplied by 1/128, so 128 maps to 1.0. u_translate is added
		// before the matrix. The matrix is applied as position * matrix, so the uploaded matrix
		// acts transposed relative to the matrix * position form.
		gridMesh = new ShaderProgram( 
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
				
				positionAttrib = gridMesh.getAttributeLocation("a_position");
				texCoordAttrib = gridMesh.getAttributeLocation("a_texCoord");
				// gapX receives the sampler location and gapY the matrix location. Code that sets
				// these uniforms has to keep that pairing.
				gapX = gridMesh.getUniformLocation("s_texture");
				offsetUniform = gridMesh.getUniformLocation("u_translate");
				gapY = gridMesh.getUniformLocation("u_mvpMatrix");
				
				//Desktop and WebGL get float vertex buffers instead of shorts
				useFloatVertices = Gdx.app.getType() == Application.ApplicationType.Desktop ||
						           Gdx.app.getType() == Application.ApplicationType.WebGL;
				
				// debugBatch stays null outside debug mode.
				if (GameSettings.isDebug()) debugBatch = new ShapeBatch(4096);
				
				//UI layers
				hudRenderer = getHeadPages();
				
				//Build tiles mesh (ground level)
				
				TileMap tileMap = game2.getScenario().getTileMap();
				// The vertex grid is one larger than the map in each direction. The extra last
				// column and row hold 96-high border pieces instead of tiles.
				int vertexGroupWidth = tileMap.getWidth()+1;
				int vertexGroupHeight = tileMap.getHeight()+1;
				
				// Each quad takes 4 vertices of 3 shorts (x, y, packed texture coordinate), which
				// is 12 shorts and 6 indices.
				short[] data = new short[vertexGroupWidth*12*vertexGroupHeight];
				short[] elements = new short[vertexGroupWidth*6*vertexGroupHeight];
				
				for (int y = 0; y < vertexGroupHeight; ++y)
					for (int x = 0; x < vertexGroupWidth; ++x) {
						float rx, ry;
						int ax, ay;
						int sy;
						if (y < vertexGroupHeight-1 && x < vertexGroupWidth-1) {
							rx = IsoMath.toScreenX(x, y, 128);
							ry = IsoMath.toScreenY(x, y, 64);
							
							// Corner mask selects the transition sprite
							int state = ((tileMap.isLand(x, y))?0:1) + ((tileMap.isLand(x+1, y))?0:2) + ((tileMap.isLand(x+1, y+1))?0:4) + ((tileMap.isLand(x, y+1))?0:8);
							IdMarker marker = tileMap.getMarker(x, y);
							if (marker != null) {
								int sprite = marker.getType().ordinal();
								boolean built = marker.isBuilt();
								// Masking the sign bit keeps the modulo non-negative. The hash
								// depends only on (x,y), so a tile picks the same variant on every
								// rebuild. Two of every three such tiles take one of the two
								// alternate sprites in row 832.
								if (sprite == 5 && (MathUtils.hash(x, y) & 0x7FFFFFFF)%3 != 0) {
									int bankOfs = built?0:512;
									ax = (MathUtils.hash(x, y) & 0x7FFFFFFF)%2*128 + bankOfs;
									ay = 832;
								} else if (sprite == 10 && (MathUtils.hash(x, y) & 0x7FFFFFFF)%3 != 0) {
									int bankOfs = built?256:768;
									ax = (MathUtils.hash(x, y) & 0x7FFFFFFF)%2*128 + bankOfs;
									ay = 832;
								} else {
									// Eight 128-wide sprites per 64-high row, with built sprites
									// starting at 896 and unbuilt ones at 384. For example, an
									// unbuilt ordinal 11 gives ax = 384 and ay = 448.
									ay = (built?896:384) + sprite/8*64;
									ax = (sprite % 8) * 128;
								}
							} else {
								// Mask bits are set for corners that are not land: 1 = (x,y), 2 =
								// (x+1,y), 4 = (x+1,y+1), 8 = (x,y+1). So 0 means all four are
								// land and 15 means none is. isLand is queried up to x = width and
								// y = height here.
								switch (state) {
									case 0: {
										int variant = (MathUtils.hash(x, y) & 0x7FFFFFFF)%6;
										ay = 256;
										ax = variant*128;
										break;
									}
									case 15: {
										int variant = (MathUtils.hash(x, y) & 0x7FFFFFFF)%6;
										ay = 320;
										ax = variant*128;
										break;
									}
									default:
										// Transition tiles: masks 1-7 use columns 0-6 of the upper
										// band and masks 8-14 use columns 0-6 of the band 64
										// lower. For example, mask 9 gives ax = 128 and ay = 64 or
										// 192. Column 896 is never reached, which keeps it free
										// for the edge pieces.
										ay = (MathUtils.hash(x, y) & 0x7FFFFFFF)%2*128 + (state >= 8 ? 64 : 0);
										ax = (state >= 8 ? state-8 : state-1)*128;
										break;
								}
							}
							sy = 64;
							
						} else {
							// Border pieces share column 896. The corner is shifted by (-.5,-.5),
							// the last column by (-.5,+.5) and the last row by (+.5,-.5).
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
						
						// The vertex number index*4+3 is narrowed to 16 bits, so the grid can hold
						// at most 16384 quads before index values repeat. A 64x64 map needs 65*65
						// = 4225 quads, which fits.
						int index = y*vertexGroupWidth+x;
						// The quad is 128 wide and shifted left by 64 so it is centred on the
						// projected point. Screen positions must fit in a short.
						int fx = (short)rx - 64; 
						short fy = (short)ry;
						
						// Corners are stored as top-left, top-right, bottom-right, bottom-left.
						// The indices below form triangles (0,1,2) and (0,2,3).
						data[index*12 + 0] = (short)fx;
						data[index*12 + 1] = fy;
						data[index*12 + 2] = packTexCoords(ax, ay);
						
						data[index*12 + 3] = (short)(fx+128);
						data[index*12 + 4] = fy;
						data[index*12 + 5] = packTexCoords(ax+128, ay);
						
						data[index*12 + 6] = (short)(fx+128);
						data[index*12 + 7] = (short)(fy+sy);
						data[index*12 + 8] = packTexCoords(128+ax, ay+sy);
						
						data[index*12 + 9] = (short)fx;
						data[index*12 + 10] = (short)(fy+sy);
						data[index*12 + 11] = packTexCoords(ax, ay+sy);
	
						elements[index*6 + 0] = (short)(index*4 + 0);
						elements[index*6 + 1] = (short)(index*4 + 1);
						elements[index*6 + 2] = (short)(index*4 + 2);
						elements[index*6 + 3] = (short)(index*4 + 0);
						elements[index*6 + 4] = (short)(index*4 + 2);
						elements[index*6 + 5] = (short)(index*4 + 3);
							
					}
					
				if (useFloatVertices) {
					// Float layout is 4 floats per vertex, so 16 per quad against 12 shorts. Every
					// third short (i%3 == 2) is the packed texture coordinate. It is split into
					// its low and high byte, so 0x0302 becomes 2 then 3. The mask on 0xFF00 also
					// drops the sign extension of the short.
					baseMesh = new GlBuffer(34962, new float[vertexGroupWidth*16*vertexGroupHeight], 35044);
					FloatBuffer buffer = (FloatBuffer) baseMesh.getBuffer();
					buffer.position(0);
					for (int i = 0; i < data.length; ++i) {
						// Packed texture coordinates are split into two floats
						if (i%3 == 2) {
							buffer.put(data[i]&0xFF);
							buffer.put((data[i]&0xFF00) >>> 8);
						} else {
							buffer.put(data[i]);
						}
					}
					// Rewound so the upload reads from the first float.
					buffer.position(0);
					baseMesh.bind();
					baseMesh.upload();
					baseMesh.unbind();
				} else
					baseMesh = new GlBuffer(34962, data, 35044);
				// exitButton holds the static ground index list matching baseMesh.
				exitButton = new GlBuffer(34963, elements, 35044);
					
				//Dynamic quad batches
				
				batchScratch = new short[1536];
				batchStart = 0;
				batchLimit = batchScratch.length;

				batchVertices = new GlBuffer[8];
				
				for (int i = 0; i < 8; ++i) {
					if (useFloatVertices) {
						batchVertices[i] = new GlBuffer(34962, new float[2048], 35040);
					} else
						batchVertices[i] = new GlBuffer(34962, batchScratch, 35040);
				}
				
				short[] batchElements = new short[768];
				
				for (int i = 0; i < 128; ++i) {
					batchElements[i*6 + 0] = (short)(i*4 + 0);
					batchElements[i*6 + 1] = (short)(i*4 + 1);
					batchElements[i*6 + 2] = (short)(i*4 + 2);
					batchElements[i*6 + 3] = (short)(i*4 + 0);
					batchElements[i*6 + 4] = (short)(i*4 + 2);
					batchElements[i*6 + 5] = (short)(i*4 + 3);
				}
				
				// All eight index buffers hold the same 128-quad pattern, because every batch uses
				// the same quad layout.
				batchIndices = new GlBuffer[8];
				for (int i = 0; i < 8; ++i)
					batchIndices[i] = new GlBuffer(34963, batchElements, 35044);
				
				batchIndex = 0;
				
				
				// The overlay meshes cover exactly width*height tiles with no border row. Their
				// vertex data starts zeroed and is filled by the rebuild calls.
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
					lowerMesh = new GlBuffer(34962, new float[vertexGroupWidth*16*vertexGroupHeight], 35040);
				else
					lowerMesh = new GlBuffer(34962, data, 35040);
					
				musicButton = new GlBuffer(34963, elements, 35044);
							
				lowerMesh.bind();
				
				// The rebuild runs only when a player exists, and it runs while lowerMesh is
				// bound.
				if (game2.getPlayer() != null) rebuildTileBuffer(0, tileMap.getWidth()*tileMap.getHeight());
				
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
					gridVertices = new GlBuffer(34962, new float[vertexGroupWidth*16*vertexGroupHeight], 35040);
				else
					gridVertices = new GlBuffer(34962, data, 35040);
				airMesh = new GlBuffer(34963, elements, 35044);
							
				gridVertices.bind();
				
				// This rebuild also runs only with a player, while gridVertices is bound.
				if (game2.getPlayer() != null) rebuildOverlayBuffer(0, tileMap.getWidth()*tileMap.getHeight());
				
				// Marker buffer: 64 quads, which is 768 shorts or 1024 floats, plus 384 indices.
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
					markerBuffer = new GlBuffer(34962, new float[1024], 35040);
				} else
					markerBuffer = new GlBuffer(34962, data, 35040);
				endTurnButton = new GlBuffer(34963, elements, 35044);
				
				
				
				GameMode gameMode = gameState.getMode();
				infoButtons = new InfoPanel(gameMode.getTitle(), gameMode instanceof MultiplayerMode);
				
				resourceDisplayView = new MenuResetListener(this);
				inputHandler = new InputHandler(game2);
				inputHandler.setVisible(false);
				
				healthBar = new HealthBar(hudRenderer.getTextures());
				healthBar.setVisible(false);
				// The two zoom buttons keep scale within 0.5 to 1.
				healthBar.setZoomOutEnabled(scale > .5f);
				healthBar.setZoomInEnabled(scale < 1f);
				
				minimapView = new ZoomListener(this);
				
				connectionStatus = new Label(Theme.getFontChampa());
				connectionStatus.setWidth(350);
				connectionStatus.setText("");
				
				debugLabel = new Label(Theme.getDefaultFont());
				debugLabel.setColor(0xFFFF0000);
				debugLabel.pack();
				
				infoPanel2 = new UnitStatusPanel(game2);
				sidePanelView = new UnitSelectionListener(this);
				
				bottomBar = new UnitCommandPanel(game2);
				bottomBarView = new GroupSelectionListener(this);
				
				buttonPanel = new DeployPanel(game2);
				minimapListener = new DeployListener(this);
				
				footerPanel = new FooterPanel(game2);
				groupPanelView = new MoveGroupListener(this);
				
				hudPanel = new UnitSelectionPanel(game2);
				hudListener = new ModeChangeListener(this);
				
				quitDialog = new OptionDialog(
						Localizer.translateHeading("Multiplayer[i18n]: Multiplayer"), 
						Localizer.format("LANGameOnlyETC[i18n]: Your game can only be played in your local LAN but not over the internet. To make your game playable over the internet consider the following options:\n\n(A) Enable UPnP in your Router\n(B) Forward Port {0} in your Router\n(C) Directly Connect to the Internet", 
								String.valueOf(GameSettings.getPort())), 
						new String[] {Localizer.translate("OK[i18n]: OK")});
				
				quitDialogListener = new QuitDialogListener(this);
				
				pickPanel = new PickPanel(gameState.getPlayers());
				lanWarningListener = new LanWarningListener(this);
				
				waitPanel = new LoadingDialog(Localizer.translate("Network[i18n]: Network"), true);
				
				infoPanel = new PlayerSelectScreen();
				infoPanel.setTitle(Localizer.translateHeading("MissionObjective[i18n]: Mission Objective"));
				infoPanel.setText(game2.getScenario().getMission().getObjective(game2.getPlayer()));
				infoPanel.setDetails(game2.getScenario().getDetails());
				infoPanelView = new InfoPanelListener(this);
				
				initPanel = new LoadingDialog(Localizer.translate("Loading[i18n]: Loading"));
				
				menuPanel = new StatusPanel(game2.getScenario().getMission().getObjective(game2.getPlayer()));
				menuPanelView = new MenuPanelListener(this);
				
				buttonPanel2 = new SwitchPanel();
				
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
				exitDialogListener = new ExitMenuListener(this);

				
				Group group = new Group();
				group.add(infoButtons);
				group.add(connectionStatus);
				group.add(hudPanel); group.add(healthBar); group.add(buttonPanel);
				group.add(bottomBar); group.add(infoPanel2);
				group.add(footerPanel);
				group.add(quitDialog);
				group.add(pickPanel);
				group.add(waitPanel);
				group.add(infoPanel);
				group.add(initPanel);
				group.add(menuPanel);
				group.add(buttonPanel2);
				group.add(donePanel);
				group.add(redoPanel);
				group.add(quitPanel);
				group.add(commandPanel);
				if (GameSettings.isDebug())
					group.add(debugLabel);
				hudRenderer.setRoot(group);

				// Queue capacities scale with map area. A 64x64 map gives 455, 8192 and 1024.
				drawLayerBottom = new EventQueue(tileMap.getWidth()*tileMap.getHeight() / 9);
				drawLayerMid = new EventQueue(tileMap.getWidth()*tileMap.getHeight() * 2);
				drawLayerTop = new EventQueue(tileMap.getWidth()*tileMap.getHeight() / 4);
				
				rng = new Randomizer();
				int count = tileMap.getWidth()*tileMap.getWidth() / 9;
				spawnTimes = new long[count];
				spawnTypes = new int[count];
				spawnOwners = new int[count];
				for (int i = 0; i < count; ++i) {
					// Start times are spread evenly over one second from elapsedNanos. The long
					// factor keeps 1000000000*i from overflowing int. With count 0 the loop never
					// runs, so there is no division by zero. A value of -1 marks a slot with no
					// type or owner yet.
					spawnTimes[i] = elapsedNanos + (1000000000L*i/count);
					spawnTypes[i] = -1;
					spawnOwners[i] = -1;
				}
				loader.finishLoading();
				// Taken after all setup and loading, so it measures from the end of this method.
				lastFrameTime = System.currentTimeMillis();
				
				// Runs last, after every panel and listener above has been created.
				setMode(currentView);
	}

}
