package com.torteno.game.session;

/**
 * Template of a player: its name, its icon and its flag.
 */
public final strictfp class LevelKind
{
    /**
     * Name of the template.
     */
    private String name;

    /**
     * Index of the template's icon, 0 to 9.
     */
    private int index;

    /**
     * Index of the template's flag.
     */
    private int flagIndex;

    /**
     * Initializes new instance of LevelKind class.
     *
     * @param name Name of the template.
     * @param index Index of the template's icon.
     * @param flagIndex Index of the template's flag.
     */
    public LevelKind(String name, int index, int flagIndex) {
        this.name = name;
        this.index = index;
        this.flagIndex = flagIndex;
    }

    /**
     * Gets the name of the template.
     *
     * @return Name of the template.
     */
    public final String getName() {
        return name;
    }

    /**
     * Gets the title shown for players of this template.
     *
     * @return Title of the template.
     */
    public final String getTitle() {
        return name;
    }

    /**
     * Gets the index of the template's icon.
     *
     * @return Index of the icon.
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Gets the index of the template's flag.
     *
     * @return Index of the flag.
     */
    public final int getFlagIndex() {
        return flagIndex;
    }
}
