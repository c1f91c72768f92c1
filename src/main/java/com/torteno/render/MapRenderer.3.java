package com.torteno.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.common.base.diagnostics.logging.Logger;
import com.common.base.math.random.RandomGenerator;
import com.torteno.game.config.Assets;
import com.torteno.game.config.GameSettings;
import com.torteno.game.engine.HudController;
import com.torteno.game.engine.IsoMath;
import com.torteno.game.engine.ai.AiPlayer;
import com.torteno.game.engine.play.Gameplay;
import com.torteno.game.engine.play.LocalGameplay;
import com.torteno.game.engine.play.NetworkGameplay;
import com.torteno.game.factory.RenderFactory;
import com.torteno.game.media.Atlas;
import com.torteno.game.media.AtlasGroup;
import com.torteno.game.GameListener;
import com.torteno.game.model.GameState;
import com.torteno.game.model.geometry.Area;
import com.torteno.pathing.EntityPoint;
import com.torteno.game.model.geometry.Position;
import com.torteno.game.model.mode.ConquestMode;
import com.torteno.game.model.player.Player;
import com.torteno.game.model.player.PlayerList;
import com.torteno.game.session.PlayerType;
import com.torteno.game.session.Region;
import com.torteno.combat.unit.Domain;
import com.torteno.game.model.unit.Unit;
import com.torteno.game.model.unit.UnitList;
import com.torteno.game.model.unit.UnitType;
import com.torteno.combat.unit.WeaponType;
import com.torteno.game.panels.ActionPanel;
import com.torteno.game.panels.BuildingPanel;
import com.torteno.game.panels.ControlPanel;
import com.torteno.game.panels.EndPanel;
import com.torteno.game.panels.FooterPanel;
import com.torteno.game.panels.GroupPanel;
import com.torteno.panels.InfoPanel;
import com.torteno.game.panels.MenuPanel;
import com.torteno.game.panels.MiniMap;
import com.torteno.panels.OptionDialog;
import com.torteno.game.panels.PickPanel;
import com.torteno.game.panels.RegionBar;
import com.torteno.game.panels.ResourceBar;
import com.torteno.panels.StatisticsScreen;
import com.torteno.panels.Theme;
import com.torteno.panels.TutorialBubble;
import com.torteno.game.panels.UnitPanel;
import com.torteno.game.panels.graphics.EffectCache;
import com.torteno.game.panels.graphics.SpriteLookup;
import com.torteno.game.session.GameController;
import com.torteno.game.session.modes.NetworkGame;
import com.torteno.game.session.modes.TutorialGame;
import java.util.ArrayList;
import java.util.List;

public final class MapRenderer extends BaseScreen
{
    private UnitList markedUnits;
    private float dragX;
    private float dragY;
    private float dragDistance;
    private Unit focusedUnit;
    private int touchDownX;
    private int touchDownY;
    private int touchDragX;
    private int touchDragY;
    float zoom;
    float targetZoom;
    private int zoomStep;
    private AtlasGroup musicPlaylist;
    private boolean musicStopped;
    RandomGenerator random;
    private Atlas timeSound;
    private Atlas unitReadySound;
    Atlas constructingSound;
    long constructingSoundTime;
    Atlas unitConstructedSound;
    private Atlas structureReadySound;
    private Atlas squadReadySound;
    Atlas[] okSounds;
    private Atlas invalidSound;
    Atlas structureLostSound;
    float underAttackTimer;
    Atlas underAttackSound;
    Atlas[] projectileSounds;
    Atlas impactSound;
    Atlas explosionSound;
    Atlas structureCapturedSound;
    Atlas flagLostSound;
    Atlas flagTakenSound;
    Atlas playerEliminatedSound;
    Atlas unitLostSound;
    Atlas incomeSound;
    private Position cameraPosition;
    private float minCameraX;
    private float maxCameraX;
    private int cameraDepth;
    private ActionPanel actionPanel;
    private BuildingPanel buildingPanel;
    private GroupPanel groupPanel;
    RegionBar regionBar;
    TutorialBubble tutorialBubble;
    long elapsedNanos;
    private long elapsedMillis;
    private boolean hasSelection;
    private boolean deselected;
    private OptionDialog warnDialog;
    private ControlPanel initPanel;
    private ControlPanel waitPanel;
    private MenuPanel menuPanel;
    private PickPanel pickPanel;
    private InfoPanel infoPanel;
    private EndPanel endPanel;
    private StatisticsScreen statisticsScreen;
    private OptionDialog redoDialog;
    private OptionDialog quitDialog;
    private FooterPanel footerPanel;
    MiniMap miniMap;
    ResourceBar resourceBar;
    private UnitPanel unitPanel;
    private InputProcessor inputProcessor;
    private GameState gameState;
    private HudController hudController;
    private boolean started;
    private GameListener eventListener;
    private float pinchDistance;
    private Area targetArea;
    private EffectCache effectCache;
    private SpriteLookup spriteLookup;
    Gameplay game;
    private AiPlayer[] aiPlayers;
    private int aiPlayerIndex;
    private float aiTimer;
    private Phase currentView;
    UnitList selectedUnits;
    UnitList pendingUnits;
    private long lastClickTime;
    private boolean dirty;
    private final float originX;
    private final float originY;
    private final long startTime;
    GameController controller;
    
    private boolean canMoveSelection()
    {
        // MOVE and MOVE_PATROL allow a move without asking the game. VIEW asks canCommandUnit for
        // one unit and canCommandUnits for several. Only the first unit's isHexPassable flag is
        // checked.
        return this.selectedUnits.size() > 0 && !((Unit)this.selectedUnits.get(0)).isHexPassable() && (this.currentView == Phase.MOVE || this.currentView == Phase.MOVE_PATROL || this.currentView == Phase.VIEW && (this.selectedUnits.size() == 1 && this.game.canCommandUnit((Unit)this.selectedUnits.get(0)) || this.selectedUnits.size() > 1 && this.game.canCommandUnits(this.selectedUnits)));
    }
    
    private boolean isPointOverPanel(float x, float y)
    {
        // The region bar counts even when it is not visible, unlike the other panels.
        return this.buildingPanel.isVisible() && this.buildingPanel.contains(x, y) || this.actionPanel.isVisible() && this.actionPanel.contains(x, y) || this.unitPanel.isVisible() && this.unitPanel.contains(x, y) || this.groupPanel.isVisible() && this.groupPanel.contains(x, y) || this.resourceBar.isVisible() && this.resourceBar.contains(x, y) || this.regionBar.contains(x, y);
    }
    
    private void setMode(Phase mode)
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
        this.statisticsScreen.setVisible(false);
        this.redoDialog.setVisible(false);
        this.quitDialog.setVisible(false);
        // Every switchable panel is hidden above, so each case only has to show its own. The
        // footer, region bar, minimap and resource bar are not reset there, so cases that leave
        // them alone keep their previous state.
        switch(mode)
        {
        case WARN:
            this.warnDialog.setVisible(true);
            this.footerPanel.setVisible(false);
            this.regionBar.setVisible(false);
            this.miniMap.setEnabled(false);
            this.resourceBar.setEnabled(false);
            break;
        case PICK:
            this.pickPanel.setVisible(true);
            this.footerPanel.setVisible(false);
            this.regionBar.setVisible(false);
            this.miniMap.setEnabled(false);
            this.resourceBar.setEnabled(false);
            break;
        case WAIT:
            this.waitPanel.setVisible(true);
            // Each entry into WAIT restarts the progress at zero.
            this.waitPanel.setProgress(0.0F);
            break;
        case INFO:
            this.infoPanel.setVisible(true);
            this.footerPanel.setVisible(true);
            this.regionBar.setVisible(true);
            this.miniMap.setEnabled(GameSettings.isAdvancedMode());
            this.resourceBar.setEnabled(GameSettings.isAdvancedMode());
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
            // VIEW needs at least one selected unit, because get(0) runs before the size check.
            Unit firstUnit = (Unit)this.selectedUnits.get(0);
            if(this.selectedUnits.size() >= 2)
            {
                this.buildingPanel.setVisible(false);
                this.actionPanel.setVisible(false);
                this.unitPanel.setVisible(false);
                this.groupPanel.setVisible(true);
                this.groupPanel.showUnits(this.selectedUnits, this.regionBar.getSelectedIndex());
            }
            else
            {
                UnitType type = firstUnit.getType();
                // Building is tested before cargo capacity, so a building with cargo space still
                // gets the building panel.
                if(type.isBuilding())
                {
                    this.buildingPanel.setVisible(true);
                    this.buildingPanel.showUnit(firstUnit);
                    this.actionPanel.setVisible(false);
                    this.unitPanel.setVisible(false);
                    this.groupPanel.setVisible(false);
                }
                else if(type.getCargoCapacity() > 0)
                {
                    this.buildingPanel.setVisible(false);
                    this.actionPanel.setVisible(true);
                    this.actionPanel.showUnit(firstUnit);
                    this.unitPanel.setVisible(false);
                    this.groupPanel.setVisible(false);
                }
                else
                {
                    this.buildingPanel.setVisible(false);
                    this.actionPanel.setVisible(false);
                    this.unitPanel.setVisible(true);
                    this.unitPanel.showUnit(firstUnit);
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
            this.statisticsScreen.setVisible(true);
            break;
        case REDO:
            this.redoDialog.setVisible(true);
            break;
        case QUIT:
            this.quitDialog.setVisible(true);
            break;
            default:
            Logger.error("Mode not implemented: " + mode);
        }
        // Recorded even for a mode that falls into the default branch.
        this.currentView = mode;
    }
    
    private void selectEntity(int index)
    {
        // -1 means deselect everything.
        if(index == -1)
        {
            this.selectedUnits.clear();
            this.regionBar.clearSelection();
            this.regionBar.collapse();
            this.setMode(Phase.NONE);
            this.deselected = true;
            Theme.resetHints();
        }
        else
        {
            Region selected = this.game.getPlayer().getRegions().get(index);
            // Tapping the region that is already selected recentres on the mean position of its
            // units. For example, units at (2, 4) and (6, 8) give (4, 6). An empty region leaves
            // the camera alone.
            if(this.regionBar.getSelectedIndex() == index)
            {
                UnitList region_units = selected.getUnits();
                if(region_units.size() > 0)
                {
                    float centerX = 0.0F;
                    float centerY = 0.0F;
                    for(int i = 0; i < region_units.size(); i++)
                    {
                        centerX += ((Unit)region_units.get(i)).getPosition().getX();
                        centerY += ((Unit)region_units.get(i)).getPosition().getY();
                    }
                    centerX /= region_units.size();
                    centerY /= region_units.size();
                    this.centerOnPoint(centerX, centerY);
                }
            }
            else if(this.regionBar.getSelectedIndex() != -1 || this.selectedUnits.size() <= 0 || ((Unit)this.selectedUnits.get(0)).isHexPassable() || selected.getUnits().size() != 0)
            {
                this.selectedUnits.clear();
                this.regionBar.setSelectedIndex(index);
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
                this.regionBar.setSelectedIndex(index);
                this.game.moveUnits(selected, this.selectedUnits);
                this.setMode(Phase.VIEW);
                this.okSounds[this.random.nextInt(this.okSounds.length)].play();
            }
        }
    }
    
    final void stopSelected()
    {
        if(this.selectedUnits.size() > 0 && !((Unit)this.selectedUnits.get(0)).isHexPassable())
        {
            // One unit goes through stopUnit and several through stopUnits. Either way the
            // selection is dropped afterwards, and NONE hides every unit panel.
            if(this.selectedUnits.size() == 1)
            {
                this.game.stopUnit((Unit)this.selectedUnits.get(0));
                this.selectedUnits.clear();
                this.regionBar.clearSelection();
                this.setMode(Phase.NONE);
                this.okSounds[this.random.nextInt(this.okSounds.length)].play();
            }
            else
            {
                this.game.stopUnits(this.selectedUnits);
                this.selectedUnits.clear();
                this.regionBar.clearSelection();
                this.setMode(Phase.NONE);
                this.okSounds[this.random.nextInt(this.okSounds.length)].play();
            }
        }
    }
    
    final void cancelOrders()
    {
        if(this.selectedUnits.size() > 0 && !((Unit)this.selectedUnits.get(0)).isHexPassable())
        {
            if(this.selectedUnits.size() == 1)
            {
                this.game.cancelUnitOrders((Unit)this.selectedUnits.get(0));
                this.selectedUnits.clear();
                this.regionBar.clearSelection();
                this.setMode(Phase.NONE);
                this.okSounds[this.random.nextInt(this.okSounds.length)].play();
            }
            else
            {
                this.game.cancelUnitsOrders(this.selectedUnits);
                this.selectedUnits.clear();
                this.regionBar.clearSelection();
                this.setMode(Phase.NONE);
                this.okSounds[this.random.nextInt(this.okSounds.length)].play();
            }
        }
    }
    
    final void patrolSelected()
    {
        // Patrol applies only to a single unit, and entering MOVE_PATROL again while already in it
        // is skipped.
        if(this.selectedUnits.size() == 1 && !((Unit)this.selectedUnits.get(0)).isHexPassable() && this.currentView != Phase.MOVE_PATROL)
        {
            this.setMode(Phase.MOVE_PATROL);
            Theme.resetHints();
        }
    }
    
    private void orderSelectionTo(int index)
    {
        if(this.selectedUnits.size() > 0 && !((Unit)this.selectedUnits.get(0)).isHexPassable())
        {
            Region target = this.game.getPlayer().getRegions().find(index);
            this.game.moveUnits(target, this.selectedUnits);
            this.regionBar.setSelectedIndex(target.getIndex());
            this.setMode(Phase.VIEW);
            this.okSounds[this.random.nextInt(this.okSounds.length)].play();
        }
    }
    
    private void moveSelectionTo(int index)
    {
        if(this.selectedUnits.size() > 0 && !((Unit)this.selectedUnits.get(0)).isHexPassable())
        {
            Region selected = this.game.getPlayer().getRegions().find(index);
            if(selected.getUnits().size() > 0)
            {
                // keep only the selected units that share the domain of the units already in the region
                Domain region_domain = ((Unit)selected.getUnits().get(0)).getType().getDomain();
                for(int i = 0; i < this.selectedUnits.size(); )
                {
                    if(((Unit)this.selectedUnits.get(i)).getType().getDomain() != region_domain)
                    {
                        // Removing without advancing i keeps the next unit, which has shifted into
                        // slot i, from being skipped.
                        this.selectedUnits.remove(i);
                    }
                    else
                    {
                        i++;
                    }
                }
                if(this.selectedUnits.size() > 0)
                {
                    // After filtering, the region's own units join the selection, so all of them
                    // receive the same move order. If the filter empties the selection, nothing is
                    // ordered and the mode and region bar stay as they were.
                    this.selectedUnits.addAll(selected.getUnits());
                    this.game.moveUnits(selected, this.selectedUnits);
                    this.regionBar.setSelectedIndex(selected.getIndex());
                    this.setMode(Phase.VIEW);
                    this.okSounds[this.random.nextInt(this.okSounds.length)].play();
                }
            }
            else
            {
                this.game.moveUnits(selected, this.selectedUnits);
                this.regionBar.setSelectedIndex(selected.getIndex());
                this.setMode(Phase.VIEW);
                this.okSounds[this.random.nextInt(this.okSounds.length)].play();
            }
        }
    }
    
    final void holdPosition()
    {
        if(this.selectedUnits.size() > 0 && !((Unit)this.selectedUnits.get(0)).isHexPassable())
        {
            this.game.holdUnits(this.selectedUnits);
            this.regionBar.clearSelection();
            this.selectedUnits.clear();
            this.setMode(Phase.NONE);
            this.okSounds[this.random.nextInt(this.okSounds.length)].play();
        }
    }
    
    final void disbandSelected()
    {
        if(this.selectedUnits.size() > 0 && !((Unit)this.selectedUnits.get(0)).isHexPassable())
        {
            if(this.selectedUnits.size() == 1)
            {
                this.game.disbandUnit((Unit)this.selectedUnits.get(0));
                this.regionBar.clearSelection();
                this.selectedUnits.clear();
                this.setMode(Phase.NONE);
                this.okSounds[this.random.nextInt(this.okSounds.length)].play();
            }
            else
            {
                this.game.disbandUnits(this.selectedUnits);
                this.regionBar.clearSelection();
                this.selectedUnits.clear();
                this.setMode(Phase.NONE);
                this.okSounds[this.random.nextInt(this.okSounds.length)].play();
            }
        }
    }
    
    private void clearSelection()
    {
        this.selectedUnits.clear();
        this.regionBar.clearSelection();
        // A modal view stays open; only the selection behind it is cleared.
        if(!this.currentView.isModal())
        {
            this.setMode(Phase.NONE);
        }
        this.hasSelection = false;
        this.markedUnits.clear();
    }
    
    // centers the camera on the most relevant unit owned by the local player
    private void focusOnPlayer(Player player)
    {
        Unit result = null;
        if(this.gameState.getMode() instanceof ConquestMode)
        {
            UnitList units = this.game.getWorld().getUnits();
            for(int i = 0; i < units.size(); i++)
            {
                Unit curr = (Unit)units.get(i);
                // Takes the first owned unit and replaces it only with a headquarters when the
                // current pick is not one, so the first headquarters in list order wins. Ownership
                // is compared with game.getPlayer(), not with the player argument.
                if(curr.getOwner() == this.game.getPlayer() && (result == null || !result.getType().isHeadquarters() && curr.getType().isHeadquarters()))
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
                Unit curr = (Unit)units.get(i);
                // A pick that is not hex-passable is replaced by the next owned unit in any case.
                // A hex-passable pick is replaced only by a ready unit, and only while it is not
                // ready itself.
                if(curr.getOwner() == this.game.getPlayer() && (result == null || !result.isHexPassable() || !result.isReady() && curr.isReady()))
                {
                    result = curr;
                }
            }
        }
        // result is still null when the local player owns no unit, and centerOnUnit then uses its
        // fallback position.
        this.centerOnUnit(result);
    }
    
    private void centerOnUnit(Unit unit)
    {
        int screen_width = getScreenWidth();
        int screen_height = getScreenHeight();
        if(unit != null)
        {
            EntityPoint point = unit.getPosition();
            // Puts the unit's isometric screen point at the screen centre. With an 800-pixel width
            // and zoom 2, half the width is 200 world pixels, so a unit at screen x 500 gives
            // camera x -300 before clamping. screen_width / 2 is integer division, so an odd width
            // loses half a pixel.
            this.clampCamera(screen_width / 2 / this.zoom - IsoMath.toScreenX(point.getX(), point.getY(), 128), screen_height / 2 / this.zoom - IsoMath.toScreenY(point.getX(), point.getY(), 64));
        }
        else
        {
            // With no unit, the camera goes to the half-width x and y 0, and is then clamped.
            this.clampCamera(screen_width / 2 / this.zoom, 0.0F);
        }
    }
    
    private void centerOnPoint(float x, float y)
    {
        int screen_width = getScreenWidth();
        int screen_height = getScreenHeight();
        this.clampCamera(screen_width / 2 / this.zoom - IsoMath.toScreenX(x, y, 128), screen_height / 2 / this.zoom - IsoMath.toScreenY(x, y, 64));
    }
    
    // keeps the camera inside the isometric map diamond
    private void clampCamera(float x, float y)
    {
        int screen_width = getScreenWidth();
        
        if(x < this.minCameraX)
        {
            x = this.minCameraX;
        }
        else if(x > this.maxCameraX)
        {
            x = this.maxCameraX;
        }
        
        // The tiles are 128 wide and 64 high, so each edge of the map diamond has slope 64/128 =
        // 0.5. This pair holds y between 0.5x - cameraDepth and 0.5x. x is clamped first because
        // both y bounds depend on it.
        if(y < 64.0F * x / 128.0F - (float)this.cameraDepth)
        {
            y = 64.0F * x / 128.0F - (float)this.cameraDepth;
        }
        else if(y > 64.0F * x / 128.0F)
        {
            y = 64.0F * x / 128.0F;
        }
        
        // The opposite edges mirror around screen_width. With x = 200, screen_width = 800 and
        // cameraDepth = 1000, the first pair allows y in [-900, 100] and this pair allows [-700,
        // 300], which leaves [-700, 100]. Where the two bands do not overlap, this pair runs last
        // and wins.
        if(y < -64.0F * (x - (float)screen_width) / 128.0F - (float)this.cameraDepth)
        {
            y = -64.0F * (x - (float)screen_width) / 128.0F - (float)this.cameraDepth;
        }
        else if(y > -64.0F * (x - (float)screen_width) / 128.0F)
        {
            y = -64.0F * (x - (float)screen_width) / 128.0F;
        }
        
        this.cameraPosition.setX(x);
        this.cameraPosition.setY(y);
        // The minimap receives the clamped offset truncated to whole pixels.
        this.miniMap.setOffsetX((int)x);
        this.miniMap.setOffsetY((int)y);
    }
    
    @Override
    public void show()
    {
        // zoom starts equal to targetZoom, so there is no zoom transition at first.
        this.targetZoom = 1.0F;
        this.zoom = this.targetZoom;
        this.zoomStep = 0;
        // The processor that is already installed comes first in the multiplexer, so it sees each
        // event before the screen's own processor.
        this.inputProcessor = new InputMultiplexer(Gdx.input.getInputProcessor(), new ScreenInputProcessor(this));
        Gdx.input.setInputProcessor(this.inputProcessor);
        // Keeps the Android back key inside the game instead of leaving the app.
        Gdx.input.setCatchBackKey(true);
        
        // Starts above any real finger distance.
        this.pinchDistance = Float.MAX_VALUE;
        this.gameState = this.controller.getGameState();
        this.eventListener = new BattleEventListener(this);
        
        if(this.gameState.getMode() instanceof ConquestMode)
        {
            this.targetArea = ((ConquestMode)this.gameState.getMode()).getTargetArea();
        }
        
        this.effectCache = RenderFactory.createEffectCache(this.gameState.getMap());
        this.spriteLookup = RenderFactory.createSpriteLookup(this.gameState.getMap());
        
        List list = new ArrayList<>();
        for(int i = 0; i < Assets.musicFiles().length; i++)
        {
            list.add(Assets.files().get(Assets.musicPath() + Assets.musicFiles()[i]));
        }
        this.musicPlaylist = new AtlasGroup(list);
        this.musicPlaylist.play();
        this.musicStopped = false;
        this.random = new RandomGenerator();
        this.timeSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_time.wav"));
        this.unitReadySound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_unit_ready.wav"));
        this.constructingSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_constructing.wav"));
        // Starts below any real timestamp.
        this.constructingSoundTime = Long.MIN_VALUE;
        this.unitConstructedSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_unit_constructed.wav"));
        this.structureReadySound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_structure_ready.wav"));
        this.squadReadySound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_squad_ready.wav"));
        // Loads six variants, audio_ok_0.wav through audio_ok_5.wav.
        this.okSounds = new Atlas[6];
        for(int i = 0; i < this.okSounds.length; i++)
        {
            this.okSounds[i] = new Atlas(Assets.files().get(Assets.soundPath() + "audio_ok_" + i + ".wav"));
        }
        this.invalidSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_invalid.wav"));
        this.structureLostSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_structure_lost.wav"));
        this.underAttackTimer = 0.0F;
        // Indexed in WeaponType.values() order, with each file named after the lower-cased weapon
        // name. Every weapon type needs a matching sound file.
        this.projectileSounds = new Atlas[WeaponType.values().length];
        for(int i = 0; i < this.projectileSounds.length; i++)
        {
            this.projectileSounds[i] = new Atlas(Assets.files().get(Assets.soundPath() + "audio_projectile_" + WeaponType.values()[i].getName().toLowerCase() + ".wav"));
        }
        this.impactSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_impact.wav"));
        this.explosionSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_explosion.wav"));
        this.structureCapturedSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_structure_captured.wav"));
        this.flagLostSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_flag_lost.wav"));
        this.flagTakenSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_flag_taken.wav"));
        // These four sounds stay null when advanced mode is off.
        if(GameSettings.isAdvancedMode())
        {
            this.underAttackSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_under_attack.wav"));
            this.playerEliminatedSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_player_eliminated.wav"));
            this.unitLostSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_unit_lost.wav"));
            this.incomeSound = new Atlas(Assets.files().get(Assets.soundPath() + "audio_income.wav"));
        }
        
        if(this.controller instanceof NetworkGame)
        {
            this.game = new NetworkGameplay(((NetworkGame)this.controller).getConnection());
        }
        else
        {
            PlayerList players = this.gameState.getPlayers();
            // One slot for every player except the HUMAN one, whose gameplay becomes this.game.
            // Each other player drives an AiPlayer, filled in list order.
            this.aiPlayers = new AiPlayer[players.size() - 1];
            int j = 0;
            for(int i = 0; i < players.size(); i++)
            {
                Player player = (Player)players.get(i);
                LocalGameplay tmp = new LocalGameplay(this.gameState, player);
                if(player.getType() == PlayerType.HUMAN)
                {
                    this.game = tmp;
                    continue;
                }
                this.aiPlayers[j] = new AiPlayer(tmp);
                j++;
            }
            this.aiTimer = 0.0F;
            this.aiPlayerIndex = 0;
        }
       
        if(this.controller instanceof TutorialGame)
        {
            this.tutorialBubble = new TutorialBubble(Assets.tutorialTexture(), Theme.tutorialFont(), Theme.tutorialBackground(), Theme.tutorialBorder(), Theme.tutorialPointer());
        }
        else
        {
            this.tutorialBubble = new TutorialBubble();
        }
        
        this.selectedUnits = new UnitList(64);
        this.pendingUnits = new UnitList(64);
        this.markedUnits = new UnitList(64);
        this.lastClickTime = Long.MIN_VALUE;
        this.dirty = false;
        this.dragDistance = 0.0F;
        
        if(this.game.getPlayer() == null)
        {
            if(((NetworkGame)this.controller).getHostInfo() != null && !((NetworkGame)this.controller).getHostInfo().getVersion().isSupported())
            {
                // currentView is set directly here, not through setMode, so no panel visibility
                // changes yet. A host with an unsupported version leads to WARN; otherwise a game
                // without a local player starts at PICK.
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
        
        this.hudController = new HudController(this.gameState);
        this.started = false;
        this.elapsedNanos = 0L;
        // Derived from elapsedNanos, so both start at zero.
        this.elapsedMillis = this.elapsedNanos / 1000000L;
    }
}
