package com.torteno.render;

import com.torteno.game.config.GameSettings;
import com.torteno.game.core.IsoMath;
import com.torteno.game.core.app.Game;
import com.torteno.game.graphics.sprite.EffectBatch;
import com.torteno.game.graphics.sprite.EffectCache;
import com.torteno.game.graphics.sprite.SpriteFrame;
import com.torteno.game.graphics.sprite.SpriteLookup;
import com.torteno.game.graphics.sprite.SpriteSet;
import com.torteno.game.MapGenerator;
import com.torteno.game.model.Scenario;
import com.torteno.pathing.Direction;
import com.torteno.pathing.EntityPoint;
import com.torteno.game.model.map.Location;
import com.torteno.pathing.Vector3;
import com.torteno.game.model.mode.CaptureFlagMode;
import com.torteno.game.model.mode.GameMode;
import com.torteno.game.model.player.Player;
import com.torteno.game.session.Region;
import com.torteno.combat.unit.Agent;
import com.torteno.combat.unit.AgentList;
import com.torteno.game.model.unit.BirdFlock;
import com.torteno.combat.unit.Domain;
import com.torteno.game.model.unit.Effect;
import com.torteno.combat.unit.Formation;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Layer;
import com.torteno.game.model.unit.Marker;
import com.torteno.game.model.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.combat.unit.ValueHolder;
import com.torteno.combat.unit.WeaponType;
import com.torteno.game.texture.Atlas;
import com.toolkit.common.system.log.output.Log;
import com.toolkit.common.util.math.FastMath;

public final class MapRenderer extends BaseScreen {
	
	private UnitList mouseoverUnits;
	private float zoom;
	private int cursorTileX;
	private int cursorTileY;
	private int clipLeft;
	private int clipRight;
	private int clipTop;
	private int clipBottom;
	float alpha;
	private int clickCount;
	private Atlas baseLayer;
	private Atlas borderLayer;
	Atlas overlayLayer;
	long elapsedNanos;
	private long animTick;
	long shotElapsed;
	private MapGenerator gameState;
	private boolean dragging;
	private Scenario scenario;
	private float transition;
	private EffectCache effectCache;
	private SpriteLookup session;
	Game game2;
	private MapCursor cursor;
	UnitList selectedUnits;
	private long lastClickTime;
	private final float tileWidth;
	private final float tileHeight;
	private final float scale;
	private final int halfTileSize;
	
	/**
	 * Renders the selection ring of a unit and, for a selected unit, its path, target and rally point.
	 */
	private final void addUnitMarkers(Unit unit, boolean highlighted, boolean selected, boolean showPath, int frame) {
		Hex tile = unit.getHex();
		EntityPoint point = unit.getPosition();
		// The short cast keeps only 16 bits, so screen positions beyond ±32767 wrap around.
		int x = (short) FastMath.round(IsoMath.isoX(point.getX(), point.getY(), 128));
		short y = (short) FastMath.round(IsoMath.isoY(point.getX(), point.getY(), 64));
		
		if (highlighted) {
			// Highlight takes precedence over the large ring. A selected unit that is neither
			// highlighted nor large gets no ring here.
			addQuad(x - 48, y - 24, frame % 4 * 96 + 1408, 1104, 96, 48);
		} else if (unit.isLarge()) {
			addQuad(x - 80, y - 40, frame % 4 * 160 + 1152, 1024, 160, 80);
		} else if (!selected) {
			addQuad(x - 48, y - 24, frame % 4 * 96, 1168, 96, 48);
		}
		
		if (selected) {
			// Trace the patrol or repair route with dots spaced along the path.
			if (showPath && (unit.getMode() == UnitOrder.PATROL || unit.getMode() == UnitOrder.REPAIR)
					&& unit.getTarget() != null && unit.getOrigin() != null) {
				Domain domain = tile.getTerrain();
				float fromX = unit.getOrigin().getX();
				float fromY = unit.getOrigin().getY();
				float toX = unit.getTarget().getX();
				float toY = unit.getTarget().getY();
				Direction direction = gameState.getTileMap().findDirection(domain, fromX, fromY, toX, toY);
				// With a starting gap of 0, the first dot sits on the origin. After each dot the
				// gap resets to 0.4, so dots are spaced 0.4 tiles apart along the route.
				float gap = 0.0F;
				// Waypoints are tile centres: the integer tile of the start point plus one step in
				// the chosen direction, plus 0.5.
				float nextX = (int) fromX + direction.getDx() + 0.5F;
				float nextY = (int) fromY + direction.getDy() + 0.5F;
				while ((fromX != toX || fromY != toY) && direction != Direction.Y0X0
						&& direction != Direction.INVALID) {
					float dx = nextX - fromX;
					float dy = nextY - fromY;
					float distance = FastMath.sqrt(dx * dx + dy * dy);
					float followY;
					float followX;
					if (distance > gap) {
						fromX += dx * gap / distance;
						fromY += dy * gap / distance;
						float dotX = IsoMath.isoX(fromX, fromY, 128);
						float dotY = IsoMath.isoY(fromX, fromY, 64);
						addQuad(FastMath.round(dotX) - 8, FastMath.round(dotY) - 8, 144, 1280, 16, 16);
						followY = nextY;
						followX = nextX;
						gap = 0.4F;
					} else {
						gap -= distance;
						// This keeps the gap strictly positive. Since distance must exceed the
						// gap, the division above always has a positive divisor.
						if (gap < 0.0001F) {
							gap = 0.0001F;
						}
						direction = gameState.getTileMap().findDirection(domain, fromX, fromY, toX, toY);
						followX = 0.5F + ((int) nextX + direction.getDx());
						followY = (int) nextY + direction.getDy() + 0.5F;
						// When the next waypoint falls in the target's tile, the exact target
						// point is used. The loop only ends on exact equality with toX and toY, so
						// without this it would keep stepping between tile centres.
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
			
			if (unit.getTarget() != null
					&& (unit.getTarget().getOccupant() == null || !unit.getTarget().getOccupant().isRemoved())
					&& !unit.hasArrived()
					&& (unit.getTarget().getOccupant() == null || !unit.getTarget().getOccupant().isFriendOf(unit))) {
				EntityPoint target = unit.getTarget();
				int targetX = (short) FastMath.round(IsoMath.isoX(target.getX(), target.getY(), 128));
				short targetY = (short) FastMath.round(IsoMath.isoY(target.getX(), target.getY(), 64));
				// The target ring pulses forward and back over six steps.
				int step = (int) (animTick / 160L) % 6;
				// Steps 4 and 5 reuse frames 2 and 1, so the ring plays 0,1,2,3,2,1 and changes
				// every 160 ticks.
				if (step < 4) {
					addQuad(targetX - 48, targetY - 24, step * 96 + 768, 1024, 96, 48);
				} else {
					addQuad(targetX - 48, targetY - 24, (6 - step) * 96 + 768, 1024, 96, 48);
				}
			}
			
			if (unit.hasRallyPoint()) {
				EntityPoint rally = unit.getRallyPoint();
				int rallyX = (short) FastMath.round(IsoMath.isoX(rally.getX(), rally.getY(), 128));
				short rallyY = (short) FastMath.round(IsoMath.isoY(rally.getX(), rally.getY(), 64));
				// Steps 0-3 use individual frames. Steps 4-7 walk down column 384 from y 1200 to
				// 1296.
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
	
	private final void addEffect(Effect effect) {
		Location location = effect.getLocation();
		short x = (short) FastMath.round(IsoMath.isoX(location.getX(), location.getY(), 128));
		short y = (short) FastMath.round(IsoMath.isoY(location.getX(), location.getY(), 64));
		EffectBatch batch = effectCache.getBatch(effect);
		int count = batch.getCount();
		for (int i = 0; i < count; i++) {
			// Each frame of the batch is picked by animTick and drawn offset from the effect's
			// projected position.
			SpriteFrame sub = batch.getFrame(i, animTick);
			addQuad(sub.getOffsetX() + x, sub.getOffsetY() + y, sub.getSourceX(), sub.getSourceY(), sub.getWidth(), sub.getHeight());
		}
	}
	
	private final void addBase(Unit unit, int flag) {
		Hex tile = unit.getHex();
		EntityPoint point = unit.getPosition();
		short x;
		x = (short) FastMath.round(IsoMath.isoX(point.getX(), point.getY(), 128));
		short y;
		y = (short) FastMath.round(IsoMath.isoY(point.getX(), point.getY(), 64));
		
		if (!unit.isIdle()) {
			ValueHolder attribute = unit.getActiveSmoke();
			if (attribute != null && attribute.getValue() < 0.4F) {
				// Below 0.4, the parity of value * 30 flips as the smoke value changes, which
				// shakes the sprite one pixel left or right.
				x += (((int) (attribute.getValue() * 30.0F) & 1) == 0) ? -1 : 1;
			}
			
			SpriteSet sprite = session.getSpriteSet(unit);
			SpriteFrame sub = sprite.getFrame(unit.isMoving(), unit.getSpeed());
			if (sub != null) {
				addQuad(x + sub.getOffsetX(), y + sub.getOffsetY(), sub.getSourceX(), sub.getSourceY(), sub.getWidth(), sub.getHeight());
			}

			// The idle frame stands in when there is no motion frame. With the debug overlay on,
			// it is drawn on top as well.
			if (sub == null || GameSettings.showsDebugOverlay()) {
				sub = sprite.getIdleFrame(animTick);
				if (sub != null) {
					addQuad(x + sub.getOffsetX(), y + sub.getOffsetY(), sub.getSourceX(), sub.getSourceY(), sub.getWidth(), sub.getHeight());
				}
            }
			
			if (attribute != null) {
				// The puff is drawn only while 15 * value is below 8, that is, for a value under
				// about 0.53. It is drawn in frame columns 80 pixels wide.
				int area = (int) (15.0F * attribute.getValue());
				if (area < 8) {
					// Bits 0-3 and 4-7 of rand give x and y jitter of (nibble - 8) * 2, from -16
					// to 14 pixels. For example, rand 0x5A shifts x by 4 and y by -6. A negative
					// rand still yields nibbles 0..15.
					int rand = (int) (1000.0F * (gameState.getDensity() - attribute.getValue()));
					addQuad(x + (((rand & 0xf) - 8) << 1) - 48, y + (((rand & 0xf0) >> 4) - 8 << 1) - 48 - (int) (tile.getAttack() * halfTileSize), area * 80 + 384, 1072, 80, 64);
				}
			}
		}
	}

	private final void addContent(Unit unit, int flag) {
		Player player = game2.getLocalPlayer();
		Player owner = unit.getOwner();
		Hex tile = unit.getHex();
		EntityPoint point = unit.getPosition();
		boolean gridOn = player.getGrid().isVisibleTo(unit);

		int x = (short) FastMath.round(IsoMath.isoX(point.getX(), point.getY(), 128));
		short y = (short) FastMath.round(IsoMath.isoY(point.getX(), point.getY(), 64));

		if (unit.isIdle()) {
			// Animate the smoke of a dead unit.
			if (gridOn && unit.hasSmokeFlag()) {
				// Inside the map, 0..7 index row 1232 and 8..15 index row 1136. Outside, values up
				// to 13 all read row 1232.
				int lights = (int) (unit.getActiveSmoke().getValue() * 13.0F);
				if (gameState.getTileMap().isInsideMap(unit.getPosition())) {
					if (lights < 8) {
						// The smoke is raised by getAttack() times halfTileSize pixels, the same
						// lift used by the other overlays.
						int offset = (int) (tile.getAttack() * halfTileSize);
						addQuad(x - 48, y - 48 - offset, lights * 96 + 448, 1232, 96, 96);
					} else if (lights < 16) {
						int offset = (int) (tile.getAttack() * halfTileSize);
						addQuad(x - 48, y - 48 - offset, (lights - 8) * 96 + 448, 1136, 96, 96);
					}
				} else if (lights < 14) {
					int offset = (int) (tile.getAttack() * halfTileSize);
					addQuad(x - 48, y - 48 - offset, lights * 96 + 448, 1232, 96, 96);
				}
			}
		} else {
			ValueHolder attribute = unit.getActiveSmoke();
			if (gridOn && attribute != null && attribute.getValue() < 0.4F) {
				x += (((int) (attribute.getValue() * 30.0F) & 1) == 0) ? -1 : 1;
			}
			
			SpriteSet sprite = session.getSpriteSet(unit);
			// Units on Layer.UNDER get no body sprite but still get the flag and status overlays
			// below.
			if (tile.getDepth() != Layer.UNDER) {
				SpriteFrame sub = sprite.getFrame(unit.isMoving(), unit.getSpeed());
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
				int accent = owner.getTemplate().getFlagIndex() * 32;
				
				// The flag frame is offset by the unit id to avoid a lockstep animation.
				addQuad(originX, originY - 12, (unit.getUnitId() + flag) % 8 * 32 + 1792, accent + 1024, 32, 32);
				
				if (gridOn) {
					// Display the status bars.
					addQuad(originX - 9, originY - 18, unit.getDelay() * 9 / tile.getMaxStrength() * 16, 1216, 16, 32);
					if (tile.hasRange()) {
						// The cooldown is scaled the same way to a 0..9 frame, but rounded instead
						// of truncated.
						addQuad(originX - 16, originY - 18, FastMath.round(unit.getCooldown() * 9.0F / tile.getRange()) * 16, 1248, 16, 32);
					}
					
					// Display the order state.
					if (unit.isEngaged()) {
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
					Region region = unit.getFormation();
					if (region != null && unit.getOwner() == player) {
						// AMPHIBIAN shares the icon of ordinal 1.
						addQuad(originX - 13, originY - 35, (tile.getTerrain() == Domain.AMPHIBIAN ? 1 : tile.getTerrain().ordinal()) * 16 + 208, 1296, 16, 16);
						addQuad(originX - 13, originY - 35, region.getIndex() * 16 + 272, 1152, 16, 16);
					}
					
					if (tile.hasSupply()) {
						// The first icon shows the number of children. The second is drawn only
						// when some are active, from x 176.
						addQuad(originX - 23, originY - 19, unit.getChildren().size() * 16, 1280, 16, 32);
						int active = unit.getChildren().countActive();
						if (active > 0) {
							addQuad(originX - 23, originY - 19, active * 16 + 176, 1264, 16, 32);
						}
					}

					if (attribute != null) {
						int area = (int) (15.0F * attribute.getValue());
						if (area < 8) {
							int rand = (int) (1000.0F * (gameState.getDensity() - attribute.getValue()));
							addQuad(x + (((rand & 0xf) - 8) << 1) - 48, y + (((rand & 0xf0) >> 4) - 8 << 1) - 48 - (int) (tile.getAttack() * halfTileSize), area * 80 + 384, 1072, 80, 64);
						}
					}

					if (unit.getDelay() <= 250) {
						// flag selects one of six 64-pixel frames stacked vertically at x 1984.
						int time = flag % 6 * 64;
						addQuad(x - 27, y - 87 - (int) (tile.getAttack() * halfTileSize), 1984, time + 1664, 64, 64);
					}

					if (unit.getHex().isCityHex() && unit.getOwner() == player) {
						// The marker shows only for one second after shotElapsed. It rises one
						// pixel per 20 ms, up to 50 pixels, and alternates between two 64-pixel
						// frames every 40 ms.
						if (shotElapsed > elapsedNanos - 1000000000L) {
							int rise = (int) ((elapsedNanos - shotElapsed) / 20000000L);
							addQuad(x - 32, y - 64 - rise, rise / 2 % 2 * 64 + 1024, 1072, 64, 64);
						}
					}
				}
			}
			
			GameMode gameMode = gameState.getMode();
			if ((gameMode instanceof CaptureFlagMode) && ((CaptureFlagMode) gameMode).getFlagHolder() == unit) {
				int frameX = flag % 8 * 32;
				// When an owner flag is already drawn at originY - 12, the carried flag moves 26
				// pixels higher so the two do not overlap.
				int flagY = unit.getOwner() != null ? originY - 26 : originY;
				addQuad(originX, flagY - 12, frameX, 1120, 32, 32);
			}
		}
	}
	
	private final void addMarker(Marker marker, int frame) {
		EntityPoint point = marker.getPosition();
		addQuad((short) FastMath.round(IsoMath.isoX(point.getX(), point.getY(), 128)) - 4,
				(short) FastMath.round(IsoMath.isoY(point.getX(), point.getY(), 64)) - 70, frame % 8 * 48, 1040,
				48, 80);
	}

	/**
	 * Renders an individual projectile.
	 */
	private final void addProjectile(Unit tile) {

		Player player = game2.getLocalPlayer();
		Formation shot = tile.getActiveShot();
		Unit from = shot.getTile();
		// Shots are drawn only if the local player targets the unit or fired them, and only once
		// getRotation() exceeds 0.35.
		if ((player.getGrid().isTargeted(tile) || from.getOwner() == player) && shot.getRotation() > 0.35F) {

			Vector3 origin = shot.getOrigin();
			float sx = IsoMath.isoX(origin.getX(), origin.getY(), 128);
			float sy = IsoMath.isoY(origin.getX(), origin.getY(), 64);
			float dx = shot.getTarget().getX();
			float dy = shot.getTarget().getY();
			// atan2 times 8/π measures the angle in sixteenths of a turn. Adding 18 keeps the sum
			// positive before the mask and shifts the index by two sectors. For example, a shot
			// along +x (angle 0) gives 18 & 15 = 2, and angle -π gives 10.
			int heading = FastMath.round((FastMath.atan2(dy, dx) * 8.0F / 3.1415927F)) + 18 & 0xf;
			int level = (int) (shot.getOrigin().getZ() * halfTileSize);
			
			WeaponType mode = shot.getGrid();
			switch (mode) {

			case BULLETS:
				addQuad(FastMath.round(sx) - 8, FastMath.round(sy) - 8 - level,
                        160, 1280, 16, 16);
				break;
				
			case SHELL:
				addQuad(FastMath.round(sx) - 8, FastMath.round(sy) - 8 - level,
                        heading * 16, 1152, 16, 16);
				break;
				
			case MISSILE:
				// This is the angle of the target vector above the horizontal. Beyond ±0.2 rad,
				// the taller 48-pixel climbing or diving frames are used.
				float elevation = FastMath.atan2(shot.getTarget().getZ(), FastMath.sqrt(dx * dx + dy * dy));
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
				int frame = (int) (animTick / 25L) % 4;
				addQuad(FastMath.round(sx) - 8, FastMath.round(sy) - 8 - level,
                    frame * 16 + 256, 1296, 16, 16);
				break;
				
			case TORPEDO:
				addQuad(FastMath.round(sx) - 32, FastMath.round(sy) - 16 - level,
                    heading * 64 + 0, 1328, 64, 32);
				break;
				
			default:
				Log.warning("Projectile cannot be rendered: " + mode);
				break;
			}
			
			// Display the trail of a tracking shot in the debug overlay.
			if (GameSettings.showsDebugOverlay() && mode.isTracking()) {
				AgentList chaff = shot.getAgents();
				for (int i = 0; i < chaff.size(); ++i) {
					Agent agent = (Agent) chaff.get(i);
					if (!agent.isActive()) continue;
					
					Vector3 spot = agent.getTarget();
					
					int elev = (int) (agent.getTarget().getZ() * halfTileSize);
					// Missile trails read from x 0, and other tracking shots read from x 128.
					int exp = (mode == WeaponType.MISSILE ? 0 : 128);
					// The trail frame advances two steps per travel time. Dots older than four
					// travel times (frame 8 or more) are not drawn.
					int spin = (int) ((gameState.getDensity() - agent.getProgress()) / mode.getTravelTime() * 2.0F);
					if (spin < 8) {
						addQuad(FastMath.round(IsoMath.isoX(spot.getX(), spot.getY(), 128)) - 8, FastMath.round(IsoMath.isoY(spot.getX(), spot.getY(), 64)) - 8 - elev,
                            exp + spin * 16, 1312, 16, 16);
					}
				}
			}
		}
	}
	
	private final void addBirds(BirdFlock birds) {
		Vector3 position = birds.getPosition();
		float x = IsoMath.isoX(position.getX(), position.getY(), 128);
		float y = IsoMath.isoY(position.getX(), position.getY(), 64);
		// Twelve 48-pixel frames are used, advancing 40 per unit of getTime().
		int frame = (int) (birds.getTime() * 40.0F) % 12;
		// Quantize the heading into four quadrants.
		int quadrant = (int) (4.0F * (birds.getHeading() + 0.7853982F) / 6.2831855F);
		boolean back;
		boolean flip;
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
		switch (birds.getKind()) {
		case SPARROWS:
			// back selects the row 80 pixels lower, and flip is passed as the first mirroring
			// flag.
			addFlippableQuad(FastMath.round(x) - 24, FastMath.round(y) - 32, frame * 48 + 1408, (back ? 80 : 0) + 1728, 48, 80,
					flip, false);
			break;
		case SEAGULLS:
			addFlippableQuad(FastMath.round(x) - 24, FastMath.round(y) - 32, frame * 48 + 1408, (back ? 80 : 0) + 1888, 48, 80,
					flip, false);
			break;
		default:
			Log.error("Bird cannot be rendered: " + birds.getKind());
			break;
		}
	}
}
