/*
 * Serializes a running world to an Output and rebuilds it from an Input in one fixed order: header
 * and random state, tile map, players, unit state, unit links, control groups and tile occupants,
 * flocks, then the mode. Nothing in the stream is tagged, so save and load must stay in lockstep,
 * and a field added to one must be added at the same place in the other. References travel as unit
 * ids, player list positions and scenario list indices, with NONE marking an absent value. Units
 * are written in two passes so that every id a link names already has a spawned unit in load's id
 * map when it is read.
 */
package com.torteno.app.io;

import com.engine.core.base.io.Input;
import com.engine.core.base.io.Output;
import com.toolkit.engine.util.random.Rng;
import com.torteno.combat.unit.Agent;
import com.torteno.combat.unit.AgentList;
import com.torteno.combat.unit.BarrierType;
import com.torteno.combat.unit.EntityList;
import com.torteno.combat.unit.Formation;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.RouteList;
import com.torteno.combat.unit.Sector;
import com.torteno.combat.unit.SiteOccupant;
import com.torteno.combat.unit.Species;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.combat.unit.UnitOrder;
import com.torteno.combat.unit.WeaponType;
import com.torteno.game.MapGenerator;
import com.torteno.game.session.LevelKind;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.game.session.Player;
import com.torteno.game.session.PlayerList;
import com.torteno.game.session.PlayerType;
import com.torteno.game.session.Ratings;
import com.torteno.game.session.Region;
import com.torteno.game.session.RegionList;
import com.torteno.game.session.TeamId;
import com.torteno.game.world.mode.CaptureFlagMode;
import com.torteno.game.world.mode.GameMode;
import com.torteno.game.world.mode.SupremacyMode;
import com.torteno.game.world.mode.SurvivalMode;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.pathing.EntityPoint;
import com.torteno.pathing.TileMap;
import com.torteno.pathing.Vector3;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a whole world to a stream and reads it back: the scenario it is made of (by name), the
 * tile map, the players, the units with their orders and shots, the flocks, the mode, the clock and
 * the state of its random numbers. Links between objects travel as unit ids and player positions,
 * so a loaded world is a separate copy that goes on exactly as the saved one does. The path tables
 * are not sent: each peer builds them with buildMap.
 */
public final strictfp class GameSessionLoader {

    /**
     * Written for every absent reference, enum or list count; readers test for it before using a
     * value as an index.
     */
    private static final int NONE = -1;

    private GameSessionLoader() {
    }

    /**
     * Writes in exactly the order load reads; any reordering here corrupts every field that
     * follows.
     */
    public static void save(MapGenerator world, Output out) throws IOException {
        Scenario scenario = world.getScenario();
        out.writeString(scenario.getName());
        out.writeString(world.getMapName());
        out.writeString(world.getMapType());
        // The generator's raw state is stored, so a loaded world draws the same random sequence
        // from this point on as the saved one.
        out.writeLong(world.getRandom().getState());
        out.writeFloat(world.getTime());
        out.writeInt(world.getFrame());
        out.writeFloat(world.getSpeed());

        //the land corners and the terrain objects
        TileMap map = world.getTileMap();
        // Dimensions precede the data so load can size the TileMap before reading its contents.
        out.writeInt(map.getWidth());
        out.writeInt(map.getHeight());
        // Land is stored per corner, hence the inclusive bounds: a 3 by 2 map writes 4 times 3, or
        // 12, booleans here.
        for (int y = 0; y <= map.getHeight(); y++) {
            for (int x = 0; x <= map.getWidth(); x++) {
                out.writeBoolean(map.isLand(x, y));
            }
        }
        // Barriers are per tile, with exclusive bounds: a 3 by 2 map writes 6 pairs of ints, the
        // type's index in the scenario list (or NONE for an empty tile) followed by the slot,
        // which is 0 when there is no barrier.
        for (int y = 0; y < map.getHeight(); y++) {
            for (int x = 0; x < map.getWidth(); x++) {
                SiteOccupant barrier = map.getBarrier(x, y);
                out.writeInt(barrier == null ? NONE : scenario.getBarrierTypes().indexOf(barrier.getSite()));
                out.writeInt(barrier == null ? 0 : barrier.getSlot());
            }
        }

        //the players
        PlayerList players = world.getPlayers();
        // The player count leads; each player's position in this list is what units, regions and
        // survivors refer to later.
        out.writeInt(players.size());
        for (int i = 0; i < players.size(); i++) {
            Player player = (Player) players.get(i);
            out.writeInt(player.getIndex());
            writeEnum(out, player.getController());
            out.writeLong(player.getStartTime());
            out.writeBoolean(player.isActive());
            // The template is written as its position in the scenario's level list; load reads
            // NONE as no template.
            out.writeInt(scenario.getLevels().indexOf(player.getTemplate()));
            writeEnum(out, player.getTeam());
            out.writeLong(player.getBudget());
            out.writeLong(player.getIncome());
            EntityList resources = player.getResources();
            // NONE marks a player with no resource list at all, which load keeps distinct from an
            // empty list.
            out.writeInt(resources == null ? NONE : resources.size());
            for (int j = 0; resources != null && j < resources.size(); j++) {
                out.writeInt(scenario.getEntityTypes().indexOf(resources.get(j)));
            }
            OccupancyGrid grid = player.getGrid();
            out.writeInt(grid.getWidth());
            out.writeInt(grid.getHeight());
            // Like the land, the occupancy grid is stored per corner, with two booleans per corner
            // in primary-then-secondary order.
            for (int y = 0; y <= grid.getHeight(); y++) {
                for (int x = 0; x <= grid.getWidth(); x++) {
                    out.writeBoolean(grid.isPrimaryCell(x, y));
                    out.writeBoolean(grid.isSecondaryCell(x, y));
                }
            }
            out.writeBoolean(player.isVisible());
            out.writeBoolean(player.isSelected());
            out.writeInt(player.getLevel());
            Ratings ratings = player.getRatings();
            out.writeInt(ratings.getUnitsLost());
            out.writeInt(ratings.getUnitsKilled());
            out.writeInt(ratings.getDamageTaken());
            out.writeInt(ratings.getDamageDealt());
            out.writeInt(ratings.getBasesLost());
            out.writeInt(ratings.getBasesCaptured());
        }

        //the units, first their own state, then their links
        UnitList units = world.getUnits();
        // The id counter is saved so units created after loading get the same ids they would have
        // had in the saved world.
        out.writeInt(units.getNextId());
        out.writeInt(units.size());
        for (int i = 0; i < units.size(); i++) {
            Unit unit = units.get(i);
            out.writeInt(unit.getUnitId());
            // Unit type and owner become list indices; load passes them to spawn to recreate the
            // unit.
            out.writeInt(scenario.getEntityTypes().indexOf(unit.getHex()));
            out.writeInt(players.indexOf(unit.getOwner()));
            writeEnum(out, unit.getMode());
            out.writeFloat(unit.getHeading());
            out.writeFloat(unit.getDistanceMoved());
            out.writeInt(unit.getBuildTime());
            out.writeFloat(unit.getRangeLeft());
            out.writeInt(unit.getStrength());
            out.writeInt(unit.getAmmo());
            out.writeInt(unit.getExperience());
            out.writeInt(unit.getRank());
            out.writeBoolean(unit.isSelected());
            out.writeInt(unit.getSpawnCount());
            writePoint(out, unit.getPosition());
            out.writeBoolean(unit.isMoving());
            writePoint(out, unit.getMoveTarget());
            out.writeBoolean(unit.isAttacking());
            writePoint(out, unit.getAttackTarget());
            out.writeBoolean(unit.isRallyPending());
            writePoint(out, unit.getRallyPoint());
            out.writeBoolean(unit.hasSmokeFlag());
            out.writeFloat(unit.getSmokeField().getValue());
            out.writeFloat(unit.getFireTimer());
            Formation shot = unit.getShotField();
            out.writeBoolean(unit.hasShot());
            writeEnum(out, shot.getWeapon());
            writeVector(out, shot.getPosition());
            writeVector(out, shot.getDirection());
            out.writeFloat(shot.getDistance());
            // No agent count is written: load walks the agent list of the freshly spawned unit, so
            // both lists must have the same length or every later field is misaligned.
            AgentList agents = shot.getAgents();
            for (int j = 0; j < agents.size(); j++) {
                Agent agent = (Agent) agents.get(j);
                out.writeFloat(agent.getLaunchTime());
                out.writeBoolean(agent.isActive());
                writeVector(out, agent.getPosition());
            }
        }
        // Second pass: links to other units are written only after all units' own state, so load
        // can resolve every id through its completed map.
        for (int i = 0; i < units.size(); i++) {
            Unit unit = units.get(i);
            writeUnit(out, unit.getPosition().getSource());
            writeUnit(out, unit.getMoveTarget().getSource());
            writeUnit(out, unit.getAttackTarget().getSource());
            writeUnit(out, unit.getShotField().getTarget());
            writeUnits(out, unit.getChildren());
            writeUnits(out, unit.getFollowers());
            // A region has no owner field, so the owner is found by searching each player's list
            // for this exact object at the region's own index; if several match, the last player
            // wins.
            Region region = unit.getRegion();
            int owner = NONE;
            for (int j = 0; region != null && j < players.size(); j++) {
                RegionList regions = ((Player) players.get(j)).getRegions();
                // The size check keeps getRegion in range. For example, a region with index 2
                // found in player 1's list of size 3 writes owner 1 and index 2.
                if (region.getIndex() < regions.size() && regions.getRegion(region.getIndex()) == region) {
                    owner = j;
                }
            }
            // When no player holds the region, both owner and index are written as NONE, keeping
            // the record two ints long.
            out.writeInt(owner);
            out.writeInt(owner == NONE ? NONE : region.getIndex());
        }

        //the control groups and the units on each tile
        for (int i = 0; i < players.size(); i++) {
            // Each player's group count leads, then each group's unit ids in turn.
            RegionList regions = ((Player) players.get(i)).getRegions();
            out.writeInt(regions.size());
            for (int j = 0; j < regions.size(); j++) {
                writeUnits(out, regions.getRegion(j).getUnits());
            }
        }
        // Each tile records its single occupant's id (NONE if empty) followed by the id list of
        // its overlay.
        for (int y = 0; y < map.getHeight(); y++) {
            for (int x = 0; x < map.getWidth(); x++) {
                writeUnit(out, map.unitAt(x, y));
                writeUnits(out, map.getOverlay(x, y));
            }
        }

        //the flocks
        RouteList flocks = world.getFlocks();
        // Flocks carry no links, so they are written whole in a single pass.
        out.writeInt(flocks.size());
        for (int i = 0; i < flocks.size(); i++) {
            Sector flock = (Sector) flocks.get(i);
            writeEnum(out, flock.getType());
            writeVector(out, flock.getPosition());
            out.writeFloat(flock.getHeading());
            out.writeFloat(flock.getDistance());
        }

        //the mode and its own state
        GameMode mode = world.getMode();
        // The mode object's class is mapped to the enum: survival and capture-the-flag by type,
        // any other non-null mode as supremacy, and no mode as NONE.
        writeEnum(out, mode instanceof SurvivalMode ? com.torteno.game.GameMode.SURVIVAL
                : mode instanceof CaptureFlagMode ? com.torteno.game.GameMode.CAPTURE_FLAG
                : mode != null ? com.torteno.game.GameMode.SUPREMACY : null);
        // The factor is written only when there is a mode, matching load's own null check.
        if (mode != null) {
            out.writeFloat(mode.getFactor());
        }
        // Only survival and capture-the-flag have extra state; survivors go out as positions in
        // the world's player list.
        if (mode instanceof SurvivalMode) {
            PlayerList survivors = ((SurvivalMode) mode).getPlayers();
            out.writeInt(survivors.size());
            for (int i = 0; i < survivors.size(); i++) {
                out.writeInt(players.indexOf(survivors.get(i)));
            }
        } else if (mode instanceof CaptureFlagMode) {
            writeUnit(out, ((CaptureFlagMode) mode).getFlagHolder());
            out.writeFloat(((CaptureFlagMode) mode).getCaptureTime());
        }
    }

    /**
     * Reads a world that save wrote. The world's path tables are still to be built.
     */
    public static MapGenerator load(Input in) throws IOException {
        // Only the scenario that Scenario.load returns can be restored; a name mismatch throws
        // before any further byte is read.
        Scenario scenario = Scenario.load();
        String name = in.readString();
        if (!scenario.getName().equals(name)) {
            throw new IOException("Unknown scenario: " + name);
        }
        MapGenerator world = new MapGenerator();
        world.setScenario(scenario);
        world.setMapName(in.readString());
        world.setMapType(in.readString());
        // A fresh generator set to the saved state continues the saved world's random sequence.
        Rng random = new Rng();
        random.setState(in.readLong());
        world.setRandom(random);
        world.setTime(in.readFloat());
        world.setFrame(in.readInt());
        world.setSpeed(in.readFloat());
        // The flock list is created empty here and filled when the flock section is reached near
        // the end of the stream.
        world.setFlocks(new RouteList(16));

        //the land corners and the terrain objects
        int width = in.readInt();
        // The width is read into a local first because the two reads must happen in
        // width-then-height order.
        TileMap map = new TileMap(width, in.readInt());
        world.setTileMap(map);
        for (int y = 0; y <= map.getHeight(); y++) {
            for (int x = 0; x <= map.getWidth(); x++) {
                map.setLand(x, y, in.readBoolean());
            }
        }
        for (int y = 0; y < map.getHeight(); y++) {
            for (int x = 0; x < map.getWidth(); x++) {
                int type = in.readInt();
                int slot = in.readInt();
                // Tiles read as NONE keep whatever the new TileMap starts with; their slot value
                // is still read to stay aligned.
                if (type != NONE) {
                    map.setBarrier(x, y, (BarrierType) scenario.getBarrierTypes().get(type), slot);
                }
            }
        }

        //the players
        PlayerList players = new PlayerList();
        world.setPlayers(players);
        // Counting down from the stored count reads nothing for a count of zero or less.
        for (int i = in.readInt(); i > 0; i--) {
            Player player = new Player();
            player.setIndex(in.readInt());
            player.setController(readEnum(in, PlayerType.values()));
            player.setStartTime(in.readLong());
            player.setActive(in.readBoolean());
            int template = in.readInt();
            player.setTemplate(template == NONE ? null : (LevelKind) scenario.getLevels().get(template));
            player.setTeam(readEnum(in, TeamId.values()));
            player.setBudget(in.readLong());
            player.setIncome(in.readLong());
            int count = in.readInt();
            // A count of NONE leaves resources null, and the loop below then reads nothing.
            EntityList resources = count == NONE ? null : new EntityList(count);
            for (int j = 0; j < count; j++) {
                resources.add(hex(scenario, in.readInt()));
            }
            player.setResources(resources);
            int gridWidth = in.readInt();
            OccupancyGrid grid = new OccupancyGrid(gridWidth, in.readInt());
            for (int y = 0; y <= grid.getHeight(); y++) {
                for (int x = 0; x <= grid.getWidth(); x++) {
                    grid.setPrimaryCell(x, y, in.readBoolean());
                    grid.setSecondaryCell(x, y, in.readBoolean());
                }
            }
            player.setGrid(grid);
            // Each player starts with a fresh RegionList; unit regions and group members are
            // attached in the later passes.
            player.setRegions(new RegionList());
            player.setVisible(in.readBoolean());
            player.setSelected(in.readBoolean());
            player.setLevel(in.readInt());
            Ratings ratings = new Ratings();
            ratings.setUnitsLost(in.readInt());
            ratings.setUnitsKilled(in.readInt());
            ratings.setDamageTaken(in.readInt());
            ratings.setDamageDealt(in.readInt());
            ratings.setBasesLost(in.readInt());
            ratings.setBasesCaptured(in.readInt());
            player.setRatings(ratings);
            players.add(player);
        }

        //the units, first their own state, then their links
        UnitList units = new UnitList(2048);
        world.setUnits(units);
        // The saved counter is held until every unit has been spawned and is applied afterwards.
        int nextId = in.readInt();
        // Maps each saved id to the unit spawned for it; every link read below is resolved through
        // this map.
        Map<Integer, Unit> ids = new HashMap<Integer, Unit>();
        for (int i = in.readInt(); i > 0; i--) {
            int id = in.readInt();
            Hex hex = hex(scenario, in.readInt());
            int owner = in.readInt();
            // spawn recreates the unit from its type and owner, and the saved id then replaces the
            // one it was given.
            Unit unit = units.spawn(hex, owner == NONE ? null : (Player) players.get(owner));
            unit.setUnitId(id);
            ids.put(id, unit);
            unit.setMode(readEnum(in, UnitOrder.values()));
            unit.setHeading(in.readFloat());
            unit.setDistanceMoved(in.readFloat());
            unit.setBuildTime(in.readInt());
            unit.setRangeLeft(in.readFloat());
            unit.setStrength(in.readInt());
            unit.setAmmo(in.readInt());
            unit.setExperience(in.readInt());
            unit.setRank(in.readInt());
            unit.setSelected(in.readBoolean());
            unit.setSpawnCount(in.readInt());
            readPoint(in, unit.getPosition());
            unit.setMoving(in.readBoolean());
            readPoint(in, unit.getMoveTarget());
            unit.setAttacking(in.readBoolean());
            readPoint(in, unit.getAttackTarget());
            // The rally flag is held in a local and applied after the rally point is restored, so
            // the saved value is the last one set.
            boolean rallyPending = in.readBoolean();
            readPoint(in, unit.getRallyPoint());
            unit.setRallyPending(rallyPending);
            unit.setSmokeFlag(in.readBoolean());
            unit.getSmokeField().setValue(in.readFloat());
            unit.setFireTimer(in.readFloat());
            Formation shot = unit.getShotField();
            unit.setShotPending(in.readBoolean());
            shot.setWeapon(readEnum(in, WeaponType.values()));
            readVector(in, shot.getPosition());
            readVector(in, shot.getDirection());
            shot.setDistance(in.readFloat());
            AgentList agents = shot.getAgents();
            // Walks the spawned unit's own agent list, whose length must equal the count save
            // iterated.
            for (int j = 0; j < agents.size(); j++) {
                Agent agent = (Agent) agents.get(j);
                agent.setLaunchTime(in.readFloat());
                agent.setActive(in.readBoolean());
                readVector(in, agent.getPosition());
            }
        }
        // Restored only after all spawns, so the counter ends at the saved value whatever spawn
        // did with it.
        units.setNextId(nextId);
        // Links are read in the same unit order as save's second pass, which matches the spawn
        // order of the first.
        for (int i = 0; i < units.size(); i++) {
            Unit unit = units.get(i);
            unit.getPosition().setSource(readUnit(in, ids));
            unit.getMoveTarget().setSource(readUnit(in, ids));
            unit.getAttackTarget().setSource(readUnit(in, ids));
            unit.getShotField().setTarget(readUnit(in, ids));
            readUnits(in, ids, unit.getChildren());
            readUnits(in, ids, unit.getFollowers());
            int owner = in.readInt();
            int region = in.readInt();
            // Owner and index are both NONE for a unit with no region; otherwise the region is
            // fetched from that player's list.
            unit.setRegion(owner == NONE ? null : ((Player) players.get(owner)).getRegions().getRegion(region));
        }

        //the control groups and the units on each tile
        for (int i = 0; i < players.size(); i++) {
            RegionList regions = ((Player) players.get(i)).getRegions();
            // The group count comes from the stream; each group's unit ids are appended to the
            // region already at that position.
            for (int j = 0, count = in.readInt(); j < count; j++) {
                readUnits(in, ids, regions.getRegion(j).getUnits());
            }
        }
        // Tile occupants are restored in the same row-by-row order in which save wrote them.
        for (int y = 0; y < map.getHeight(); y++) {
            for (int x = 0; x < map.getWidth(); x++) {
                map.setUnit(x, y, readUnit(in, ids));
                readUnits(in, ids, map.getOverlay(x, y));
            }
        }

        //the flocks
        for (int i = in.readInt(); i > 0; i--) {
            // Each flock is built from its species alone, and its position, heading and distance
            // are then set on it.
            Sector flock = Sector.create(readEnum(in, Species.values()));
            readVector(in, flock.getPosition());
            flock.setHeading(in.readFloat());
            flock.setDistance(in.readFloat());
            world.getFlocks().add(flock);
        }

        //the mode and its own state
        com.torteno.game.GameMode type = readEnum(in, com.torteno.game.GameMode.values());
        // Inverse of save's mapping: SUPREMACY, and any other non-null type, yields a supremacy
        // mode; NONE yields no mode.
        GameMode mode = type == com.torteno.game.GameMode.SURVIVAL ? SurvivalMode.create()
                : type == com.torteno.game.GameMode.CAPTURE_FLAG ? CaptureFlagMode.create()
                : type != null ? SupremacyMode.create() : null;
        if (mode != null) {
            mode.setFactor(in.readFloat());
        }
        if (mode instanceof SurvivalMode) {
            PlayerList survivors = new PlayerList();
            for (int i = in.readInt(); i > 0; i--) {
                // Survivor indices point into the player list rebuilt above, so the same player
                // objects are shared.
                survivors.add(players.get(in.readInt()));
            }
            ((SurvivalMode) mode).setPlayers(survivors);
        } else if (mode instanceof CaptureFlagMode) {
            ((CaptureFlagMode) mode).setFlagHolder(readUnit(in, ids));
            ((CaptureFlagMode) mode).setCaptureTime(in.readFloat());
        }
        // The world is returned without path tables; the caller builds them with buildMap before
        // the world is run.
        world.setMode(mode);
        return world;
    }

    /**
     * Looks up a unit type by its position in the scenario's entity type list and casts it to Hex.
     */
    private static Hex hex(Scenario scenario, int index) {
        return (Hex) scenario.getEntityTypes().get(index);
    }

    /**
     * Enums are stored as ordinals, so reordering an enum's constants changes the meaning of saved
     * streams.
     */
    private static void writeEnum(Output out, Enum value) throws IOException {
        out.writeInt(value == null ? NONE : value.ordinal());
    }

    /**
     * The caller passes values() of the expected enum, so the stored ordinal is read back as the
     * same constant.
     */
    private static <T> T readEnum(Input in, T[] values) throws IOException {
        int index = in.readInt();
        // An index that is neither NONE nor within the array throws ArrayIndexOutOfBoundsException
        // rather than IOException.
        return index == NONE ? null : values[index];
    }

    /**
     * A point bound to a unit is written with the unit's coordinates; the unit follows among the
     * links.
     */
    private static void writePoint(Output out, EntityPoint point) throws IOException {
        out.writeFloat(point.getX());
        out.writeFloat(point.getY());
    }

    /**
     * Only the coordinates are restored here; the point's source unit is set in the link pass.
     */
    private static void readPoint(Input in, EntityPoint point) throws IOException {
        point.setX(in.readFloat());
        point.setY(in.readFloat());
    }

    private static void writeVector(Output out, Vector3 vector) throws IOException {
        out.writeFloat(vector.getX());
        out.writeFloat(vector.getY());
        out.writeFloat(vector.getZ());
    }

    /**
     * The three components are read in x, y, z order, matching writeVector.
     */
    private static void readVector(Input in, Vector3 vector) throws IOException {
        float x = in.readFloat();
        float y = in.readFloat();
        vector.set(x, y, in.readFloat());
    }

    /**
     * A null unit is written as NONE, which readUnit turns back into null.
     */
    private static void writeUnit(Output out, Unit unit) throws IOException {
        out.writeInt(unit == null ? NONE : unit.getUnitId());
    }

    /**
     * A unit that is no longer in the world reads as null.
     */
    private static Unit readUnit(Input in, Map<Integer, Unit> ids) throws IOException {
        return ids.get(in.readInt());
    }

    /**
     * The count precedes the ids so readUnits knows how many ints to consume.
     */
    private static void writeUnits(Output out, UnitList list) throws IOException {
        out.writeInt(list.size());
        for (int i = 0; i < list.size(); i++) {
            writeUnit(out, list.get(i));
        }
    }

    /**
     * Appends to the caller's list rather than replacing it, reading every id even when its unit
     * cannot be resolved.
     */
    private static void readUnits(Input in, Map<Integer, Unit> ids, UnitList list) throws IOException {
        for (int i = in.readInt(); i > 0; i--) {
            Unit unit = readUnit(in, ids);
            // Unresolved ids are skipped, so the rebuilt list can be shorter than the written
            // count.
            if (unit != null) {
                list.add(unit);
            }
        }
    }
}
