/*
 * Generates a playable map and then tunes it for a match. create() checks the board size, creates
 * the players and the game mode, and splits the board into 8 by 8 tile blocks. It reserves blocks
 * for the mode's centre piece, gives players home layouts quadrant by quadrant, and fills every
 * block left over with interior or water layouts, all tracked in one blockUsed grid so no block is
 * stamped twice. applyOptions() later trims players, teams and units, sets the economy and AI
 * difficulty, and rebuilds each player's visibility grid through updateVisibility(). The unit
 * methods keep the units list and the tile map in step.
 */
package com.torteno.game;

import com.torteno.game.config.GameSettings;
import com.torteno.combat.util.ProgressListener;
import com.torteno.pathing.EntityPoint;
import com.torteno.pathing.TileMap;
import com.torteno.game.world.mode.CaptureFlagMode;
import com.torteno.game.world.mode.GameMode;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.game.world.mode.SurvivalMode;
import com.torteno.game.session.Difficulty;
import com.torteno.game.session.LevelKind;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.game.session.PlayerType;
import com.torteno.game.session.TeamId;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.combat.unit.SiteOccupant;
import com.torteno.combat.unit.EntityList;
import com.torteno.combat.unit.RouteList;
import com.torteno.combat.unit.BarrierType;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.Hex;
import com.toolkit.engine.system.log.Log;
import com.toolkit.engine.util.hash.Hash;
import com.toolkit.engine.util.random.Rng;

/**
 * strictfp gives the float arithmetic here the same IEEE results on every platform, so the same
 * random draws give the same map.
 */
public final strictfp class MapGenerator {

	private Scenario scenario;
	private String mapName;
	private String mapType;
	private Rng random;
	private float time;
	private int frame;
	private GameMode mode;
	private float speed;
	private TileMap tileMap;
	private PlayerList players;
	private UnitList units;
	private RouteList flocks;
	/**
	 * Allocated once per generator; getScratch and getBuffer return these same instances on every
	 * call.
	 */
	private final float[] scratch = new float[2];
	private final UnitList buffer = new UnitList(32);

	/**
	 * Board sizes are in tiles and playerCount picks scenario levels by index 0 to playerCount -
	 * 1. The random generator is consumed in a fixed order (mode set-up, centre, quadrant flips,
	 * player draws, layout picks, fill rolls), so reordering any step changes the map produced for
	 * the same seed.
	 */
	public static final MapGenerator create(Scenario scenario, String mapName, com.torteno.game.GameMode modeType, int boardWidth, int boardHeight, int playerCount) {
		// A 32 tile minimum gives at least 4 blocks each way, so each quadrant spans at least two
		// blocks and the 2x2 corner placement below has room.
		if (boardWidth < 32 || boardHeight < 32) {
			throw new RuntimeException("Map is too small.");
		}
		MapGenerator generator = new MapGenerator();
		generator.setScenario(scenario);
		generator.setMapName(mapName);
		generator.setMapType(null);
		generator.setRandom(new Rng());
		generator.setUnits(new UnitList(2048));
		generator.setFlocks(new RouteList(16));
		PlayerList playerList = new PlayerList();
		generator.setPlayers(playerList);
		// Each player gets its own resource list and an occupancy grid the size of the board.
		for (int i = 0; i < playerCount; i++) {
			LevelKind levelKind = (LevelKind) scenario.getLevels().get(i);
			EntityList resources = new EntityList(scenario.getEntityTypes());
			OccupancyGrid grid = new OccupancyGrid(boardWidth, boardHeight);
			playerList.add(Player.create(playerList.size(), levelKind, null, 5000L, 100L, false, true,
					resources, grid));
		}
		GameMode gameMode;
		switch (modeType) {
		case SURVIVAL:
			SurvivalMode survivalMode = SurvivalMode.create();
			gameMode = survivalMode;
			survivalMode.setPlayers(new PlayerList());
			// Indexes 0, 4, 8, and so on join TEAM_A and the survivor list. The rest join TEAM_B
			// with level 67 times their 1-based position among TEAM_B players, since i - i / 4
			// counts the non-multiples of 4 up to i. For example, i = 1 gives 67 and i = 5 gives
			// (5 - 1) * 67 = 268.
			for (int i = 0; i < playerList.size(); i++) {
				Player player = (Player) playerList.get(i);
				if (i % 4 == 0) {
					player.setTeam(TeamId.TEAM_A);
					survivalMode.getPlayers().add(player);
				} else {
					player.setTeam(TeamId.TEAM_B);
					player.setLevel((i - i / 4) * 67);
				}
			}
			break;
		case SUPREMACY:
			gameMode = SupremacyMode.create();
			// In supremacy mode every player starts visible.
			for (int i = 0; i < playerList.size(); i++) {
				((Player) playerList.get(i)).setVisible(true);
			}
			break;
		case CAPTURE_FLAG:
			gameMode = CaptureFlagMode.create();
			break;
		default:
			// Any other mode value falls back to supremacy so that a mode is still set.
			Log.warn("Generator not implemented: " + modeType);
			gameMode = SupremacyMode.create();
		}
		// setMode attaches the mode to this generator before storing it.
		generator.setMode(gameMode);
		generator.setSpeed(GameSettings.getDefaultSpeed());
		TileMap tileMap = new TileMap(boardWidth, boardHeight);
		generator.setTileMap(tileMap);
		// The block grid is in units of 8 tiles, and layouts are stamped at block origin x * 8, y
		// * 8.
		int blockCols = boardWidth / 8;
		int blockRows = boardHeight / 8;
		int halfCols = blockCols / 2;
		int halfRows = blockRows / 2;
		// One flag per block. Every later stage checks and sets these flags, so the centre, the
		// player layouts and the filler never land on the same block.
		boolean[][] blockUsed = new boolean[blockRows][blockCols];
		for (int y = 0; y < blockRows; y++) {
			for (int x = 0; x < blockCols; x++) {
				blockUsed[y][x] = false;
			}
		}
		LayoutBuilder layoutBuilder = new LayoutBuilder(generator);
		int centerCol;
		int centerRow;
		UnitList layoutUnits;
		if (gameMode instanceof CaptureFlagMode) {
			// The centre block is picked at random among the middle two columns and rows. With 8
			// block columns, 8 / 2 - 1 = 3 plus 0 or 1 gives column 3 or 4.
			centerCol = blockCols / 2 - 1 + (generator.getRandom().nextBoolean() ? 1 : 0);
			centerRow = blockRows / 2 - 1 + (generator.getRandom().nextBoolean() ? 1 : 0);
			blockUsed[centerRow][centerCol] = true;
			layoutUnits = layoutBuilder.parseLayout(centerCol * 8, centerRow * 8,
					scenario.getCaptureLayouts()[generator.getRandom().nextInt(scenario.getCaptureLayouts().length)]);
			CaptureFlagMode flagMode = (CaptureFlagMode) gameMode;
			// The first impassable unit in the centre layout becomes the flag holder. If there is
			// none, no holder is set.
			for (int i = 0; i < layoutUnits.size(); i++) {
				Unit unit = layoutUnits.get(i);
				if (unit.getHex().isImpassable()) {
					flagMode.setFlagHolder(unit);
					break;
				}
			}
		}
		if (gameMode instanceof SurvivalMode) {
			// Survival reserves the fixed central 2x2 blocks, for example blocks 3 to 4 on an 8 by
			// 8 grid, and stamps one block layout over them.
			centerCol = blockCols / 2 - 1;
			centerRow = blockRows / 2 - 1;
			blockUsed[centerRow][centerCol] = true;
			blockUsed[centerRow][centerCol + 1] = true;
			blockUsed[centerRow + 1][centerCol] = true;
			blockUsed[centerRow + 1][centerCol + 1] = true;
			UnitList arenaUnits = layoutBuilder.parseLayout(centerCol * 8, centerRow * 8,
					scenario.getBlockLayouts()[generator
							.getRandom().nextInt(scenario.getBlockLayouts().length)]);
			PlayerList survivors = ((SurvivalMode) gameMode).getPlayers();
			UnitList arenaHomeUnits = arenaUnits
					.filterByHex(scenario.getRoles().getHomeHex());
			UnitList homeUnits = new UnitList();
			// Each survivor takes a random home-hex unit from the arena, so the layout must hold
			// at least one home unit per survivor. The owner also passes to the unit's children.
			for (int i = 0; i < survivors.size(); i++) {
				Player survivor = (Player) survivors.get(i);
				Unit unit = arenaHomeUnits
						.remove(generator.getRandom().nextInt(arenaHomeUnits.size()));
				unit.setOwner(survivor);
				unit.setStrength(unit.getHex().getMaxStrength());
				UnitList children = unit.getChildren();
				for (int j = 0; j < children.size(); j++) {
					children.get(j).setOwner(survivor);
				}
				homeUnits.add(unit);
			}
			// Remaining arena units go to the nearest survivor.
			for (int i = 0; i < arenaUnits.size(); i++) {
				Unit unit = arenaUnits.get(i);
				if (unit.getOwner() == null) {
					// Squared distances keep the same ordering as true distances without a square
					// root.
					Player assignedPlayer = (Player) survivors.get(0);
					// homeUnits[j] belongs to survivors[j] because both are filled in the
					// same order. The strict comparison gives ties to the lower index.
					float bestDistSq = unit.getPosition().distanceSquaredTo(homeUnits.get(0).getPosition());
					for (int j = 1; j < survivors.size(); j++) {
						float distSq = unit.getPosition().distanceSquaredTo(homeUnits.get(j).getPosition());
						if (distSq < bestDistSq) {
							assignedPlayer = (Player) survivors.get(j);
							bestDistSq = distSq;
						}
					}
					unit.setOwner(assignedPlayer);
					unit.setStrength(unit.getHex().getMaxStrength());
					UnitList children = unit.getChildren();
					for (int j = 0; j < children.size(); j++) {
						children.get(j).setOwner(assignedPlayer);
					}
				}
			}
		}
		// Every player is drawn once at random across the four quadrants. flipX and flipY choose
		// which quadrant is filled first, so the quadrants that get an extra player vary from map
		// to map.
		PlayerList unassignedPlayers = new PlayerList(playerList);
		boolean flipX = generator.getRandom().nextBoolean();
		boolean flipY = generator.getRandom().nextBoolean();
		int playerIndex = 0;
		for (int quadrantY = 0; quadrantY < 2; quadrantY++) {
			for (int quadrantX = 0; quadrantX < 2; quadrantX++) {
				// Quadrant bounds are inclusive block ranges. With 8 block columns, halfCols is 4,
				// giving 0 to 3 and 4 to 7. With 9 columns, the second quadrant is 4 to 8.
				int effectiveQuadX = flipX ? 1 - quadrantX : quadrantX;
				int startX = effectiveQuadX == 0 ? 0 : halfCols;
				int endX = startX == 0 ? halfCols - 1 : blockCols - 1;
				int effectiveQuadY = flipY ? 1 - quadrantY : quadrantY;
				int startY = effectiveQuadY == 0 ? 0 : halfRows;
				int endY = startY == 0 ? halfRows - 1 : blockRows - 1;
				// Players are spread as evenly as possible, with the first size % 4 quadrants
				// taking one extra. For example, 6 players split into 2, 2, 1 and 1.
				int playerCountInQuad = playerList.size() / 4 + (playerIndex < playerList.size() % 4 ? 1 : 0);
				PlayerList quadrantPlayers = new PlayerList();
				for (int i = 0; i < playerCountInQuad; i++) {
					Player randomPlayer = (Player) unassignedPlayers.remove(generator.getRandom().nextInt(unassignedPlayers.size()));
					// Survivors are still drawn, which keeps the per-quadrant counts, but they are
					// not placed again because they already hold the arena.
					if (!(gameMode instanceof SurvivalMode) || !((SurvivalMode) gameMode).getPlayers().contains(randomPlayer)) {
						quadrantPlayers.add(randomPlayer);
					}
				}
				int placed;
				int blockPlayers;
				Player owner;
				if (gameMode instanceof SurvivalMode) {
					placed = 0;
					for (int y = startY; y <= endY; y++) {
						for (int x = startX; x <= endX; x++) {
							int distToRight = endX - x;
							int distToBottom = endY - y;
							// x == 0 and y == 0 test the map's left and top edges, while
							// distToRight and distToBottom test this quadrant's own right and
							// bottom edges. For the bottom-right quadrant of an 8 by 8 grid, only
							// column 7 or row 7 qualifies.
							boolean onBorder = x == 0 || y == 0 || distToRight == 0 || distToBottom == 0;
							// Blocks are scanned row by row, and each quadrant player gets the
							// next free border block. In survival, every unit of that border
							// layout goes to the player.
							if (onBorder && placed < quadrantPlayers.size() && !blockUsed[y][x]) {
								blockUsed[y][x] = true;
								UnitList layout = layoutBuilder.parseLayout(x * 8, y * 8,
										scenario.getBorderLayouts()[generator.getRandom().nextInt(scenario.getBorderLayouts().length)]);
								// placed is always below quadrantPlayers.size() here, so the
								// modulo never divides by zero.
								owner = (Player) quadrantPlayers.get(placed % quadrantPlayers.size());
								for (int i = 0; i < layout.size(); i++) {
									Unit unit = layout.get(i);
									unit.setOwner(owner);
									unit.setStrength(unit.getHex().getMaxStrength());
									UnitList children = unit.getChildren();
									for (int j = 0; j < children.size(); j++) {
										children.get(j).setOwner(owner);
									}
								}
								placed++;
							}
						}
					}
				} else {
					placed = 0;
					// Corner blocks take 2x2 cells and host up to three players each.
					for (int y = startY; y < endY; y++) {
						for (int x = startX; x < endX; x++) {
							int distToRight = endX - 1 - x;
							int distToBottom = endY - 1 - y;
							boolean onCorner = x == 0 && y == 0
									|| x == 0 && distToBottom == 0
									|| distToRight == 0 && y == 0
									|| distToRight == 0 && distToBottom == 0;
							if (onCorner && placed < quadrantPlayers.size() && !blockUsed[y][x] && !blockUsed[y][x + 1] && !blockUsed[y + 1][x] && !blockUsed[y + 1][x + 1]) {
								blockUsed[y][x] = true;
								blockUsed[y][x + 1] = true;
								blockUsed[y + 1][x] = true;
								blockUsed[y + 1][x + 1] = true;
								UnitList layout = layoutBuilder.parseLayout(x * 8, y * 8,
												scenario.getBlockLayouts()[generator.getRandom().nextInt(scenario.getBlockLayouts().length)]);
								// Each player in turn claims the first unowned home-hex unit in
								// the layout. If the layout has fewer free home units than
								// players, placed still advances and the extra players get no
								// unit.
								blockPlayers = quadrantPlayers.size() - placed;
								if (blockPlayers > 3) {
									blockPlayers = 3;
								}
								for (int c = 0; c < blockPlayers; c++) {
									owner = (Player) quadrantPlayers.get(placed % quadrantPlayers.size());
									for (int i = 0; i < layout.size(); i++) {
										Unit unit = layout.get(i);
										if (unit.getOwner() == null && unit.getHex()
												== scenario.getRoles().getHomeHex()) {
											unit.setOwner(owner);
											unit.setStrength(unit.getHex().getMaxStrength());
											UnitList children = unit.getChildren();
											for (int j = 0; j < children.size(); j++) {
												children.get(j).setOwner(owner);
											}
											break;
										}
									}
									placed++;
								}
							}
						}
					}
					// This pass only runs while players remain after the corner pass, because it
					// starts from the corner count in placed. Each remaining player gets its own
					// edge layout on a free border block and takes that layout's first home-hex
					// unit.
					for (int y = startY; y <= endY; y++) {
						for (int x = startX; x <= endX; x++) {
							int distToRight = endX - x;
							int distToBottom = endY - y;
							boolean onBorder = x == 0 || y == 0 || distToRight == 0 || distToBottom == 0;
							if (onBorder && placed < quadrantPlayers.size() && !blockUsed[y][x]) {
								blockUsed[y][x] = true;
								UnitList layout = layoutBuilder.parseLayout(x * 8, y * 8,
										scenario.getEdgeLayouts()[generator.getRandom().nextInt(scenario.getEdgeLayouts().length)]);
								owner = (Player) quadrantPlayers.get(placed % quadrantPlayers.size());
								for (int i = 0; i < layout.size(); i++) {
									Unit unit = layout.get(i);
									if (unit.getHex() == scenario.getRoles().getHomeHex()) {
										unit.setOwner(owner);
										unit.setStrength(unit.getHex().getMaxStrength());
										UnitList children = unit.getChildren();
										for (int j = 0; j < children.size(); j++) {
											children.get(j).setOwner(owner);
										}
										break;
									}
								}
								placed++;
							}
						}
					}
				}
				// Counts the quadrants processed, which decides the remainder share in
				// playerCountInQuad.
				playerIndex++;
			}
		}
		int layoutIndex;
		// Every block still free gets filler. It is an interior layout with chance 1 in 28 in
		// survival, 1 in 12 in capture the flag and 1 in 5 otherwise, and a water layout the rest
		// of the time.
		for (int y = 0; y < blockRows; y++) {
			for (int x = 0; x < blockCols; x++) {
				if (!blockUsed[y][x]) {
					blockUsed[y][x] = true;
					boolean interior;
					if (gameMode instanceof SurvivalMode) {
						interior = generator.getRandom().nextInt(28) == 0;
					} else if (gameMode instanceof CaptureFlagMode) {
						interior = generator.getRandom().nextInt(12) == 0;
					} else {
						interior = generator.getRandom().nextInt(5) == 0;
					}
					if (interior) {
						layoutIndex = generator.getRandom().nextInt(scenario.getInteriorLayouts().length);
						layoutBuilder.parseLayout(x * 8, y * 8, scenario.getInteriorLayouts()[layoutIndex]);
					} else {
						layoutIndex = generator.getRandom().nextInt(scenario.getWaterLayouts().length);
						layoutBuilder.parseLayout(x * 8, y * 8, scenario.getWaterLayouts()[layoutIndex]);
					}
				}
			}
		}
		if (scenario.getName().equals("tsf")) {
			// Give 'X' barriers a position-based variant.
			for (int row = 0; row < boardHeight; row++) {
				for (int col = 0; col < boardWidth; col++) {
					SiteOccupant barrier = tileMap.getBarrier(col, row);
					if (barrier == null || barrier.getSite().getSymbol() != 'X') {
						continue;
					}
					BarrierType type = barrier.getSite();
					// Masking with Integer.MAX_VALUE clears the sign bit, so the modulo yields 0
					// to 7. Mixed tiles are shifted to 8 to 15. For example, a masked hash of 21
					// gives variant 5, or 13 on a mixed tile. The value depends only on position,
					// not on the random generator.
					int variant = (Hash.hash(col, row) & Integer.MAX_VALUE) % 8;
					tileMap.setBarrier(col, row, type, (tileMap.isMixed(col, row) ? 8 : 0) + variant);
				}
			}
		}
		return generator;
	}

	/**
	 * Makes the first non-human player human. If every player is already human, nothing changes.
	 */
	public final void assignHuman() {
		setHuman(null);
	}

	/**
	 * With a level kind, the first player using that template becomes human. Failing that, the
	 * first non-human player becomes human and takes the template. If neither exists, nothing
	 * changes. A null kind behaves like assignHuman.
	 */
	public final void setHuman(LevelKind levelKind) {
		int i;
		if (levelKind == null) {
			for (i = 0; i < players.size(); i++) {
				Player player = (Player) players.get(i);
				if (player.getController() != PlayerType.HUMAN) {
					player.setController(PlayerType.HUMAN);
					return;
				}
			}
			return;
		}

		boolean assigned = false;
		for (i = 0; i < players.size(); i++) {
			Player player = (Player) players.get(i);
			if (player.getTemplate() == levelKind) {
				player.setController(PlayerType.HUMAN);
				assigned = true;
				break;
			}
		}

		if (!assigned) {
			for (i = 0; i < players.size(); i++) {
				Player player = (Player) players.get(i);
				if (player.getController() != PlayerType.HUMAN) {
					player.setController(PlayerType.HUMAN);
					player.setTemplate(levelKind);
					break;
				}
			}
		}
	}

	/**
	 * All keep flags are true, so only the difficulty steps and the grid refresh run. Each call
	 * scales budgets and incomes again, so two calls on HARD leave an AI with 2.25 times its
	 * budget.
	 */
	public final void setDifficulty(Difficulty difficulty) {
		applyOptions(true, 0, true, 0, true, false, true, 0L, true, 0L, true, false, true, false, true, null, true, 0.0F, difficulty);
	}

	/**
	 * Each keep flag set to true leaves its matching value unused. The steps run in a fixed order:
	 * players, teams, units, economy, mode factor, AI controllers, budget scaling, then
	 * visibility. The scaling relies on the controllers set just before it.
	 */
	public final void applyOptions(
			boolean keepPlayers, int maxPlayers,
			boolean keepTeams, int maxTeams,
			boolean keepUnits, boolean addCapitals,
			boolean keepBudgets, long budget,
			boolean keepIncome, long income,
			boolean keepVisible, boolean visible,
			boolean keepSelected, boolean selected,
			boolean keepResources, EntityList resources,
			boolean keepModeFactor, float modeFactor,
			Difficulty difficulty) {
		Difficulty alliedDifficulty;
		int removeCount;
		int humansRemoved;
		Player player;
		int i;
		// Survival mode keeps its player list and teams, because its survivor list and team split
		// are fixed in create().
		if (!keepPlayers && !(mode instanceof SurvivalMode)) {
			humansRemoved = 0;
			if (((Player) players.get(0)).getTeam() != null) {
				// Remove players team by team, one at a time.
				removeCount = players.size() - maxPlayers;
				// Each round walks the team values and removes the first player found on each
				// team, one per team. For example, cutting 6 players on teams A and B down to 4
				// removes the first A player, then the first B player. A negative count removes
				// nobody.
				while (removeCount > 0) {
					for (i = 0; i < TeamId.values().length; i++) {
						if (removeCount > 0) {
							TeamId team = TeamId.values()[i];
							for (int p = 0; p < players.size(); p++) {
								player = (Player) players.get(p);
								if (player.getTeam() == team) {
									removePlayer(player);
									if (player.getController() == PlayerType.HUMAN) {
										humansRemoved++;
									}
									removeCount--;
									break;
								}
							}
						}
					}
				}
			} else {
				removeCount = players.size() - maxPlayers;
				// Without teams, players are dropped from the end of the list. Going from 6 down
				// to 4 removes index 5, then index 4.
				for (int p = 0; p < removeCount; p++) {
					player = (Player) players.get(players.size() - 1);
					removePlayer(player);
					if (player.getController() == PlayerType.HUMAN) {
						humansRemoved++;
					}
				}
			}
			// Hand removed human slots to remaining players.
			for (i = 0; i < players.size(); i++) {
				player = (Player) players.get(i);
				if (humansRemoved > 0 && player.getController() != PlayerType.HUMAN) {
					player.setController(PlayerType.HUMAN);
					humansRemoved--;
				}
			}
		}
		if (!keepTeams && !(mode instanceof SurvivalMode)) {
			for (i = 0; i < players.size(); i++) {
				player = (Player) players.get(i);
				if (maxTeams == 0) {
					player.setTeam(null);
				} else {
					// Teams are dealt round-robin from TEAM_A. With maxTeams set to 2, players get
					// A, B, A, B.
					player.setTeam(TeamId.values()[TeamId.TEAM_A.ordinal() + i % maxTeams]);
				}
			}
		}
		Unit unit;
		Unit homeUnit;
		if (!keepUnits) {
			// A player gets a capital cloned into its home unit's group only if it owns a home
			// unit and no bridge-hex unit. The scan stops at the first bridge, which does not
			// matter because a bridge already rules out the capital.
			if (addCapitals) {
				Hex capitalHex = scenario.getRoles().getCapitalHex();
				if (capitalHex != null) {
					for (i = 0; i < players.size(); i++) {
						player = (Player) players.get(i);
						boolean hasBridge = false;
						homeUnit = null;
						for (int u = 0; u < units.size(); u++) {
							unit = units.get(u);
							if (unit.getOwner() == player) {
								if (unit.getHex() == scenario.getRoles().getHomeHex()) {
									homeUnit = unit;
								}
								if (unit.getHex().isBridgeHex()) {
									hasBridge = true;
									break;
								}
							}
						}
						if (!hasBridge && homeUnit != null) {
							cloneUnit(capitalHex, homeUnit, player);
						}
					}
				}
			} else {
				// Without capitals, every bridge-hex unit is removed from the list and the tile
				// map. i-- revisits the slot that the removal shifted down.
				for (i = 0; i < units.size(); i++) {
					unit = units.get(i);
					if (unit.getHex().isBridgeHex()) {
						units.remove(i);
						tileMap.removeUnit(unit);
						i--;
					}
				}
			}
		}
		for (i = 0; i < players.size(); i++) {
			player = (Player) players.get(i);
			if (!keepBudgets) {
				player.setBudget(budget);
			}
			if (!keepIncome) {
				player.setIncome(income);
			}
			if (!keepVisible) {
				player.setVisible(visible);
			}
			if (!keepSelected) {
				player.setSelected(selected);
			}
			if (!keepResources) {
				player.setResources(resources);
			}
		}
		if (!keepModeFactor) {
			if (mode instanceof CaptureFlagMode) {
				((CaptureFlagMode) mode).setFactor(modeFactor);
			} else if (mode instanceof SurvivalMode) {
				// In survival mode a factor of zero or below leaves the current factor as it is.
				if (modeFactor > 0.0f) {
					mode.setFactor(modeFactor);
				}
			} else {
				mode.setFactor(modeFactor);
			}
		}
		// This is the difficulty given to AI players on a human's team. EASY maps to HARD, NORMAL
		// stays NORMAL, and HARD and EXTREME map to EASY.
		switch (difficulty) {
		case EASY:
			alliedDifficulty = Difficulty.HARD;
			break;
		case NORMAL:
			alliedDifficulty = Difficulty.NORMAL;
			break;
		case HARD:
			alliedDifficulty = Difficulty.EASY;
			break;
		case EXTREME:
			alliedDifficulty = Difficulty.EASY;
			break;
		default:
			alliedDifficulty = Difficulty.NORMAL;
			Log.warn("Opposite difficulty not defined for: " + difficulty);
		}
		// AI players sharing a team with a human get the opposite difficulty.
		for (i = 0; i < players.size(); i++) {
			player = (Player) players.get(i);
			if (player.getController() != PlayerType.HUMAN) {
				boolean alliedWithHuman = false;
				// A teamless AI never counts as allied, so it always gets the chosen difficulty.
				if (player.getTeam() != null) {
					for (int p = 0; p < players.size(); p++) {
						if (((Player) players.get(p)).getController() == PlayerType.HUMAN
								&& ((Player) players.get(p)).getTeam() == player.getTeam()) {
							alliedWithHuman = true;
							break;
						}
					}
				}
				if (!alliedWithHuman) {
					player.setController(PlayerType.fromDifficulty(difficulty));
				} else {
					player.setController(PlayerType.fromDifficulty(alliedDifficulty));
				}
			}
		}
		for (i = 0; i < players.size(); i++) {
			player = (Player) players.get(i);
			if (player.getController() == PlayerType.HUMAN) {
				// On EASY, humans get double budget and income.
				if (difficulty == Difficulty.EASY) {
					// The float product is truncated back to long. For example, a budget of 5000
					// becomes 10000.
					player.setBudget((long) (player.getBudget() * 2.0F));
					player.setIncome((long) (player.getIncome() * 2.0F));
				}
			} else {
				float factor;
				// AI budget and income are scaled by the AI's own difficulty and truncated to
				// long. For example, a budget of 5000 becomes 2500, 5000, 7500 or 10000.
				switch (player.getController().getDifficulty()) {
				case EASY:
					factor = 0.5f;
					player.setBudget((long) (player.getBudget() * factor));
					player.setIncome((long) (player.getIncome() * factor));
					break;
				case NORMAL:
					break;
				case HARD:
					// An income of 100 becomes 150 here, and 50 on EASY.
					factor = 1.5f;
					player.setBudget((long) (player.getBudget() * factor));
					player.setIncome((long) (player.getIncome() * factor));
					break;
				case EXTREME:
					factor = 2.0f;
					player.setBudget((long) (player.getBudget() * factor));
					player.setIncome((long) (player.getIncome() * factor));
					break;
				default:
					Log.warn("Difficulty not defined for: " + difficulty);
				}
			}
		}
		OccupancyGrid grid;
		Player viewer;
		// Each player's grids are reset from its visible and selected flags before
		// updateVisibility marks cells. Reversing this order would overwrite the revealed cells.
		for (i = 0; i < players.size(); i++) {
			viewer = (Player) players.get(i);
			grid = viewer.getGrid();
			grid.fillPrimary(!viewer.isVisible());
			grid.fillSecondary(!viewer.isSelected());
			updateVisibility(viewer);
		}
	}

	/**
	 * Delegates the whole build to the tile map, which reports to the given progress listener.
	 */
	public final void buildMap(ProgressListener progress) {
		tileMap.build(progress);
	}

	public final void copyTilesFrom(MapGenerator other) {
		tileMap.copyFrom(other.getTileMap());
	}

	/**
	 * Selected players first clear the secondary grid. Players that are neither visible nor
	 * selected get no cells revealed.
	 */
	public final void updateVisibility(Player player) {
		OccupancyGrid grid = player.getGrid();
		if (player.isSelected()) {
			grid.fillSecondary(false);
		}
		if (!player.isVisible() && !player.isSelected()) {
			return;
		}
		TeamId team = player.getTeam();
		int unitCol;
		int unitRow;
		int sight;
		// Reveal the area around own and allied units, leaving out the diamond's outer corners.
		for (int u = 0; u < units.size(); u++) {
			Unit unit = units.get(u);
			Player owner = unit.getOwner();
			// A unit counts if the player owns it, or if it has an owner on the player's team
			// while that team is non-null.
			if (owner != player && (team == null || owner == null || team != owner.getTeam())) {
				continue;
			}
			int width = grid.getWidth();
			int height = grid.getHeight();
			EntityPoint location = unit.getPosition();
			unitCol = (int) location.getX();
			unitRow = (int) location.getY();
			sight = unit.getHex().getSight();
			// Each cell in the (2 * sight + 1) square around the unit's truncated position is
			// marked in both grids. The four cells with both offsets equal to sight are skipped,
			// and cells off the grid are clipped. For example, sight 2 marks up to 25 - 4 = 21
			// cells.
			for (int row = unitRow - sight; row <= unitRow + sight; row++) {
				for (int col = unitCol - sight; col <= unitCol + sight; col++) {
					if (col < 0 || row < 0 || col >= width || row >= height) {
						continue;
					}
					int colOffset = Math.abs(col - unitCol);
					if (colOffset == Math.abs(row - unitRow) && colOffset == sight) {
						continue;
					}
					grid.setPrimaryAt(col, row, true);
					grid.setSecondaryAt(col, row, true);
				}
			}
		}
	}

	public Scenario getScenario() {
		return scenario;
	}

	public void setScenario(Scenario scenario) {
		this.scenario = scenario;
	}

	public final String getMapName() {
		return mapName;
	}

	public final void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public final String getMapType() {
		return mapType;
	}

	public final void setMapType(String mapType) {
		this.mapType = mapType;
	}

	public Rng getRandom() {
		return random;
	}

	public void setRandom(Rng random) {
		this.random = random;
	}

	public final GameMode getMode() {
		return mode;
	}

	public final void setMode(GameMode mode) {
		// The mode is attached to this generator before it is stored. A null mode is stored
		// without any attach call.
		if (mode != null) {
			mode.attach(this);
		}
		this.mode = mode;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public final float getTime() {
		return time;
	}

	public final void setTime(float time) {
		this.time = time;
	}

	public final int getFrame() {
		return frame;
	}

	public final void setFrame(int frame) {
		this.frame = frame;
	}

	public final TileMap getTileMap() {
		return tileMap;
	}

	public final void setTileMap(TileMap tileMap) {
		this.tileMap = tileMap;
	}

	public final PlayerList getPlayers() {
		return players;
	}

	public final void setPlayers(PlayerList players) {
		this.players = players;
	}

	/**
	 * Units whose isImpassable() is false leave the list and the tile map. The others are kept
	 * but lose their owner, their strength and their children's strength.
	 */
	public final void removePlayer(Player player) {
		// u-- keeps the index on the element that the removal shifted down. The player leaves the
		// list only after all of its units are handled.
		for (int u = 0; u < units.size(); u++) {
			Unit unit = units.get(u);
			if (unit.getOwner() != player) {
				continue;
			}
			if (!unit.isImpassable()) {
				units.remove(u);
				tileMap.removeUnit(unit);
				u--;
			} else {
				unit.setOwner(null);
				unit.setStrength(0);
				UnitList children = unit.getChildren();
				for (int c = 0; c < children.size(); c++) {
					children.get(c).setStrength(0);
				}
				children.clear();
			}
		}
		players.remove(player);
	}

	public final UnitList getUnits() {
		return units;
	}

	public final void setUnits(UnitList units) {
		this.units = units;
	}

	/**
	 * Like cloneUnit, but also sets the unit's build time to the recruit's cost.
	 */
	public final void spawnClone(Hex recruit, Unit parent, Player owner) {
		Unit unit = cloneUnit(recruit, parent, owner);
		unit.setBuildTime(recruit.getCostAsInt());
	}

	/**
	 * Impassable units are cleared from their tile slot and others are removed through the tile
	 * map. This is done before the position is reset to 0,0, because the slot is found by that
	 * position.
	 */
	public final void removeUnit(Unit unit) {
		if (unit.isImpassable()) {
			tileMap.setUnitAt(unit.getPosition(), null);
		} else {
			tileMap.removeUnit(unit);
		}
		unit.setPositionXY(0.0f, 0.0f);
		units.remove(unit);
	}

	/**
	 * The new unit joins the parent's group. Its range left starts at the type's range when the
	 * type has one.
	 */
	public final Unit cloneUnit(Hex hex, Unit parent, Player owner) {
		// Unlike spawnUnit, this method sets no position and does not add the unit to the tile
		// map.
		Unit unit = units.spawn(hex, owner);
		unit.joinGroup(parent);
		if (hex.hasRange()) {
			unit.setRangeLeft(hex.getRange());
		}
		return unit;
	}

	public final Unit spawnUnit(Hex hex, float col, float row, Player owner) {
		Unit unit = units.spawn(hex, owner);
		unit.setPositionXY(col, row);
		if (hex.hasRange()) {
			unit.setRangeLeft(hex.getRange());
		}
		// Impassable units occupy a tile slot by position, and other units are registered with
		// addUnit.
		if (hex.isImpassable()) {
			tileMap.setUnitAt(unit.getPosition(), unit);

			// Turn the unit towards a free neighbouring tile.
			int tileCol = (int) col;
			int tileRow = (int) row;
			// A front-hex unit needs a free, fully water neighbour with fully land on the opposite
			// side. Other impassable units need a free neighbour that is not fully water.
			if (hex == scenario.getRoles().getFrontHex()) {
				if (tileMap.isInside(tileCol + 1, tileRow) && !tileMap.isOccupied(tileCol + 1, tileRow)
						&& tileMap.isFullyWaterAt(tileCol + 1, tileRow)
						&& tileMap.isInside(tileCol - 1, tileRow) && tileMap.isFullyLandAt(tileCol - 1, tileRow)) {
					unit.setHeading(0.0f);
				} else if (tileMap.isInside(tileCol, tileRow + 1) && !tileMap.isOccupied(tileCol, tileRow + 1)
						&& tileMap.isFullyWaterAt(tileCol, tileRow + 1)
						&& tileMap.isInside(tileCol, tileRow - 1) && tileMap.isFullyLandAt(tileCol, tileRow - 1)) {
					unit.setHeading((float) Math.PI / 2);
				} else if (tileMap.isInside(tileCol - 1, tileRow) && !tileMap.isOccupied(tileCol - 1, tileRow)
						&& tileMap.isFullyWaterAt(tileCol - 1, tileRow)
						&& tileMap.isInside(tileCol + 1, tileRow) && tileMap.isFullyLandAt(tileCol + 1, tileRow)) {
					unit.setHeading((float) Math.PI);
				} else if (tileMap.isInside(tileCol, tileRow - 1) && !tileMap.isOccupied(tileCol, tileRow - 1)
						&& tileMap.isFullyWaterAt(tileCol, tileRow - 1)
						&& tileMap.isInside(tileCol, tileRow + 1) && tileMap.isFullyLandAt(tileCol, tileRow + 1)) {
					unit.setHeading((float) Math.PI * 3 / 2);
				}
			} else {
				if (tileMap.isInside(tileCol + 1, tileRow) && !tileMap.isOccupied(tileCol + 1, tileRow)
						&& !tileMap.isFullyWaterAt(tileCol + 1, tileRow)) {
					unit.setHeading(0.0f);
				} else if (tileMap.isInside(tileCol, tileRow + 1) && !tileMap.isOccupied(tileCol, tileRow + 1)
						&& !tileMap.isFullyWaterAt(tileCol, tileRow + 1)) {
					unit.setHeading((float) Math.PI / 2);
				} else if (tileMap.isInside(tileCol - 1, tileRow) && !tileMap.isOccupied(tileCol - 1, tileRow)
						&& !tileMap.isFullyWaterAt(tileCol - 1, tileRow)) {
					unit.setHeading((float) Math.PI);
				} else if (tileMap.isInside(tileCol, tileRow - 1) && !tileMap.isOccupied(tileCol, tileRow - 1)
						&& !tileMap.isFullyWaterAt(tileCol, tileRow - 1)) {
					unit.setHeading((float) Math.PI * 3 / 2);
				}
			}
		} else {
			tileMap.addUnit(unit);
		}
		return unit;
	}

	public final RouteList getFlocks() {
		return flocks;
	}

	public final void setFlocks(RouteList flocks) {
		this.flocks = flocks;
	}

	public float[] getScratch() {
		return scratch;
	}

	public UnitList getBuffer() {
		return buffer;
	}
}
