package com.torteno.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.kit.base.text.i18n.Translator;
import com.kit.base.util.math.MathUtil;
import com.kit.base.util.random.RandomSource;
import com.torteno.game.BaseGame;
import com.torteno.game.audio.AudioClip;
import com.torteno.game.audio.Music;
import com.torteno.game.config.Assets;
import com.torteno.game.config.DebugFlags;
import com.torteno.game.config.GameSettings;
import com.torteno.game.engine.IsoMath;
import com.torteno.game.engine.LoadProgress;
import com.torteno.game.engine.ai.AiPlayer;
import com.torteno.game.engine.control.Game;
import com.torteno.game.panels.EndingPanel;
import com.torteno.game.panels.GroupBar;
import com.torteno.game.panels.GroupCommandPanel;
import com.torteno.panels.InfoPanel;
import com.torteno.game.panels.MenuPanel;
import com.torteno.game.panels.MessagePanel;
import com.torteno.game.panels.MinimapPanel;
import com.torteno.panels.OptionDialog;
import com.torteno.game.panels.PickPanel;
import com.torteno.game.panels.ResourceBar;
import com.torteno.game.panels.StatisticsPanel;
import com.torteno.panels.TutorialBubble;
import com.torteno.game.panels.UiSounds;
import com.torteno.panels.UnitCommandPanel;
import com.torteno.game.panels.UnitInfoPanel;
import com.torteno.panels.UnitStatusPanel;
import com.torteno.game.panels.sprite.SpriteLookup;
import com.torteno.game.session.Session;
import com.torteno.game.session.type.CampaignSession;
import com.torteno.game.session.type.NetworkSession;
import com.torteno.game.session.type.ScenarioSession;
import com.torteno.ui.Label;
import com.torteno.ui.WidgetListener;
import com.torteno.game.world.TurnClock;
import com.torteno.game.world.World;
import com.torteno.game.WorldUpdater;
import com.torteno.pathing.EntityPoint;
import com.torteno.pathing.Point;
import com.torteno.pathing.TileMap;
import com.torteno.pathing.Vector3;
import com.torteno.game.world.mode.CaptureFlagMode;
import com.torteno.game.world.mode.GameMode;
import com.torteno.game.world.player.Player;
import com.torteno.game.world.player.Statistics;
import com.torteno.game.world.player.UnitGroup;
import com.torteno.combat.unit.Domain;
import com.torteno.game.world.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.game.world.unit.UnitType;

/**
 * Per-frame map screen. It turns pointer and key input into selections and orders, moves the
 * camera, drives tutorial steps and, outside network sessions, the AI and world. It returns the
 * next screen when the phase asks to leave.
 */
public final class MapRenderer extends BaseScreen {
    private UnitList hoverUnits;
    private float pointerTileX;
    private float pointerTileY;
    private float errorMarkerUntil;
    private Unit errorMarkerUnit;
    private int errorMarkerX;
    private int errorMarkerY;
    private int markerX;
    private int markerY;
    private int markerKind;
    float zoom;
    private Music music;
    private boolean countdownWarned;
    RandomSource random;
    private AudioClip countdownSound;
    private AudioClip selectUnitSound;
    private AudioClip selectBaseSound;
    private AudioClip selectGroupSound;
    AudioClip[] commandSounds;
    private AudioClip errorSound;
    float uiAlpha;
    AudioClip clickSound;
    AudioClip alertSound;
    private AudioClip terminatedSound;
    private AudioClip resultVoice;
    private AudioClip resultMusic;
    private Vector3 camera;
    private UnitInfoPanel unitInfoPanel;
    private WidgetListener unitInfoListener;
    private UnitCommandPanel unitCommandPanel;
    private WidgetListener unitCommandListener;
    private GroupCommandPanel groupCommandPanel;
    private WidgetListener groupBarListener;
    GroupBar groupBar;
    private WidgetListener groupCommandListener;
    TutorialBubble tutorialBubble;
    long timeNanos;
    private long timeMillis;
    private boolean wasPressed;
    private int historyIndex;
    private long[] historyTimes;
    private int[] historyX;
    private int[] historyY;
    private int pressStartX;
    private int pressStartY;
    private boolean boxSelecting;
    private int boxEndX;
    private int boxEndY;
    private int[] domainCounts;
    private float pressCameraX;
    private float pressCameraY;
    private OptionDialog warningDialog;
    private WidgetListener warningListener;
    private MessagePanel initPanel;
    private MessagePanel waitPanel;
    private MenuPanel menuPanel;
    private WidgetListener menuListener;
    private PickPanel pickPanel;
    private WidgetListener pickListener;
    private InfoPanel infoPanel;
    private WidgetListener infoListener;
    private EndingPanel endingPanel;
    private StatisticsPanel statisticsPanel;
    private WidgetListener statisticsListener;
    private OptionDialog rematchDialog;
    private WidgetListener rematchListener;
    private OptionDialog quitDialog;
    private WidgetListener quitListener;
    private ResourceBar resourceBar;
    private WidgetListener resourceBarListener;
    MinimapPanel minimap;
    private Label connectionStatus;
    private WidgetListener minimapListener;
    private Label fpsLabel;
    private UnitStatusPanel unitStatusPanel;
    private WidgetListener unitStatusListener;
    private float cameraVelX;
    private float cameraVelY;
    private boolean cameraMoving;
    private boolean wasCommandAllowed;
    private boolean wasSecondaryPressed;
    private boolean wasKeepMode;
    private int lastKeyHeld;
    private World gameState;
    private LoadProgress loadProgress;
    private boolean initialized;
    private TurnClock turnClock;
    private float endTime;
    private SpriteLookup spriteLookup;
    Game game;
    private AiPlayer[] aiPlayers;
    private int aiIndex;
    private float aiElapsed;
    private Phase currentView;
    UnitList selectedUnits;
    UnitList pendingUnits;
    private long lastPressTime;
    private boolean doubleClick;
    private boolean stillPress;
    private final float baseScale;
    private final float maxScale;
    private final long startNanos;
    private final float scrollFactor;
    Session session;

    @Override
    public BaseScreen update() {
        Player localPlayer = game.getLocalPlayer();
        int index = 0;
        int removedAny = 0;
        // The index is not advanced after a removal, so the element shifted into its place is also
        // checked. This pruning runs first, so later get(0) calls see live units.
        while (index < selectedUnits.size()) {
            if (((Unit) selectedUnits.get(index)).isRemoved()) {
                selectedUnits.remove(index);
                removedAny = 1;
                continue;
            }
            index++;
        }
        // Only when pruning emptied the selection, not when it was already empty.
        if (removedAny != 0 && selectedUnits.size() == 0) {
            groupBar.clearSelection();
            if (!currentView.getShowsDialog()) {
                setMode(Phase.NONE);
            }
        }
        float rawDeltaTime = Gdx.graphics.getRawDeltaTime();
        // Time is accumulated from raw frame deltas rather than read from a clock. For example, a
        // 0.016 s frame adds 16,000,000 ns. All press timings below (double click, long press,
        // fling) use this clock.
        long now = timeNanos + (long) (1E09F * rawDeltaTime);
        Input input = Gdx.input;
        int cargoModifier;
        boolean secondaryPressed;
        boolean keepMode;
        boolean commandAllowed;
        boolean pressed;
        // key codes: 59/60 = shift, 129/130 = control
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
                    // On release, the previous frame's command flags are carried over, so the
                    // release branch acts in the same mode as the press.
                    commandAllowed = wasPressed ? wasCommandAllowed : false;
                    keepMode = wasPressed ? wasKeepMode : false;
                }
                if (selectedUnits.size() > 0 && (input.isKeyPressed(59) || input.isKeyPressed(60))) {
                    cargoModifier = 1;
                } else {
                    cargoModifier = 0;
                }
                secondaryPressed = false;
            } else {
                // A secondary press cancels any box. Its release clears the selection and swallows
                // the primary press for that frame.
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
            pressed = isLeftPressed();
            cargoModifier = 0;
            keepMode = false;
            secondaryPressed = false;
            commandAllowed = true;
        }
        int pointerX = MathUtil.floor(getPointerX() * BaseGame.pixelSize);
        int pointerY = MathUtil.floor(getPointerY() * BaseGame.pixelSize);
        // With no press this frame or last, and outside debug input, the pointer is parked at
        // Integer.MIN_VALUE. Panels then see no hover, and the history samples stored below are
        // marked as unusable for fling speed.
        if (!pressed && !wasPressed && !DebugFlags.isEnabled()) {
            pointerY = Integer.MIN_VALUE;
            pointerX = Integer.MIN_VALUE;
        }
        int mapX = (int) (pointerX / zoom);
        int mapY = (int) (pointerY / zoom);
        if (!tutorialBubble.isModal()) {
            int commandMode;
            // && binds tighter than ||, so both routes into command mode still require
            // commandAllowed.
            if (hasCommandableSelection() && commandAllowed || cargoModifier != 0 && commandAllowed) {
                commandMode = 1;
            } else {
                commandMode = 0;
            }
            if (pressed) {
                if (!currentView.getShowsDialog()) {
                    // Only the first frame of a press records the start point and the camera. A
                    // press within 0.4 s (400,000,000 ns) of the previous press start is a double
                    // click.
                    if (!wasPressed) {
                        this.pressStartX = mapX;
                        this.pressStartY = mapY;
                        pressCameraX = camera.getX();
                        pressCameraY = camera.getY();
                        stillPress = true;
                        doubleClick = now - lastPressTime < 400000000L;
                        lastPressTime = now;
                        // In the right-click scheme, shift starts a fresh box selection, while
                        // control keeps the selection and only drops the group highlight.
                        if (DebugFlags.isEnabled() && GameSettings.isRightClickCommand() && cargoModifier == 0) {
                            if (!input.isKeyPressed(59) && !input.isKeyPressed(60)) {
                                if (input.isKeyPressed(129) || input.isKeyPressed(130)) {
                                    groupBar.clearSelection();
                                    boxSelecting = true;
                                }
                            } else {
                                groupBar.clearSelection();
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
                    // The minimap test uses unzoomed pointer pixels. It maps the pointer to a 0..1
                    // fraction of the map on both axes, and only a hit inside that range moves the
                    // camera. For example, 0.5 on a 100-tile-wide map is tile 50.
                    if (!boxSelecting && minimap.isOpen()) {
                        float minimapX = pointerX - minimap.getOffsetX() - 22.0F - 110.0F;
                        float minimapY = pointerY - 10;
                        float tileX = IsoMath.toTileX(minimapX, minimapY, 220, 110);
                        float tileY = IsoMath.toTileY(minimapX, minimapY, 220, 110);
                        if (tileX >= 0.0F && tileX < 1.0F && tileY >= 0.0F && tileY < 1.0F) {
                            int mapTileX = (int) (gameState.getTileMap().getWidth() * tileX);
                            int mapTileY = (int) (tileY * gameState.getTileMap().getHeight());
                            int width = getWidth();
                            int height = getHeight();
                            // The camera is set so the chosen tile lands at half the screen width
                            // and height, using the same 128/64 scale as all other map conversions
                            // here.
                            clampCamera(width / 2 - IsoMath.toScreenX(mapTileX, mapTileY, 128),
                                    height / 2 - IsoMath.toScreenY(mapTileX, mapTileY, 64));
                            handled = 1;
                        }
                    }
                    if (handled == 0 && groupBar.hitGroup(this.pressStartX, this.pressStartY)) {
                        handled = 1;
                        boxSelecting = false;
                    }
                    if (handled == 0) {
                        World world = game.getWorld();
                        TileMap tileMap = world.getTileMap();
                        int mapWidth = tileMap.getWidth();
                        int mapHeight = tileMap.getHeight();
                        float offsetX = -camera.getX() + mapX;
                        float offsetY = -camera.getY() + mapY;
                        pointerTileX = IsoMath.toTileX(offsetX, offsetY, 128, 64);
                        pointerTileY = IsoMath.toTileY(offsetX, offsetY, 128, 64);
                        Unit picked = null;
                        // Picking searches the 5x5 tiles around the pointer. Only candidates
                        // closer than 0.7 tiles can win, and the closest one wins. Tiles outside
                        // the map are skipped.
                        float bestDistance = 0.7F;
                        int tileX = (int) pointerTileX;
                        int tileY = (int) pointerTileY;
                        // look for the closest base or unit around the pointer
                        for (int y = tileY - 2; y <= tileY + 2; y++) {
                            for (int x = tileX - 2; x <= tileX + 2; x++) {
                                if (x >= 0 && y >= 0 && x < mapWidth && y < mapHeight) {
                                    Unit candidate = tileMap.getBaseAt(x, y);
                                    float distance;
                                    // A base is always a candidate, whatever its owner or the
                                    // command mode. If there is no base here, or it is not closer
                                    // than the best so far, the previous pick and distance are
                                    // carried forward. The unit loop below then continues from
                                    // that best.
                                    if (candidate == null
                                            || !((distance = candidate.getPosition().distanceTo(pointerTileX, pointerTileY)) < bestDistance)) {
                                        distance = bestDistance;
                                        candidate = picked;
                                    }
                                    UnitList units = tileMap.getUnitsAt(x, y);
                                    int size = units.size();
                                    int unitIndex = 0;
                                    bestDistance = distance;
                                    picked = candidate;
                                    while (unitIndex < size) {
                                        Unit unit = (Unit) units.get(unitIndex);
                                        Point position = unit.getPosition();
                                        float unitDistance;
                                        // Air units are measured against a point shifted 0.9 tiles
                                        // along both tile axes, not against the pointer tile
                                        // itself.
                                        if (unit.getType().getDomain() == Domain.AIR) {
                                            unitDistance = position.distanceTo(pointerTileX + 0.9F, pointerTileY + 0.9F);
                                        } else {
                                            unitDistance = position.distanceTo(pointerTileX, pointerTileY);
                                        }
                                        // With && binding tighter than ||, a unit qualifies when
                                        // it is closer and either hostile while a command is
                                        // pending, or owned locally with an order other than AUTO.
                                        // Otherwise the previous pick is kept.
                                        if (unitDistance < bestDistance && (commandMode != 0 && unit.getOwner().isHostileTo(localPlayer)
                                                || unit.getOwner() == localPlayer && unit.getOrder() != UnitOrder.AUTO)) {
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
                        if (picked != null) {
                            // Targets are dropped when they are already selected (in command mode)
                            // or not visible to the local player. An allied or own target that
                            // cannot accept the first selected unit is also dropped. Only the
                            // first selected unit is checked.
                            if (commandMode != 0 && selectedUnits.contains(picked)) {
                                picked = null;
                            } else if (!game.getLocalPlayer().getVision().canSee(picked)) {
                                picked = null;
                            } else if (selectedUnits.size() > 0 && commandMode != 0
                                    && ((Unit) selectedUnits.get(0)).isAlliedWith(picked)
                                    && !picked.canAccept((Unit) selectedUnits.get(0))) {
                                picked = null;
                            } else if (selectedUnits.size() > 0 && commandMode != 0 && picked.getOwner() == localPlayer
                                    && !picked.canAccept((Unit) selectedUnits.get(0))) {
                                picked = null;
                            }
                        }
                        int nearPress;
                        // Within 25 px of the press start on both axes counts as a still press.
                        // Moving further clears stillPress for the rest of the press.
                        if (MathUtil.abs(mapX - this.pressStartX) < 25 && MathUtil.abs(mapY - this.pressStartY) < 25) {
                            nearPress = 1;
                        } else {
                            nearPress = 0;
                        }
                        hoverUnits.clear();
                        if (nearPress != 0) {
                            if (!boxSelecting) {
                                // Holding still for over 1 s (1,000,000,000 ns) outside command
                                // mode turns the press into a box selection.
                                if (commandMode == 0 && stillPress && now > lastPressTime + 1000000000L) {
                                    boxSelecting = true;
                                } else if (picked != null) {
                                    hoverUnits.add(picked);
                                }
                            }
                        } else {
                            stillPress = false;
                        }
                        // Box selection only happens outside command mode. In debug input without
                        // dragging, any move beyond 25 px starts a box.
                        if ((boxSelecting || DebugFlags.isEnabled() && !GameSettings.isDragEnabled() && nearPress == 0)
                                && commandMode == 0) {
                            if (DebugFlags.isEnabled() && GameSettings.isRightClickCommand()) {
                                groupBar.clearSelection();
                                // In the right-click scheme, a box without control replaces the
                                // selection, and with control it only drops the group highlight.
                                if (!input.isKeyPressed(129) && !input.isKeyPressed(130)) {
                                    selectedUnits.clear();
                                    setMode(Phase.NONE);
                                }
                            }
                            boxSelecting = true;
                            this.boxEndX = mapX;
                            this.boxEndY = mapY;
                            int left;
                            int right;
                            // Corners are normalised so that left <= right and top <= bottom,
                            // whatever direction the drag went.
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
                            // The box is moved into the camera-free iso screen space that
                            // IsoMath.toScreenX and toScreenY produce. Unit positions are compared
                            // there, not in pointer pixels.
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
                                Unit unit = (Unit) units.get(unitIndex);
                                if (!unit.isBase() && unit.getPosition().getCarrier() == null && unit.getOwner() == localPlayer
                                        && !unit.getType().isPassive()) {
                                    EntityPoint position = unit.getPosition();
                                    int screenX = MathUtil.floor(IsoMath.toScreenX(position.getX(), position.getY(), 128));
                                    int screenY = MathUtil.floor(IsoMath.toScreenY(position.getX(), position.getY(), 64));
                                    if (screenX >= boxLeft && screenX <= boxRight && screenY >= boxTop && screenY <= boxBottom) {
                                        domainCounts[unit.getType().getDomain().ordinal()]++;
                                    }
                                }
                            }
                            // Strict > lets the lowest ordinal win ties. With no boxed units,
                            // domain 0 is chosen, and the second pass then finds nothing to add.
                            int highestCount = domainCounts[0];
                            Domain dominant = Domain.values()[0];
                            for (int domain = 1; domain < domainCounts.length; domain++) {
                                if (domainCounts[domain] > highestCount) {
                                    highestCount = domainCounts[domain];
                                    dominant = Domain.values()[domain];
                                }
                            }
                            // This pass must use the same filters as the counting pass, plus the
                            // domain test. Otherwise the counts and the selection would disagree.
                            // Bases, carried units, other players' units and passive types are
                            // never boxed.
                            for (int unitIndex = 0; unitIndex < size; unitIndex++) {
                                Unit unit = (Unit) units.get(unitIndex);
                                if (!unit.isBase() && unit.getPosition().getCarrier() == null && unit.getOwner() == localPlayer
                                        && unit.getType().getDomain() == dominant && !unit.getType().isPassive()) {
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
                // A release 25 px or more from the press start, with no box, is a map drag and
                // ends in a fling.
                if (!boxSelecting && (MathUtil.abs(mapX - this.pressStartX) >= 25 || MathUtil.abs(mapY - this.pressStartY) >= 25)) {
                    if (!currentView.getShowsDialog()) {
                        tutorialBubble.complete("MoveMap");
                        cameraMoving = true;
                        // fling speed from the pointer sample taken closest to 160 ms ago
                        long sampleTime = now - 160000000L;
                        long closestGap = Long.MAX_VALUE;
                        int sample = this.historyIndex;
                        // Walks the ring buffer backwards from the newest slot. historyIndex still
                        // points at last frame's sample, because this frame's sample is written
                        // only after input handling. Slots whose X is Integer.MIN_VALUE were
                        // recorded while the pointer was parked and are skipped. If every slot is
                        // skipped, the newest slot is used.
                        for (int step = 0; step < historyTimes.length; step++) {
                            int slot = (historyTimes.length + this.historyIndex - step) % historyTimes.length;
                            long gap = MathUtil.absLong(sampleTime - historyTimes[slot]);
                            if (gap < closestGap && historyX[slot] != Integer.MIN_VALUE) {
                                sample = slot;
                                closestGap = gap;
                            }
                        }
                        // Velocity is the pointer travel since the chosen sample divided by its
                        // age. For example, 80 px in 0.16 s gives 500 px per second, which the
                        // coast-down branch below then decays.
                        float seconds = (now - historyTimes[sample]) / 1E09F;
                        cameraVelX = (pointerX - historyX[sample]) / seconds;
                        cameraVelY = (pointerY - historyY[sample]) / seconds;
                    }
                } else {
                    boxSelecting = false;
                    if (commandMode == 0) {
                        // Releasing over units while an empty group slot is selected fills that
                        // slot with the hovered units. Bases are removed first, and if nothing
                        // remains the slot is deselected.
                        if (groupBar.getSelectedGroup() >= 0) {
                            UnitGroup group = game.getLocalPlayer().getGroups().getGroup(groupBar.getSelectedGroup());
                            if (group.getUnits().size() == 0) {
                                int hoverIndex = 0;
                                while (hoverIndex < hoverUnits.size()) {
                                    if (((Unit) hoverUnits.get(hoverIndex)).isBase()) {
                                        hoverUnits.remove(hoverIndex);
                                        continue;
                                    }
                                    hoverIndex++;
                                }
                                if (hoverUnits.size() > 0) {
                                    game.assignGroup(group, hoverUnits);
                                } else {
                                    groupBar.clearSelection();
                                }
                            }
                        } else {
                            groupBar.clearSelection();
                        }
                    }
                    cameraMoving = false;
                    boolean overPanel = isOverPanel((float) pointerX, (float) pointerY);
                    int closeSelection;
                    // Orders and selection act only off the panels, and only when a unit was
                    // hovered or the pointer tile lies on the map.
                    if (!overPanel && (hoverUnits.size() > 0 || gameState.getTileMap().contains(pointerTileX, pointerTileY))) {
                        if (commandMode != 0) {
                            boolean accepted;
                            if (hoverUnits.size() > 0) {
                                if (currentView != Phase.MOVE_PATROL) {
                                    // With the cargo modifier, each selected transport's cargo is
                                    // ordered, not the transports. On success, the selection
                                    // becomes the cargo. pendingUnits holds the old selection so
                                    // selectedUnits can be refilled, and it is left empty
                                    // afterwards.
                                    if (cargoModifier != 0) {
                                        accepted = false;
                                        for (int selectedIndex = 0; selectedIndex < selectedUnits.size(); selectedIndex++) {
                                            UnitList cargo = ((Unit) selectedUnits.get(selectedIndex)).getCargo();
                                            if (cargo.size() > 0 && game.orderGroupTo(cargo, (Unit) hoverUnits.get(0))) {
                                                accepted = true;
                                            }
                                        }
                                        if (accepted) {
                                            pendingUnits.addAll(selectedUnits);
                                            selectedUnits.clear();
                                            for (int pendingIndex = 0; pendingIndex < pendingUnits.size(); pendingIndex++) {
                                                selectedUnits.addAll(((Unit) pendingUnits.get(pendingIndex)).getCargo());
                                            }
                                            pendingUnits.clear();
                                            setMode(Phase.MOVE);
                                        }
                                    } else if (selectedUnits.size() == 1) {
                                        accepted = game.orderUnitTo((Unit) selectedUnits.get(0), (Unit) hoverUnits.get(0));
                                    } else {
                                        accepted = game.orderGroupTo(selectedUnits, (Unit) hoverUnits.get(0));
                                    }
                                } else {
                                    accepted = game.orderPatrolTo((Unit) selectedUnits.get(0), (Unit) hoverUnits.get(0));
                                }
                            } else if (currentView != Phase.MOVE_PATROL) {
                                if (cargoModifier != 0) {
                                    accepted = false;
                                    for (int selectedIndex = 0; selectedIndex < selectedUnits.size(); selectedIndex++) {
                                        UnitList cargo = ((Unit) selectedUnits.get(selectedIndex)).getCargo();
                                        if (cargo.size() > 0 && game.orderGroupMove(cargo, pointerTileX, pointerTileY)) {
                                            accepted = true;
                                        }
                                    }
                                    if (accepted) {
                                        pendingUnits.addAll(selectedUnits);
                                        selectedUnits.clear();
                                        for (int pendingIndex = 0; pendingIndex < pendingUnits.size(); pendingIndex++) {
                                            selectedUnits.addAll(((Unit) pendingUnits.get(pendingIndex)).getCargo());
                                        }
                                        pendingUnits.clear();
                                        setMode(Phase.MOVE);
                                    }
                                } else if (selectedUnits.size() == 1) {
                                    // A single unit that already has a destination, clicked within
                                    // 0.5 tiles of itself (0.25 is 0.5 squared), is halted instead
                                    // of moved.
                                    if (((Unit) selectedUnits.get(0)).getDestination() != null
                                            && ((Unit) selectedUnits.get(0)).getPosition().distanceSquaredTo(pointerTileX, pointerTileY) <= 0.25F) {
                                        accepted = game.orderHalt((Unit) selectedUnits.get(0));
                                    } else {
                                        accepted = game.orderUnitMove((Unit) selectedUnits.get(0), pointerTileX, pointerTileY);
                                    }
                                } else {
                                    accepted = game.orderGroupMove(selectedUnits, pointerTileX, pointerTileY);
                                }
                            } else {
                                accepted = game.orderPatrolMove((Unit) selectedUnits.get(0), pointerTileX, pointerTileY);
                            }
                            if (accepted) {
                                // keepMode, set only by the right-button command press, leaves the
                                // command mode active for further orders.
                                if (!keepMode) {
                                    setMode(Phase.SHOW);
                                    groupBar.clearSelection();
                                }
                                commandSounds[random.nextInt(commandSounds.length)].play();
                            } else {
                                // On a failed order, a selection of two or more is dropped. A
                                // single unit stays selected in VIEW. The error marker lasts 0.2 s
                                // of game time, at the hovered unit if there is one, else at the
                                // pointer tile.
                                if (selectedUnits.size() >= 2) {
                                    selectedUnits.clear();
                                    groupBar.clearSelection();
                                    setMode(Phase.NONE);
                                } else if (selectedUnits.size() == 0) {
                                    groupBar.clearSelection();
                                    setMode(Phase.NONE);
                                } else {
                                    setMode(Phase.VIEW);
                                }
                                errorSound.play();
                                errorMarkerUntil = gameState.getTime() + 0.2F;
                                errorMarkerUnit = hoverUnits.size() > 0 ? (Unit) hoverUnits.get(0) : null;
                                errorMarkerX = (int) IsoMath.toScreenX(pointerTileX, pointerTileY, 128);
                                errorMarkerY = (int) IsoMath.toScreenY(pointerTileX, pointerTileY, 64);
                            }
                            closeSelection = 0;
                        } else if (!overPanel && currentView.getAllowsSelection()) {
                            if (hoverUnits.size() > 0) {
                                if (((Unit) hoverUnits.get(0)).getOwner() == game.getLocalPlayer()) {
                                    if (DebugFlags.isEnabled() && GameSettings.isRightClickCommand() && doubleClick
                                            && selectedUnits.size() == 1 && !((Unit) selectedUnits.get(0)).isBase()
                                            && hoverUnits.get(0) == selectedUnits.get(0)
                                            && !((Unit) selectedUnits.get(0)).getType().isPassive()) {
                                        // double click: grow the selection by nearby units of the same type
                                        UnitList units = gameState.getUnits();
                                        int size = units.size();
                                        int added = 1;
                                        // Repeats until a full pass adds nothing. Units added
                                        // during a pass are scanned in that same pass, so chains
                                        // of same-type units, each within 3 tiles (9 is 3 squared)
                                        // of an already selected one, are gathered. Each unit can
                                        // be added only once, so the loop ends.
                                        while (added != 0) {
                                            added = 0;
                                            for (int selectedIndex = 0; selectedIndex < selectedUnits.size(); selectedIndex++) {
                                                Unit selected = (Unit) selectedUnits.get(selectedIndex);
                                                UnitType type = selected.getType();
                                                float selectedX = selected.getPosition().getX();
                                                float selectedY = selected.getPosition().getY();
                                                for (int unitIndex = 0; unitIndex < size; unitIndex++) {
                                                    Unit unit = (Unit) units.get(unitIndex);
                                                    if (!selectedUnits.contains(unit) && unit.getPosition().getCarrier() == null
                                                            && unit.getOwner() == localPlayer && unit.getType() == type) {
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
                                            && ((Unit) selectedUnits.get(0)).isBase() && commandAllowed) {
                                        // Clicking the selected base itself first tries to clear
                                        // its rally point. If that fails, or another spot was
                                        // clicked, a rally point is set at the pointer tile.
                                        if (selectedUnits.get(0) == hoverUnits.get(0) && game.clearRally((Unit) selectedUnits.get(0))) {
                                            commandSounds[random.nextInt(commandSounds.length)].play();
                                        } else if (game.setRally((Unit) selectedUnits.get(0), pointerTileX, pointerTileY)) {
                                            commandSounds[random.nextInt(commandSounds.length)].play();
                                        } else {
                                            errorSound.play();
                                            errorMarkerUntil = gameState.getTime() + 0.2F;
                                            errorMarkerUnit = null;
                                            errorMarkerX = (int) IsoMath.toScreenX(pointerTileX, pointerTileY, 128);
                                            errorMarkerY = (int) IsoMath.toScreenY(pointerTileX, pointerTileY, 64);
                                        }
                                        setMode(Phase.SHOW);
                                    } else {
                                        // Without control the hover replaces the selection. With
                                        // control the hovered units are appended, skipping
                                        // duplicates.
                                        if (!input.isKeyPressed(129) && !input.isKeyPressed(130)) {
                                            selectedUnits.clear();
                                            selectedUnits.addAll(hoverUnits);
                                        } else {
                                            for (int hoverIndex = 0; hoverIndex < hoverUnits.size(); hoverIndex++) {
                                                if (!selectedUnits.contains(hoverUnits.get(hoverIndex))) {
                                                    selectedUnits.add(hoverUnits.get(hoverIndex));
                                                }
                                            }
                                        }
                                        // The group slot stays highlighted only when the selection
                                        // and the group's units contain each other, that is, hold
                                        // the same units.
                                        if (groupBar.getSelectedGroup() >= 0) {
                                            UnitList groupUnits = game.getLocalPlayer().getGroups().getGroup(groupBar.getSelectedGroup()).getUnits();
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
                                                groupBar.clearSelection();
                                            }
                                        }
                                    }
                                    setMode(Phase.VIEW);
                                    if (selectedUnits.size() >= 2) {
                                        selectGroupSound.play();
                                        closeSelection = 0;
                                    } else if (((Unit) selectedUnits.get(0)).isBase()) {
                                        selectBaseSound.play();
                                        closeSelection = 0;
                                    } else {
                                        selectUnitSound.play();
                                        closeSelection = 0;
                                    }
                                } else {
                                    errorSound.play();
                                    errorMarkerUntil = gameState.getTime() + 0.2F;
                                    errorMarkerUnit = hoverUnits.size() > 0 ? (Unit) hoverUnits.get(0) : null;
                                    errorMarkerX = (int) IsoMath.toScreenX(pointerTileX, pointerTileY, 128);
                                    errorMarkerY = (int) IsoMath.toScreenY(pointerTileX, pointerTileY, 64);
                                    closeSelection = 0;
                                }
                            } else if ((DebugFlags.isEnabled() && GameSettings.isRightClickCommand()
                                    || currentView == Phase.MOVE) && selectedUnits.size() > 0 && ((Unit) selectedUnits.get(0)).isBase()
                                    && commandAllowed) {
                                if (game.setRally((Unit) selectedUnits.get(0), pointerTileX, pointerTileY)) {
                                    commandSounds[random.nextInt(commandSounds.length)].play();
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
                                closeSelection = 1;
                            }
                        } else {
                            closeSelection = 0;
                        }
                    } else {
                        closeSelection = 1;
                    }
                    // The selection closes only on an empty click off the panels, and only outside
                    // command mode or while in SHOW.
                    if (closeSelection != 0 && !overPanel && selectedUnits.size() > 0 && (commandMode == 0 || currentView == Phase.SHOW)) {
                        tutorialBubble.complete("ClosePanel");
                        selectedUnits.clear();
                        groupBar.clearSelection();
                        setMode(Phase.NONE);
                        UiSounds.playClose();
                    }
                }
                hoverUnits.clear();
            } else {
                if (cameraMoving) {
                    // Deceleration has a constant magnitude of 2.64 * 30 = 79.2 px per second, per
                    // second, and the direction is kept. At 60 fps that takes about 1.32 px/s off
                    // the speed each frame. Motion stops once the speed is no larger than one
                    // frame's loss, so it never overshoots into reverse.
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
                // Edge scrolling is only for debug input. With dragging enabled, the edges are
                // fixed at 2 so only keys scroll. Only one key direction is taken per frame, in
                // the order left, right, up, down.
                if (!currentView.getShowsDialog() && DebugFlags.isEnabled()) {
                    int edgeY;
                    int edgeX;
                    if (GameSettings.isDragEnabled()) {
                        edgeX = 2;
                        edgeY = 2;
                    } else {
                        edgeX = clampPointerX(pointerX, getWidth());
                        edgeY = clampPointerY(pointerY, getHeight());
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
                    // The near edge triggers within 1 px and the far edge within 2 px. A pointer
                    // at the left or top edge moves the camera by a positive amount.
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
        // Per-frame state is saved only after all input handling. The ring slot is advanced and
        // then written, so historyIndex always names the newest sample.
        timeNanos = now;
        timeMillis = timeNanos / 1000000L;
        wasPressed = pressed;
        this.historyIndex = (this.historyIndex + 1) % historyTimes.length;
        historyTimes[this.historyIndex] = now;
        historyX[this.historyIndex] = pointerX;
        historyY[this.historyIndex] = pointerY;
        wasCommandAllowed = commandAllowed;
        wasSecondaryPressed = secondaryPressed;
        wasKeepMode = keepMode;
        resourceBar.setFunds(localPlayer != null ? localPlayer.getFunds() : 0L);
        if (GameSettings.isFpsShown()) {
            fpsLabel.setText("FPS: " + Gdx.graphics.getFramesPerSecond());
        }
        GameMode mode = gameState.getMode();
        if (mode.hasTimeLimit()) {
            // timeLeft is negative while time remains. For example, a 600 s limit at 550 s gives
            // -50, which is past the -60 threshold, so the warning plays once. The shown value is
            // clamped to 0 after the limit.
            float timeLeft = gameState.getTime() - gameState.getMode().getTimeLimit();
            if (timeLeft > -60.0F && !countdownWarned) {
                countdownWarned = true;
                countdownSound.play();
            }
            float shownTime = timeLeft > 0.0F ? 0.0F : timeLeft;
            resourceBar.setTimeLeft(shownTime);
        } else if (mode instanceof CaptureFlagMode) {
            CaptureFlagMode captureMode = (CaptureFlagMode) mode;
            float timeLeft;
            if (captureMode.getTarget().getOwner() != null) {
                // While the target is owned, the hold countdown runs from the capture time. For
                // example, a hold of 120 captured at 300 shows -70 at time 350. An unowned target
                // shows the full hold time.
                float holdTime = -captureMode.getHoldTime();
                timeLeft = gameState.getTime() - captureMode.getCaptureTime() + holdTime;
            } else {
                timeLeft = -captureMode.getHoldTime();
            }
            float shownTime = timeLeft > 0.0F ? 0.0F : timeLeft;
            resourceBar.setTimeLeft(shownTime);
        }
        if (tutorialBubble.isRunning()) {
            int allNeutralCaptured = 1;
            int allEnemiesDestroyed = 1;
            UnitList units = gameState.getUnits();
            for (int unitIndex = 0; unitIndex < units.size(); unitIndex++) {
                Unit unit = (Unit) units.get(unitIndex);
                UnitType type = unit.getType();
                if (!type.isStructure() && type.isCarrier()) {
                    // step codes hold two-digit tile coordinates in groups of four characters
                    if (unit.getDestination() != null) {
                        int destinationX = (int) unit.getDestination().getX();
                        int destinationY = (int) unit.getDestination().getY();
                        String code = tutorialBubble.getStepCode();
                        if (code != null && code.length() > 7 && code.charAt(7) == 'Z') {
                            for (int charIndex = 8; charIndex < code.length(); charIndex += 4) {
                                // Each digit character minus 48 ('0') gives its value. The group
                                // "0512" reads as x 5, y 12 and is compared with the truncated
                                // tile of the destination.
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
                    String code = tutorialBubble.getStepCode();
                    if (code != null && code.charAt(0) == 'Z') {
                        for (int charIndex = 1; charIndex < code.length(); charIndex += 4) {
                            int codeX = (code.charAt(charIndex) - 48) * 10 + (code.charAt(charIndex + 1) - 48);
                            int codeY = (code.charAt(charIndex + 2) - 48) * 10 + (code.charAt(charIndex + 3) - 48);
                            if (positionX == codeX && positionY == codeY) {
                                tutorialBubble.complete("LandMobileHost");
                            }
                        }
                    }
                } else if (!type.isStructure() && type.getDomain() == Domain.GROUND) {
                    EntityPoint position = unit.getPosition();
                    EntityPoint destination = unit.getDestination();
                    if (position.getCarrier() != null && !position.getCarrier().getType().isStructure()
                            && position.getCarrier().getType().isCarrier()) {
                        tutorialBubble.complete("LoadGroundIntoMobileHost");
                    } else if (destination != null && destination.getCarrier() != null
                            && !destination.getCarrier().getType().isStructure() && destination.getCarrier().getType().isCarrier()) {
                        tutorialBubble.complete("MoveGroundToMobileHost");
                    } else if (destination != null && destination.getCarrier() != null
                            && destination.getCarrier().getType().isStructure() && destination.getCarrier().getOwner() != localPlayer) {
                        tutorialBubble.complete("MoveGroundToEnemyFixed");
                    }
                } else if (type.isStructure()) {
                    // Any structure owned by another player means enemies remain, and any unowned
                    // structure means a neutral remains. With no structures at all, both steps
                    // complete.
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
                    && ((Unit) selectedUnits.get(0)).getType().getDomain() == Domain.GROUND) {
                tutorialBubble.complete("SelectGround");
            }
            String code = tutorialBubble.getStepCode();
            if (code != null && code.charAt(0) == 'A') {
                int centerView;
                char target;
                // A 'D' in the second character always points at the target in character 3.
                // Otherwise the target in character 7 is used while a selection panel is open, and
                // the one in character 3 otherwise. The view is centred only in the latter cases.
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
                        if (unitIndex >= units.size()) {
                            targetY = 0.0F;
                            targetX = 0.0F;
                            break;
                        }
                        Unit unit = (Unit) units.get(unitIndex);
                        // Target digits 1 to 5 pick the first matching unit in world order. If
                        // none matches, the pointer falls back to tile 0,0.
                        if (target == '1' && unit.isBase() && unit.getOwner() == localPlayer
                                || target == '2' && unit.isBase() && unit.getOwner() != localPlayer && unit.getOwner() != null
                                || target == '3' && !unit.isBase() && unit.getType().isCarrier()
                                || target == '4' && !unit.isBase() && unit.getType().getDomain() == Domain.GROUND
                                || target == '5' && unit.isBase() && unit.getOwner() == null) {
                            targetX = unit.getPosition().getX();
                            targetY = unit.getPosition().getY();
                            break;
                        }
                        unitIndex++;
                    }
                } else {
                    // 'Z' reads a two-digit tile x from characters 8-9 and y from 10-11, then adds
                    // 0.5 to aim at the tile centre.
                    targetX = 0.5F + ((code.charAt(8) - 48) * 10 + (code.charAt(9) - 48));
                    targetY = (code.charAt(10) - 48) * 10 + (code.charAt(11) - 48) + 0.5F;
                }
                if (centerView != 0) {
                    centerOnTile(targetX - 1.0F, targetY - 1.0F);
                }
                // Bubble position is the target's screen point plus the camera, scaled by zoom and
                // narrowed to short. The bubble points 50 px above it.
                short bubbleX = (short) (int) ((camera.getX() + IsoMath.toScreenX(targetX, targetY, 128)) * zoom);
                float cameraY = camera.getY();
                short bubbleY = (short) (int) ((IsoMath.toScreenY(targetX, targetY, 64) + cameraY) * zoom);
                tutorialBubble.pointAt(bubbleX, bubbleY - 50);
            } else {
                tutorialBubble.hidePointer();
            }
        }
        if (selectedUnits.size() > 0) {
            if (unitCommandPanel.isVisible()) {
                unitCommandPanel.setUnit((Unit) selectedUnits.get(0));
            }
            if (unitInfoPanel.isVisible()) {
                unitInfoPanel.setUnit((Unit) selectedUnits.get(0));
            }
            if (unitStatusPanel.isVisible()) {
                unitStatusPanel.setUnit((Unit) selectedUnits.get(0));
            }
            if (groupCommandPanel.isVisible()) {
                groupCommandPanel.setUnits(selectedUnits, groupBar.getSelectedGroup());
            }
        }
        if (groupBar.isVisible()) {
            groupBar.refresh();
        }
        // A modal tutorial takes all input. Otherwise, a dialog phase feeds only its dialog, and
        // the HUD panels get input only when no dialog is shown.
        if (tutorialBubble.isModal()) {
            tutorialBubble.update(pointerX, pointerY, pressed);
        } else if (currentView.getShowsDialog()) {
            if (currentView == Phase.MENU) {
                menuPanel.update(menuListener, pointerX, pointerY, pressed);
            } else if (currentView == Phase.WARN) {
                warningDialog.update(warningListener, pointerX, pointerY, pressed);
            } else if (currentView == Phase.PICK) {
                // The PICK phase assumes a network session, and the cast throws otherwise.
                pickPanel.setPlayers(game.getWorld().getPlayers(), ((NetworkSession) this.session).getConnection().getLocalSlot());
                pickPanel.update(pickListener, pointerX, pointerY, pressed);
            } else if (currentView == Phase.WAIT) {
                if (!initialized) {
                    if (game.getLocalPlayer() != null) {
                        showPlayerInfo(game.getLocalPlayer());
                        setMode(Phase.INFO);
                    } else {
                        waitPanel.setText(Translator.translate("JoiningGame[i18n]: Joining Game..."));
                    }
                } else {
                    resourceBar.update(resourceBarListener, pointerX, pointerY, pressed);
                    waitPanel.setText(Translator.translate("WaitingForPlayers[i18n]: Waiting for Players...") + " ("
                            + ((NetworkSession) this.session).getConnection().getConnectedCount() + "/"
                            + game.getWorld().getPlayers().size() + ")");
                }
            } else if (currentView == Phase.INFO) {
                infoPanel.update(infoListener, pointerX, pointerY, pressed);
            } else if (currentView == Phase.INIT) {
                if (loadProgress.isDone()) {
                    initialized = true;
                    setMode(Phase.NONE);
                    tutorialBubble.complete("InitComplete");
                    if (this.session instanceof NetworkSession) {
                        NetworkSession networkSession = (NetworkSession) this.session;
                        // A server sends the world before the local connection reports ready.
                        if (networkSession.getServer() != null) {
                            networkSession.getServer().sendWorld(game.getWorld());
                        }
                        networkSession.getConnection().setReady(true);
                    }
                } else {
                    initPanel.setProgress(loadProgress.getProgress());
                    initPanel.setText(Translator.translate("InitializingMap[i18n]: Initializing Map") + "... "
                            + (int) (loadProgress.getProgress() * 100.0F) + "%");
                }
            } else if (currentView == Phase.DONE) {
                statisticsPanel.update(statisticsListener, pointerX, pointerY, pressed);
            } else if (currentView == Phase.REDO) {
                rematchDialog.update(rematchListener, pointerX, pointerY, pressed);
            } else if (currentView == Phase.QUIT) {
                quitDialog.update(quitListener, pointerX, pointerY, pressed);
            }
        } else {
            resourceBar.update(resourceBarListener, pointerX, pointerY, pressed);
            minimap.update(minimapListener, pointerX, pointerY, pressed);
            unitCommandPanel.update(unitCommandListener, pointerX, pointerY, pressed);
            unitInfoPanel.update(unitInfoListener, pointerX, pointerY, pressed);
            unitStatusPanel.update(unitStatusListener, pointerX, pointerY, pressed);
            groupCommandPanel.update(groupCommandListener, pointerX, pointerY, pressed);
            groupBar.update(groupBarListener, pointerX, pointerY, pressed);
            if (DebugFlags.isEnabled()) {
                // Each key acts once per press, tracked by lastKeyHeld. With a group key, shift
                // adds to the group, control stores it, and a plain press selects it. Other
                // command keys are read only when no group key is down, and the first match in
                // listed order wins.
                int groupKeyDown = 0;
                int[] groupKeys = GameSettings.getGroupKeys();
                for (int group = 0; group < groupKeys.length; group++) {
                    if (Gdx.input.isKeyPressed(groupKeys[group])) {
                        if (lastKeyHeld != groupKeys[group]) {
                            if (!input.isKeyPressed(59) && !input.isKeyPressed(60)) {
                                if (!input.isKeyPressed(129) && !input.isKeyPressed(130)) {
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
                        // Releasing every listed key resets lastKeyHeld so the same key can fire
                        // again.
                        lastKeyHeld = -1;
                    }
                }
            }
        }
        if (this.session instanceof NetworkSession) {
            NetworkSession networkSession = (NetworkSession) this.session;
            if (!networkSession.getConnection().isConnected()) {
                return new LobbyScreen(Translator.translate("DisconnectedETC[i18n]: Disconnected from game. Possible causes include:\n\n(1) Host Closed\n(2) Bad Connection"));
            }
            // Losing sync forces WAIT, except in menu, loading, rematch, quit and exit phases.
            // Regaining it leaves WAIT once initialized.
            if (networkSession.getConnection().isInSync(turnClock)) {
                if (initialized && currentView == Phase.WAIT) {
                    setMode(Phase.NONE);
                }
            } else if (initialized && currentView != Phase.WAIT && currentView != Phase.MENU && currentView != Phase.LOAD
                    && currentView != Phase.REDO && currentView != Phase.QUIT && currentView != Phase.EXIT) {
                setMode(Phase.WAIT);
            }
            connectionStatus.setText(networkSession.getConnection().getStatusText());
        } else if (!currentView.getShowsDialog()) {
            // computer players run at about 30 steps per second, one player per step
            aiElapsed += rawDeltaTime;
            // At most one think call per frame. Below 30 fps the AI falls behind its 30-per-second
            // rate rather than catching up. aiIndex only grows, and the modulo rotates through the
            // players. For example, after 1 s at 60 fps, 30 calls have run.
            if (aiIndex < 30.0F * aiElapsed) {
                aiPlayers[aiIndex % aiPlayers.length].think();
                aiIndex++;
            }
            // The world is advanced here only outside network sessions and only while no dialog
            // phase is shown, so menus pause single-player games.
            WorldUpdater.update(gameState, turnClock, rawDeltaTime);
        }
        // Ending runs in two stages. On the first frame, endTime still holds Float.MAX_VALUE, so
        // that frame records the end time, stops the music and enters ENDS. Once more than 7 s of
        // game time have passed, the totals are saved and DONE is shown.
        if (!currentView.getShowsDialog() && (gameState.getMode().isOver() || !game.getLocalPlayer().isActive())) {
            if (endTime < gameState.getTime() - 7.0F) {
                Statistics gameStats = game.getLocalPlayer().getStats();
                Statistics totals = GameSettings.getStatistics();
                // Saved totals accumulate across games. Each finished game adds its counts and
                // play time, then the totals are written back.
                totals.setUnitsLost(totals.getUnitsLost() + gameStats.getUnitsLost());
                totals.setUnitsKilled(totals.getUnitsKilled() + gameStats.getUnitsKilled());
                totals.setBasesCaptured(totals.getBasesCaptured() + gameStats.getBasesCaptured());
                totals.setBasesLost(totals.getBasesLost() + gameStats.getBasesLost());
                totals.setUnitsBuilt(totals.getUnitsBuilt() + gameStats.getUnitsBuilt());
                int playTime = totals.getPlayTime();
                totals.setPlayTime(gameStats.getPlayTime() + playTime);
                GameSettings.saveStatistics(totals);
                onGameFinished();
                String title;
                String message;
                // Victory needs the mode to be over and the local player to be among its winners.
                // A local player who only became inactive gets the defeat texts.
                if (gameState.getMode().isOver() && gameState.getMode().getWinners().contains(game.getLocalPlayer())) {
                    title = Translator.translateTitle("Victory[i18n]: Victory!");
                    message = this.session.getVictoryText(totals);
                    resultMusic = new AudioClip(Assets.get()
                            .file(Assets.getAudioPath() + "music_success_song.mp3"), false);
                    resultMusic.playMusic(GameSettings.getMusicVolume());
                    resultVoice = new AudioClip(Assets.get()
                            .file(Assets.getAudioPath() + "music_success_text.mp3"), false);
                    resultVoice.play();
                } else {
                    title = Translator.translateTitle("Defeat[i18n]: Defeat!");
                    message = this.session.getDefeatText(totals);
                    resultMusic = new AudioClip(Assets.get()
                            .file(Assets.getAudioPath() + "music_failure_song.mp3"), false);
                    resultMusic.playMusic(GameSettings.getMusicVolume());
                    resultVoice = new AudioClip(Assets.get()
                            .file(Assets.getAudioPath() + "music_failure_text.mp3"), false);
                    resultVoice.play();
                }
                statisticsPanel.setTitle(title);
                statisticsPanel.setMessage(message);
                statisticsPanel.setStatistics(game.getLocalPlayer().getStats());
                setMode(Phase.DONE);
            } else if (endTime == Float.MAX_VALUE) {
                endTime = gameState.getTime();
                music.stop();
                // Played once on the frame the game ends, after the music stops.
                terminatedSound = new AudioClip(Assets.get()
                        .file(Assets.getAudioPath() + "audio_mission_terminated.wav"), false);
                terminatedSound.play();
                endingPanel.setVictory(gameState.getMode().isOver() && gameState.getMode().getWinners().contains(game.getLocalPlayer()));
                selectedUnits.clear();
                groupBar.clearSelection();
                setMode(Phase.ENDS);
            }
        }
        // A non-null result replaces this screen. EXIT picks the screen by session type, LOAD
        // reloads the session (or returns to the lobby for network games), and any other phase
        // stays.
        return currentView == Phase.EXIT
                ? this.session instanceof CampaignSession ? new CampaignScreen()
                : this.session instanceof ScenarioSession
                ? new ScenarioScreen((ScenarioSession) this.session)
                : this.session instanceof NetworkSession ? new LobbyScreen() : new MainMenuScreen()
                : currentView == Phase.LOAD ? this.session instanceof NetworkSession ? new LobbyScreen() : new LoadingScreen(this.session, true)
                : null;
    }
}
