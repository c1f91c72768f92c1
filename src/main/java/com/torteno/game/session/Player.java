package com.torteno.game.session;

import com.torteno.combat.unit.EntityList;

/**
 * Single player taking part in a game session.
 */
public final strictfp class Player
{
    /**
     * Creates and returns a new instance of Player class. The new player has
     * no controller, start time zero, is active, is at level zero and gets
     * fresh regions and ratings.
     *
     * @return Created player.
     */
    public static Player create(
        int index,
        LevelKind template,
        TeamId team,
        long budget,
        long income,
        boolean visible,
        boolean selected,
        EntityList resources,
        OccupancyGrid grid
    ) {
        // Every field is set explicitly here. A Player from the no-argument constructor has a null
        // template, is inactive, and has no regions or ratings.
        Player player = new Player();
        player.setIndex(index);
        player.setController(null);
        player.setStartTime(0);
        player.setActive(true);
        player.setTemplate(template);
        player.setTeam(team);
        player.setBudget(budget);
        player.setIncome(income);
        // Resources and grid are stored by reference, not copied, so every other holder of those
        // objects sees each change.
        player.setResources(resources);
        player.setGrid(grid);
        // A fresh RegionList holds eight regions, indexed 0 to 7.
        player.setRegions(new RegionList());
        player.setVisible(visible);
        player.setSelected(selected);
        player.setLevel(0);
        // A fresh Ratings has every value at zero, so all three of its levels start at 3.
        player.setRatings(new Ratings());

        return player;
    }

    /**
     * Index of this player.
     */
    private int index;

    /**
     * Player type controlling this player.
     */
    private PlayerType controller;

    /**
     * Start time of this player.
     */
    private long startTime;

    /**
     * Indicates if this player is active.
     */
    private boolean active;

    /**
     * Template of this player, providing its name.
     */
    private LevelKind template;

    /**
     * Team this player belongs to.
     */
    private TeamId team;

    /**
     * Budget of this player.
     */
    private long budget;

    /**
     * Income of this player.
     */
    private long income;

    /**
     * Resources of this player.
     */
    private EntityList resources;

    /**
     * Occupancy grid of this player.
     */
    private OccupancyGrid grid;

    /**
     * List of regions of this player.
     */
    private RegionList regions;

    /**
     * Indicates if this player is visible.
     */
    private boolean visible;

    /**
     * Indicates if this player is selected.
     */
    private boolean selected;

    /**
     * Level of this player.
     */
    private int level;

    /**
     * Ratings of this player.
     */
    private Ratings ratings;

    /**
     * Initializes new instance of Player class.
     */
    public Player() {}

    /**
     * Gets the index of this player.
     *
     * @return Index of this player.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the index of this player.
     *
     * @param index Index of this player.
     */
    public void setIndex(int index) {
        // PlayerList.findByIndex matches on this value, not on the player's position in a list.
        this.index = index;
    }

    /**
     * Gets the player type controlling this player.
     *
     * @return Player type controlling this player.
     */
    public final PlayerType getController() {
        return controller;
    }

    /**
     * Sets the player type controlling this player.
     *
     * @param controller Player type controlling this player.
     */
    public final void setController(PlayerType controller) {
        // Null means no controller, which is how create leaves a new player.
        this.controller = controller;
    }

    /**
     * Gets the start time of this player.
     *
     * @return Start time of this player.
     */
    public final long getStartTime() {
        return startTime;
    }

    /**
     * Sets the start time of this player.
     *
     * @param startTime Start time of this player.
     */
    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Indicates if this player is active.
     *
     * @return True if this player is active, false otherwise.
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Marks this player as active or inactive.
     *
     * @param active True to activate this player.
     */
    public final void setActive(boolean active) {
        // PlayerList counts only active players, both when counting players and when counting
        // teams.
        this.active = active;
    }

    /**
     * Gets the template of this player.
     *
     * @return Template of this player.
     */
    public final LevelKind getTemplate() {
        return template;
    }

    /**
     * Sets the template of this player.
     *
     * @param template Template of this player.
     */
    public final void setTemplate(LevelKind template) {
        this.template = template;
    }

    /**
     * Gets the team this player belongs to.
     *
     * @return Team this player belongs to.
     */
    public final TeamId getTeam() {
        return team;
    }

    /**
     * Sets the team this player belongs to.
     *
     * @param team Team this player belongs to.
     */
    public final void setTeam(TeamId team) {
        // Null means the player belongs to no team. isValidTarget and the PlayerList team
        // counts read this value.
        this.team = team;
    }

    /**
     * Indicates if this player can target another player: the other one must
     * not be this player nor null, and this player must have no team or
     * a different one.
     *
     * @param other Other player to test.
     * @return True if specified player can be targeted by this player.
     */
    public final boolean isValidTarget(Player other) {
        // Teams are compared by identity. A player with no team may target anyone but
        // itself. A player with a team may target one with none. Two players in the same
        // team cannot target each other.
        return (this != other) &&
               (other != null) &&
               (team == null || team != other.getTeam());
    }

    /**
     * Gets the budget of this player.
     *
     * @return Budget of this player.
     */
    public final long getBudget() {
        return budget;
    }

    /**
     * Sets the budget of this player.
     *
     * @param budget Budget of this player.
     */
    public final void setBudget(long budget) {
        this.budget = budget;
    }

    /**
     * Gets the resources of this player.
     *
     * @return Resources of this player.
     */
    public final EntityList getResources() {
        return resources;
    }

    /**
     * Sets the resources of this player.
     *
     * @param resources Resources of this player.
     */
    public final void setResources(EntityList resources) {
        this.resources = resources;
    }

    /**
     * Gets the occupancy grid of this player.
     *
     * @return Occupancy grid of this player.
     */
    public final OccupancyGrid getGrid() {
        return grid;
    }

    /**
     * Sets the occupancy grid of this player.
     *
     * @param grid Occupancy grid of this player.
     */
    public final void setGrid(OccupancyGrid grid) {
        this.grid = grid;
    }

    /**
     * Gets the list of regions of this player.
     *
     * @return List of regions of this player.
     */
    public RegionList getRegions() {
        return regions;
    }

    /**
     * Sets the list of regions of this player.
     *
     * @param regions List of regions of this player.
     */
    public void setRegions(RegionList regions) {
        this.regions = regions;
    }

    /**
     * Gets the name of this player, taken from its template.
     *
     * @return Name of this player.
     */
    public final String getName() {
        // Requires a template. With a null template, this and toString throw NullPointerException.
        return template.getTitle();
    }

    /**
     * Builds the name of this player, taken from its template.
     *
     * @return Name of this player.
     */
    @Override
    public final String toString() {
        return template.getTitle();
    }

    /**
     * Gets the income of this player.
     *
     * @return Income of this player.
     */
    public long getIncome() {
        return income;
    }

    /**
     * Sets the income of this player.
     *
     * @param income Income of this player.
     */
    public void setIncome(long income) {
        this.income = income;
    }

    /**
     * Indicates if this player is visible.
     *
     * @return True if this player is visible, false otherwise.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Sets an indication if this player is visible.
     *
     * @param visible True if this player is visible, false otherwise.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Indicates if this player is selected.
     *
     * @return True if this player is selected, false otherwise.
     */
    public final boolean isSelected() {
        return selected;
    }

    /**
     * Sets an indication whether this player is selected.
     *
     * @param selected True if this player is selected, false otherwise.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Gets the level of this player.
     *
     * @return Level of this player.
     */
    public final int getLevel() {
        return level;
    }

    /**
     * Sets the level of this player.
     *
     * @param level Level of this player.
     */
    public final void setLevel(int level) {
        this.level = level;
    }

    /**
     * Gets the ratings of this player.
     *
     * @return Ratings of this player.
     */
    public Ratings getRatings() {
        return ratings;
    }

    /**
     * Sets the ratings of this player.
     *
     * @param ratings Ratings of this player.
     */
    public void setRatings(Ratings ratings) {
        this.ratings = ratings;
    }
}
