/*
 * Holds one player's AI planning state: the task list, a step counter, an influence grid, a
 * pending unit list and a snapshot of the units that were impassable when create ran. The query
 * methods filter either that snapshot or the world's live unit list by owner, target validity and
 * the player's visibility grid. Each one refills one reused scratch list and returns it, so a list
 * a caller kept changes on the next call of the same query. getTargets, getMovers and
 * needsTransport are built on the other queries and refill their lists as a side effect. Tile map
 * questions are passed to the world's tile map unchanged.
 */
package com.torteno.ai.planner.model;

import com.torteno.game.engine.control.Game;
import com.torteno.game.MapGenerator;
import com.torteno.game.session.Player;
import com.torteno.game.session.OccupancyGrid;
import com.torteno.game.world.mode.GameMode;
import com.torteno.pathing.Direction;
import com.torteno.pathing.Point;
import com.torteno.game.world.scenario.Scenario;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.toolkit.engine.util.random.Rng;
import com.torteno.combat.unit.UnitList;

public final strictfp class UnitOrders
{
    private Player player;
    /**
     * Source of the units, tile map, scenario, time, random source and mode; every query reads
     * through it.
     */
    private MapGenerator world;

    /**
     * Read by getLocalUnits, getEnemyStructures and getFreeUnits, so none of them sees units added
     * after create.
     */
    private UnitList structures;
    private UnitList candidates;
    /**
     * Scratch lists: each is cleared and refilled by its query and returned as is, not copied.
     */
    private UnitList localUnits;
    private UnitList enemyStructures;
    private UnitList freeUnits;
    private UnitList deployedUnits;
    /**
     * Refilled by both getUnitsNear and getEnemyUnits, so a call to either replaces the list the
     * other returned.
     */
    private UnitList nearbyUnits;
    private UnitList movers;
    private UnitList targets;
    private UnitList enemyUnits;
    /**
     * isGrouped scans every group of every task in this list.
     */
    private TaskList plans;
    private int step;

    private InfluenceMap grid;

    /**
     * collectDependencies only moves units that are in this list, and it removes each unit it
     * moves.
     */
    private UnitList pending;

    /**
     * Factory method which creates a new set of AI orders for a faction in a game.
     */
    
    public static UnitOrders create(Game game)
    {
        UnitOrders result = new UnitOrders();
        result.player = game.getPlayer();
        result.world = game.getWorld();
        result.plans = new TaskList();

        // A snapshot taken only here. It holds the units whose isImpassable was true at creation,
        // so units added later are not in it.
        result.structures = new UnitList(128);
        UnitList allEntities = result.world.getUnits();
        for(int current = 0, count = allEntities.size(); current != count; ++current)
        {
            Unit candidate = allEntities.get(current);

            if (candidate.isImpassable() == true)
            {
                result.structures.add(candidate);
            }
        }

        result.candidates = new UnitList(128);
        result.localUnits = new UnitList(128);
        result.enemyStructures = new UnitList(128);
        result.freeUnits = new UnitList(128);
        result.deployedUnits = new UnitList(512);
        result.nearbyUnits = new UnitList(512);
        result.movers = new UnitList(512);
        result.targets = new UnitList(512);
        result.enemyUnits = new UnitList(512);

        // The step counter starts at zero and changes only through setStep.
        result.step = 0;
        // The grid's width and height are read from the tile map once, here, and are not updated
        // afterwards.
        result.grid = InfluenceMap.
                                    create(result.world.getTileMap().getWidth(),
                                           result.world.getTileMap().getHeight(), 3);

        result.pending = new UnitList(512);

        return result;
    }

    public final Player getPlayer()
    {
        return player;
    }

    public final TaskList getPlans()
    {
        return plans;
    }

    public final int getStep()
    {
        return step;
    }

    public final void setStep(int value)
    {
        step = value;
    }

    public final InfluenceMap getGrid()
    {
        return grid;
    }

    public final UnitList getPending()
    {
        return pending;
    }

    public Scenario getScenario()
    {
        return world.getScenario();
    }

    public float getTime()
    {
        return world.getTime();
    }

    public Rng getRandom()
    {
        return world.getRandom();
    }

    public GameMode getMode()
    {
        return world.getMode();
    }

    /**
     * Determines whether a unit is already part of a group of any planned task.
     *
     * @param candidate  The unit to check.
     *
     * @return  {@code true} if the unit belongs to such a group; otherwise {@code false}.
     */
    
    public final boolean isGrouped(Unit candidate)
    {
        // Linear scan that stops at the first group whose units contain the candidate; the cost
        // grows with the number of tasks times the number of groups.
        for(int current = 0; current != plans.size(); ++current)
        {
            Task task = (Task) plans.get(current);
            UnitGroupList groups = task.getGroups();
            for(int squad = 0; squad != groups.size(); ++squad)
            {
                if (groups.get(squad).getUnits().contains(candidate) == true)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves a pending unit into pile together with its children, the pending units
     * which it can group with and which move to or attack it (only if its hex has
     * supply), and its host if that host is not impassable.
     *
     * @param pile   The destination list of the dependencies.
     * @param parent The target unit.
     *
     * @return The number of units counted as moved; when a host is followed, the host's
     *         count replaces the count gathered before.
     */
    
    public final int collectDependencies(UnitList pile, Unit parent)
    {
        // The count is a sum: each unit moved adds one, plus whatever its recursive calls return.
        // For example, if P has a pending child C, stands on a supply hex where pending unit M has
        // an active move sourced at P, and sits in a passable pending host H, the pile gains P, C,
        // M and H and the result is 4.
        int result = 0;
        // This guard ends the recursion on a unit that is already in the pile or no longer
        // pending, so cycles through child, order or host links stop.
        if (pile.contains(parent) == false && pending.contains(parent) == true)
        {
            // The unit goes into the pile and out of pending before any recursion, so a re-entry
            // on it fails the guard above.
            pile.add(parent);
            pending.remove(parent);
            ++result;
            for(int current = 0; current != parent.getChildren().size(); ++current)
            {
                result += collectDependencies(pile, parent.getChildren().get(current));
            }
            if (parent.getHex().hasSupply() == true)
            {
                // pending.size() is read again on each pass because the recursive calls below
                // shrink the list.
                for(int current = 0; current != pending.size(); ++current)
                {
                    Unit candidate = pending.get(current);
                    // A candidate is taken only if the parent can group with it and its active
                    // move or attack has this parent as its source; a unit with neither order is
                    // skipped.
                    if (parent.canJoinGroup(candidate) == true &&
                            ((candidate.getActiveMove() != null && candidate.getActiveMove().getSource() == parent) ||
                            (candidate.getActiveAttack() != null && candidate.getActiveAttack().getSource() == parent)))
                    {
                        // Size taken before the call. If current is 5 and the call removes 3
                        // units, current becomes 2 and the loop moves it to 3; if the call removes
                        // 7, current is held at -1 and the scan restarts at 0.
                        int modified = pending.size();
                        result += collectDependencies(pile, candidate);
                        // Step back by the number of units removed from the pending list
                        // (not before its start)
                        current = Math.max(current - (modified - pending.size()), -1);
                    }
                }
            }
            // Impassable hosts are never followed, so a structure holding the unit ends the walk
            // there.
            if (parent.getPosition().getSource() != null &&
                    parent.getPosition().getSource().isImpassable() == false)
            {
                result += collectDependencies(pile, parent.getPosition().getSource());
            }
        }
        return result;
    }

    /**
     * This and the methods below read the live tile map on every call, unlike the structures
     * snapshot.
     */
    public final int getWidth()
    {
        return world.getTileMap().getWidth();
    }

    public final int getHeight()
    {
        return world.getTileMap().getHeight();
    }

    public final boolean isInside(float px, float py)
    {
        return world.getTileMap().isInside(px, py);
    }

    public final boolean isPassable(int x, int y)
    {
        return world.getTileMap().isPassable(x, y);
    }

    /**
     * Backed by isOccupied, which is a separate question from isPassable.
     */
    public final boolean isBlocked(int x, int y)
    {
        return world.getTileMap().isOccupied(x, y);
    }

    public final Point[] getNeighbors(Point source)
    {
        return world.getTileMap().getNeighbors(source);
    }

    public final boolean canReach(Unit source, Unit targetUnit)
    {
        return world.getTileMap().canReach(source, targetUnit);
    }

    public final boolean canReachAt(Unit source, float destX, float destY)
    {
        return world.getTileMap().canReachPoint(source, destX, destY);
    }

    public final boolean canMoveTo(Domain domain, float beginX, float beginY, float endX, float endY)
    {
        return world.getTileMap().canMoveTo(domain, beginX, beginY, endX, endY);
    }

    public final Direction traceMove(Domain domain, float beginX, float beginY, float endX, float endY)
    {
        return world.getTileMap().traceMove(domain, beginX, beginY, endX, endY);
    }

    public final Unit unitAt(int x, int y)
    {
        return world.getTileMap().unitAt(x, y);
    }

    /**
     * Selects the snapshot units owned by the player, so structures created after create are never
     * included.
     */
    public final UnitList getLocalUnits()
    {
        localUnits.clear();
        UnitList source = structures;
        for(int current = 0, count = source.size(); current != count; ++current)
        {
            Unit candidate = source.get(current);
            if (candidate.getOwner() == player)
            {
                localUnits.add(candidate);
            }
        }
        return localUnits;
    }

    /**
     * Keeps snapshot units that have an owner, whose owner's isValidTarget(player) is true, and
     * that are visible on the player's grid.
     */
    public final UnitList getEnemyStructures()
    {
        enemyStructures.clear();
        OccupancyGrid visibility = player.getGrid();
        UnitList source = structures;
        for(int current = 0, count = source.size(); current != count; ++current)
        {
            Unit candidate = source.get(current);
            if (candidate.getOwner() != null && candidate.getOwner().
                    isValidTarget(player) == true && visibility.isVisibleTo(candidate) == true)
            {
                enemyStructures.add(candidate);
            }
        }
        return enemyStructures;
    }

    /**
     * Over the same snapshot, the result is a superset of what getEnemyStructures returns.
     */
    public final UnitList getFreeUnits()
    {
        freeUnits.clear();
        OccupancyGrid visibility = player.getGrid();
        UnitList source = structures;
        for(int current = 0, count = source.size(); current != count; ++current)
        {
            Unit candidate = source.get(current);
            // Unlike getEnemyStructures, ownerless units are kept whatever their visibility.
            if (candidate.getOwner() == null || (candidate.getOwner().
                    isValidTarget(player) == true && visibility.isVisibleTo(candidate) == true))
            {
                freeUnits.add(candidate);
            }
        }
        return freeUnits;
    }

    /**
     * Checks whether any deployed unit stands on a port hex or any local unit
     * stands on the scenario's parent hex.
     */
    public final boolean needsTransport()
    {
        // Refills deployedUnits, and the second loop below refills localUnits, so lists a caller
        // got from those queries are overwritten.
        UnitList deployed = getDeployedUnits();
        for(int current = 0, count = deployed.size(); current != count; ++current)
        {
            if (deployed.get(current).getHex().isPortHex() == true)
            {
                return true;
            }
        }
        // The local units come from the creation-time snapshot, so only units in that snapshot
        // count for this check.
        Hex primary = world.getScenario().getRoles().getPrimary().getParentHex();
        UnitList local = getLocalUnits();
        for(int current = 0, count = local.size(); current != count; ++current)
        {
            if (local.get(current).getHex() == primary)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Live scan of all world units for passable units owned by the player; unlike getEnemyUnits,
     * it does not leave out units held in a host.
     */
    public final UnitList getDeployedUnits()
    {
        deployedUnits.clear();
        UnitList source = world.getUnits();
        for(int current = 0, count = source.size(); current != count; ++current)
        {
            Unit candidate = source.get(current);
            if (candidate.isImpassable() == false && candidate.
                    getOwner() == player)
            {
                deployedUnits.add(candidate);
            }
        }
        return deployedUnits;
    }

    /**
     * Reads the tile map's overlay for that one tile and then applies the filter below.
     */
    public final UnitList getUnitsNear(int x, int y)
    {
        nearbyUnits.clear();
        OccupancyGrid visibility = player.getGrid();
        UnitList subList = world.getTileMap().getOverlay(x, y);
        for(int current = 0, count = subList.size(); current != count; ++current)
        {
            Unit candidate = subList.get(current);
            if (candidate.getPosition().getSource() != null || candidate.getOwner() == null ||
                    candidate.getOwner().isValidTarget(player) == false ||
                    visibility.isVisibleTo(candidate) == false)
            {
                continue; // Skip units inside a host, units of other owners and hidden units.
            }
            nearbyUnits.add(candidate);
        }
        return nearbyUnits;
    }

    public final UnitList getEnemyUnits()
    {
        // The result goes into nearbyUnits rather than enemyUnits, so it is the same list object
        // that getUnitsNear returns.
        nearbyUnits.clear();
        OccupancyGrid visibility = player.getGrid();
        UnitList source = world.getUnits();
        for(int current = 0, count = source.size(); current != count; ++current)
        {
            Unit candidate = source.get(current);
            // Only passable units outside any host, with an owner whose isValidTarget(player) is
            // true, that are visible on the player's grid.
            if (candidate.isImpassable() == false && candidate.getPosition().
                    getSource() == null && candidate.getOwner() != null && candidate.getOwner().
                    isValidTarget(player) == true && visibility.isVisibleTo(candidate) == true)
            {
                nearbyUnits.add(candidate);
            }
        }
        return nearbyUnits;
    }

    /**
     * Deployed units come first, then the player's snapshot units; deployedUnits and localUnits
     * are refilled along the way.
     */
    public final UnitList getMovers()
    {
        movers.clear();
        movers.addAll(getDeployedUnits());
        movers.addAll(getLocalUnits());
        return movers;
    }

    public final UnitList getTargets()
    {
        targets.clear();
        // Enemy units come first, then enemy structures. nearbyUnits and enemyStructures are
        // overwritten in the process.
        targets.addAll(getEnemyUnits());
        targets.addAll(getEnemyStructures());
        return targets;
    }
}
