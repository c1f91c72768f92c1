package com.torteno.game.session;

/**
 * Types of player a player could be controlled by.
 */
public enum PlayerType
{
    HUMAN("Human[i18n]: Human", null),
    /**
     * All AI types share one label, so toString does not tell difficulties apart. getDifficulty
     * does.
     */
    AI_EASY("AI[i18n]: AI", Difficulty.EASY),
    AI_NORMAL("AI[i18n]: AI", Difficulty.NORMAL),
    AI_HARD("AI[i18n]: AI", Difficulty.HARD),
    AI_EXTREME("AI[i18n]: AI", Difficulty.EXTREME);

    /**
     * Human readable type of player.
     */
    private String label;

    /**
     * AI difficulty level, null for human players.
     */
    private Difficulty difficulty;

    /**
     * Initializes new instance of PlayerType enum.
     *
     * @param label Human readable type of player.
     * @param difficulty AI difficulty level.
     */
    PlayerType(String label, Difficulty difficulty) {
        this.label = label;
        this.difficulty = difficulty;
    }

    /**
     * Gets the AI difficulty level.
     *
     * @return AI difficulty level, null for human players.
     */
    public final Difficulty getDifficulty() {
        return difficulty;
    }

    /**
     * Returns player associated with specified AI difficulty setting.
     *
     * @param difficulty AI difficulty to find player for.
     * @return Found player associated with specified AI difficulty setting.
     */
    public final static PlayerType fromDifficulty(Difficulty difficulty) {
        // Returns the first constant whose difficulty matches by identity. A null difficulty
        // yields HUMAN, the only constant without one. Each difficulty appears on exactly one
        // constant, so the mapping is one to one.
        for (int i = 0; i < values().length; i++) {
            if (values()[i].getDifficulty() == difficulty) {
                return values()[i];
            }
        }

        return null;
    }

    /**
     * Builds a human readable name of player.
     *
     * @return Human readable name of player.
     */
    @Override
    public final String toString() {
        return label;
    }
}
